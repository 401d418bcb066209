/*
 * Static helpers shared by the tests; they keep no state of their own but write app statics, the
 * lightapp.api system property and shared preferences. A test calls startServer or noServer in
 * setUp, before any activity, then launches with splash or home and follows each started intent
 * with next. waitFor and runFor advance the main looper while sleeping briefly, so replies from
 * worker threads get posted and run. reset in tearDown nulls the static singletons and clears the
 * property, so the next test starts as a fresh process would.
 */
package com.evbevan.lightapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.EncryptDES;
import com.evbevan.lightapp.view.home.HomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Test helpers: the backend replacement on a free port, waiting for network replies, starting
 * the app, an account on the replacement, finding and touching views, and clearing the app's
 * static state between tests (Robolectric keeps statics alive).
 */
public class TestSupport {

    public static BackendServer startServer() {
        // Port 0 lets the server take any free port; getBaseUrl reports the port it took.
        BackendServer server = BackendServer.start(0);
        // The app reads its API base from this property, as StartTest confirms through the news
        // URL.
        System.setProperty("lightapp.api", server.getBaseUrl());
        return server;
    }

    /** Points the app at a port where nothing listens. */
    public static void noServer() {
        // Port 1 has nothing listening, so every request fails and the app takes its no-network
        // paths.
        System.setProperty("lightapp.api", "http://127.0.0.1:1");
    }

