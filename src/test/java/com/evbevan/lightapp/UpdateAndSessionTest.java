/*
 * Drives the home, info and update screens against a backend stub that setUp starts fresh for each
 * test and tearDown stops before TestSupport.reset runs. The first test checks that the plug-in
 * jar download, handed to UpdateService, ends up byte for byte in the app's private jar directory.
 * The second checks that a 2003 reply arriving while a screen is still being created raises the
 * sign-in prompt on that screen, not on the paused home behind it. The third checks that other
 * replies, or no reply at all, neither offer an update nor ask to sign in.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evbevan.lightapp.view.TipDialog;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.user.MyInfoActivity;
import com.evbevan.lightapp.view.user.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;

/** The plug-in update (UpdateService), session expiry (2003), replies that ask for neither. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndSessionTest {

    /**
     * One stub per test; count(name) is read both as a wait condition and in assertions on how
     * many requests of each kind arrived.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    /**
     * Reads the file the stub serves under that name, so a download can be compared with exactly
     * what was sent; the relative path resolves against the working directory the tests run in.
     */
    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/backend/files/" + name).toPath());
    }

    @Test
    public void pluginUpdateIsStoredWhereJarControllerLoadsIt() throws Exception {
        HomeActivity home = MeScreensTest.launch();
        // Peek first because getNextStartedService removes the intent from the queue, and it may
        // not have been started yet.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedService() != null);
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals("ACTION_DOWNLOAD_JAR", service.getAction());
        // By the time the download service is requested, the UpdateJar check has been made exactly
        // once.
        assertEquals(1, server.count("UpdateJar"));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // getDir("jar") is the app's private directory, and the jar must be written there as
        // dynamic.jar.
        File jar = new File(home.getDir("jar", Context.MODE_PRIVATE), "dynamic.jar");
        byte[] want = served("plugin.jar");
        // Comparing whole contents rather than existence means a partly written file keeps the
        // wait going until the write is complete.
        TestSupport.waitFor(() -> Arrays.equals(want, Files.readAllBytes(jar.toPath())));
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        // A session id the stub does not know, so the info request that follows is answered with
        // 2003.
        TestSupport.keepLogin("session-the-server-forgot", "");
        // Home is built from the intent the splash screen starts, the same way the app reaches it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(TestSupport.splash()).getNextStartedActivity()).setup();
        home.pause(); // behind the screen it opens
        // the 2003 reply comes while the screen is being created, before it is resumed
        ActivityController<MyInfoActivity> opening = Robolectric.buildActivity(MyInfoActivity.class).create();
        // Waits up to 750 × 20 ms = 15 s for the MyMessage request to reach the stub while the
        // screen is still only created.
        for (int i = 0; i < 750 && server.count("MyMessage") == 0; i++) {
            Thread.sleep(20);
        }
        // The extra half second lets the 2003 reply be handled before resume; without it the test
        // could cover only the already-resumed case.
        Thread.sleep(500);
        MyInfoActivity info = opening.start().resume().visible().get();
        // The prompt may appear only after resume, so the test waits for it instead of reading it
        // at once.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The dialog's context wraps the info screen, so the prompt belongs to the screen that
        // made the request.
        assertSame(info, ((ContextWrapper) tip.getContext()).getBaseContext());
        // No dialog shown at any point in the test may belong to the paused home screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotSame(home.get(), ((ContextWrapper) shown.getContext()).getBaseContext());
        }
        assertEquals(info.getString(R.string.sid_expired), ((TextView) tip.findViewById(R.id.text_tip)).getText().toString());
        // The empty-messages view still shows behind the prompt because no messages were loaded.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tip_not_message).getVisibility());
        // Confirming must start sign-in from the info screen and dismiss the prompt.
        tip.findViewById(R.id.confirm).performClick();
        TestSupport.next(info, SignInActivity.class);
        assertFalse(tip.isShowing());
    }

    /** Only 2014 means a new version; only 2003 asks to sign in again; a failed request still closes the loading dialog. */
    @Test
    public void otherRepliesNeitherOfferAnUpdateNorAskToSignIn() throws Exception {
        HomeActivity home = MeScreensTest.launch();
        // Fixes the installed versionCode for the update checks below.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 2;
        // With false, a reply other than 2014 stays silent: no toast even 300 ms after the
        // request.
        new ApplicationUpdate(home, false).checkUpdate();
        TestSupport.waitFor(() -> server.count("UpdateApp") == 1);
        TestSupport.runFor(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        // With true, the same reply gives the latest-version toast instead, and still no screen is
        // started.
        new ApplicationUpdate(home, true).checkUpdate();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.text_the_latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // signed out (SID ""): the replacement answers 2002, not 2003
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // After the 2002 reply plus 300 ms, the loading dialog is closed and no tip dialog has
        // replaced it.
        TestSupport.waitFor(() -> server.count("MyMessage") == 1);
        TestSupport.runFor(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipDialog);
        // no answer at all
        server.stop();
        MyInfoActivity offline = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // With the stub stopped the request fails, yet the loading dialog closes and the empty
        // view shows.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tip_not_message).getVisibility());
        // The done button is pressed on a screen that received no data.
        offline.findViewById(R.id.done).performClick();
    }
}
