package com.evbevan.lightapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test helpers: the backend replacement on a free port, waiting for network replies, and
 * clearing the app's static singletons between tests (Robolectric keeps statics alive).
 */
public class TestSupport {

    public static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("lightapp.api", server.getBaseUrl());
        return server;
    }

    /** Points the app at a port where nothing listens. */
    public static void noServer() {
        System.setProperty("lightapp.api", "http://127.0.0.1:1");
    }

    /** Runs the main looper and lets worker threads answer until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for the given time while requests are answered. */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the activity the last one started (its next started intent). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clears the static state a new process would not have. */
    public static void reset() throws Exception {
        String[][] fields = {
                {"com.evbevan.lightapp.view.home.IndexFragment", "mFragment"},
                {"com.evbevan.lightapp.view.home.RecommendationFragment", "mFragment"},
                {"com.evbevan.lightapp.view.home.DiscoveryFragment", "mFragment"},
                {"com.evbevan.lightapp.view.home.MarkFragment", "mFragment"},
                {"com.evbevan.lightapp.view.home.MyinfoFragment", "mFragment"},
                {"com.evbevan.lightapp.view.home.HomeActivity", "mHomePagerAdapter"},
                {"com.evbevan.lightapp.plug.JarController", "instance"},
                {"com.evbevan.lightapp.db.AppDataManager", "instance"},
                {"com.evbevan.lightapp.db.AppDataHelper", "mInstance"},
                {"com.evbevan.lightapp.app.lightApp", "defaultLoad"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.evbevan.lightapp.controller.home.HomePagerAdapter.cPageIdx = -1;
        System.clearProperty("lightapp.api");
    }
}