    /** Runs the main looper and lets worker threads answer until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15-second wall-clock limit; the AssertionError turns a wait that never ends into a
        // test failure.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any looper work, so a condition that already holds
        // returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass advances the looper's simulated clock by 100 ms and runs whatever is due;
            // the short real sleep gives worker threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for the given time while requests are answered. */
    public static void runFor(long millis) throws Exception {
        // The limit is real time, while each pass advances the simulated clock by 100 ms. For
        // example, runFor(100) makes about four or five 20 ms passes, so posted delays of several
        // hundred ms come due.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the activity the last one started (its next started intent). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once; a missing intent or one for another class fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        // setup takes the new activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A later launch (first launch done): SplashActivity, once it has started its next screen. */
    public static SplashActivity splash() throws Exception {
        // Storing "false" marks the first launch as done, so the splash skips the guide pages.
        PreferenceManager.setProfilePref("false", "preference_first_open_key", RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek rather than get, so that next() can still consume the intent.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** A later launch from SplashActivity up to the home screen. */
    public static HomeActivity home() throws Exception {
        return next(splash(), HomeActivity.class);
    }

    /** A start of the app: the splash loads DefaultLoad and restores the login from "USER". */
    public static void loadDefaults() throws Exception {
        // Cleared first, so the wait below sees a DefaultLoad from this start and not one left
        // over.
        lightApp.defaultLoad = null;
        PreferenceManager.setProfilePref("false", "preference_first_open_key", RuntimeEnvironment.getApplication());
        // The activity itself is not kept; only its side effects on the app statics matter.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> lightApp.defaultLoad != null);
    }

    /** One POST to the replacement, as the app sends them; returns the reply. */
    public static String post(BackendServer server, String name, String form) throws Exception {
        // Requests go to /api.php/1_4_1/ followed by the endpoint name; enabling output makes
        // HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api.php/1_4_1/" + name).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // The caller passes an already encoded form body, which is sent as UTF-8 bytes.
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The whole reply is read and decoded as UTF-8; an error status throws from
        // getInputStream.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Registers a phone user on the replacement (phone and password DES-encrypted, as the app
     * sends them) and keeps the session in "USER" and Constant as phone sign-in does; returns the SID.
     */
    public static String register(BackendServer server, String phone) throws Exception {
        // Asks for a verify code first, so that the server holds a code for this phone, which
        // codeFor returns.
        post(server, "SendVerify", "PhoneNumber=" + phone + "&Sign=1");
        // The encrypted values are URL-encoded so that their characters survive inside the form
        // body.
        String des = URLEncoder.encode(EncryptDES.encrypt(phone, "CHANGEME"), "UTF-8");
        String password = URLEncoder.encode(EncryptDES.encrypt("abc123", "CHANGEME"), "UTF-8");
        String reply = post(server, "Register", "PhoneNumber=" + des + "&Password=" + password + "&VerifyCode=" + server.codeFor(phone));
        // The SID is read from Data.SID in the JSON reply; a reply without it throws
        // JSONException.
        String sid = new JSONObject(reply).getJSONObject("Data").getString("SID");
        keepLogin(sid, phone);
        return sid;
    }

    /** A phone login kept the way sign-in keeps it: the "USER" preferences and Constant. */
    public static void keepLogin(String sid, String nickName) {
        // commit writes the preferences at once, so a splash built right after this can restore
        // the login.
        user().edit().putString("NickName", nickName).putString("SID", sid).putString("LogoUrl", "")
                .putBoolean("ISLogin", true).putInt("Type_Login", 1).commit();
        // The Constant fields mirror the stored values, so code that is already running sees the
        // login without a restart.
        Constant.NickName = nickName;
        Constant.SID = sid;
        Constant.LogoUrl = "";
        Constant.ISLogin = true;
        Constant.Type_Login = 1;
    }

    /** The "USER" preferences, where the app keeps the login. */
    public static SharedPreferences user() {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
    }

    /** How many "user_action" broadcasts (login changed) the app has sent. */
    public static int userActions() {
        int n = 0;
        // Counts every user_action broadcast sent since the application was created, not just
        // those since the last call.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "user_action".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) throws Exception {
        // The 100 ms run lets work posted by the click handler happen before the caller checks.
        a.findViewById(id).performClick();
        runFor(100);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean dialogShown() {
        // False when no dialog was ever shown, and also when the latest one was dismissed.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** A finger's tap near the view's top left corner. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same local point (5, 5), 50 ms apart: short enough to count as a tap
        // rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The first view in the tree (depth first) that matches, or null. */
    public static View find(View v, Predicate<View> match) {
        // A null root, as when an outer find found nothing, gives null, so calls can be nested.
        if (v == null) {
            return null;
        }
        // Pre-order: the view itself is tested before its children, and the first match in child
        // order wins.
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text. */
    public static View find(View v, String label) {
        // An exact match on the whole text; TextView subclasses such as buttons match too.
        return find(v, x -> x instanceof TextView && label.equals(((TextView) x).getText().toString()));
    }

    public static View find(View v, Class<?> type) {
        // isInstance also matches subclasses of the given type.
        return find(v, type::isInstance);
    }

    /** The texts of the view's TextViews, each followed by "|". */
    public static String text(View v) {
        if (v instanceof TextView) {
            // A TextView ends the recursion. For example, a layout holding the texts "A" and "B"
            // gives "A|B|", and views without text give "".
            return ((TextView) v).getText() + "|";
        }
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += text(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    /** Scrolls the list to its last row and lets it come to rest, as the user does. */
    public static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) throws Exception {
        // On an empty list this selects position -1.
        list.setSelection(list.getCount() - 1);
        runFor(100);
        // The listener is called by hand with SCROLL_STATE_IDLE, so the caller must pass the same
        // listener the list uses.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the frame down: the app's own PtrHandler starts the refresh. */
    public static void pull(View frame) throws Exception {
        // Reads PtrFrameLayout's private mPtrHandler field by reflection and starts the refresh on
        // it, as a finished pull would; the frame must be a PtrFrameLayout with a handler set.
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        ((PtrHandler) f.get(frame)).onRefreshBegin((PtrFrameLayout) frame);
        // Gives the refresh about 1.9 s of real time, with the looper running, to finish.
        runFor(1900);
    }

    /** Clears the static state a new process would not have. */
    public static void reset() throws Exception {
        // Each pair names a class and one of its static fields; the static field is set to null by
        // reflection, so the next use finds no instance from an earlier test.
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
            // A renamed class or field throws here and fails tearDown, rather than leaving stale
            // state behind.
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Set to -1 rather than null, because it is a plain field assigned directly.
        com.evbevan.lightapp.controller.home.HomePagerAdapter.cPageIdx = -1;
        // Plain statics, back to their declared values.
        Constant.SID = "";
        Constant.NickName = "";
        Constant.LogoUrl = "";
        Constant.ISLogin = false;
        Constant.Type_Login = 1;
        Constant.position = 0;
        // The next test's setUp sets the property again through startServer or noServer.
        System.clearProperty("lightapp.api");
    }
}
