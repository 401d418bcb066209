/*
 * One full start against BackendServer: the splash must report load_success, DefaultLoad must
 * point at the server, and the home screen must load its news list and banner with exactly one
 * request each. It then draws the home screen's decor view into target/home.png. Native graphics
 * mode on the class makes that drawing produce real pixels.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.view.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The README's start command: the app starts against the backend replacement,
 * opens the home screen with the server's news and banner, and leaves its picture in
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Started fresh for each test; its request counts start at zero.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Sets lightapp.api before the splash is built, so the app's defaults come from this
        // server.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    @Test
    public void startsAgainstTheReplacementAndShowsTheNews() throws Exception {
        final SplashActivity splash = TestSupport.splash();
        // peek leaves the intent in place, so next() below can still consume it to build
        // HomeActivity.
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        assertEquals("load_success", intent.getStringExtra("load_status"));
        // Shows that the loaded DefaultLoad took its news URL from the server, not from a
        // fallback.
        assertTrue(lightApp.defaultLoad.getNewsListUrl().startsWith(server.getBaseUrl()));

        final HomeActivity home = TestSupport.next(splash, HomeActivity.class);
        final ListView list = (ListView) home.findViewById(R.id.list_view);
        // More than one row means the news reply has been bound to the list.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
        final ViewPager banner = (ViewPager) home.findViewById(1);
        // The banner counts as loaded once its adapter has at least one page.
        TestSupport.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        // Exactly one request per endpoint: a second one would mean the home screen loaded the
        // same data twice.
        assertEquals(1, server.count("NewsList"));
        assertEquals(1, server.count("NewsRecommend"));
        // With the server answering, the no-network view stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.noNetworkView).getVisibility());

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; drawing the root captures the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or FileOutputStream
        // throws.
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
