/*
 * Drives the screens reached from the Me page under Robolectric against a local BackendServer: the
 * message list with single and batch delete, matching installed packages to apps and adding them,
 * feedback, the about screen, and the Me page's login view, cache cleaning and update download.
 * Most tests first register an account on the server and then call launch, which runs the splash
 * into HomeActivity so that the DefaultLoad URLs and the saved login are in place before any
 * screen is built. Effects on the server are checked through count and feedbackCount and through
 * direct posts, carrying the SID, to endpoints such as MyMessage and Home.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.InstalledApp;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.MyinfoFragment;
import com.evbevan.lightapp.view.user.AboutActivity;
import com.evbevan.lightapp.view.user.FeedbackActivity;
import com.evbevan.lightapp.view.user.InfoDetailActivity;
import com.evbevan.lightapp.view.user.MatchAppActivity;
import com.evbevan.lightapp.view.user.MyInfoActivity;
import com.evbevan.lightapp.view.user.UpdateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Account screens: messages, match apps, feedback, about and the Me page. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * Fresh per test; unlike AccountTest, setUp loads no defaults, because launch reaches them
     * through the splash.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the shared state is reset.
        server.stop();
        TestSupport.reset();
    }

    /** Starts the app as a later launch does (DefaultLoad from the server, the saved login) up to home. */
    static HomeActivity launch() throws Exception {
        SplashActivity splash = TestSupport.splash();
        // The message URL starting with the configured lightapp.api property shows that
        // DefaultLoad came from this server and not from built-in values.
        assertTrue(lightApp.defaultLoad.getMyMessageUrl().startsWith(System.getProperty("lightapp.api")));
        // Returns the HomeActivity that the splash started.
        return TestSupport.next(splash, HomeActivity.class);
    }

    @Test
    public void myMessagesListOpenDeleteAndBatchDelete() throws Exception {
        // register returns the account's SID, used later to ask the server directly for the
        // messages that are left.
        String sid = TestSupport.register(server, "13800138000");
        launch();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.list_info);
        // Three children: the header and the account's two messages.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(View.GONE, info.findViewById(R.id.tip_not_message).getVisibility());
        TextView done = (TextView) info.findViewById(R.id.done);
        assertEquals("", done.getText().toString()); // the image's word alone

        // open the first message
        View row = list.getChildAt(1);
        String content = ((TextView) row.findViewById(R.id.content)).getText().toString();
        TestSupport.tap(row);
        InfoDetailActivity detail = TestSupport.next(info, InfoDetailActivity.class);
        // The detail screen shows the same content as the row that was tapped.
        assertEquals(content, ((TextView) detail.findViewById(R.id.content)).getText().toString());

        // delete it with the row's button
        row.findViewById(R.id.delete).performClick();
        TestSupport.waitFor(() -> server.count("DeleteMessage") == 1);
        TestSupport.runFor(300);
        // Two messages less the deleted one leaves one, with the header left out of the count.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // batch mode: select all, delete with the server down, then again
        done.performClick();
        // The batch button switches to the done label and brings up the bottom bar with select-all
        // and delete-all.
        assertEquals(info.getString(R.string.done), done.getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.bottom_layout).getVisibility());
        info.findViewById(R.id.select_all).performClick();
        // The real URL is kept so that it can be put back after the failing attempt.
        String url = lightApp.defaultLoad.getDeleteMessageUrl();
        lightApp.defaultLoad.setDeleteMessageUrl("http://127.0.0.1:1/DeleteMessage");
        info.findViewById(R.id.delete_all).performClick();
        // The loading dialog closes on failure, and the failure toast is read straight from
        // ShadowToast.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // A failed batch delete removes nothing from the list.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        lightApp.defaultLoad.setDeleteMessageUrl(url);
        done.performClick();
        info.findViewById(R.id.delete_all).performClick();
        // Two calls: the row delete earlier and this batch delete.
        TestSupport.waitFor(() -> server.count("DeleteMessage") == 2);
        TestSupport.runFor(300);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tip_not_message).getVisibility());
        // On the server side the account now has no messages.
        assertEquals("[]", new JSONObject(TestSupport.post(server, "MyMessage", "SID=" + sid)).getJSONArray("Data").toString());
        // batch button still opens the mode
        info.findViewById(R.id.done).performClick();
        assertEquals(info.getString(R.string.botch_delect), ((TextView) info.findViewById(R.id.text_title)).getText().toString());
    }

    /**
     * On a screen with room for one message: select all takes every message, a row scrolled into
     * view in batch mode has its box, and the delete-all label follows the selection.
     */
    @Test
    @Config(qualifiers = "w320dp-h150dp")
    public void batchDeleteTakesMessagesOffScreenToo() throws Exception {
        // The account has two messages, while the 150dp-high screen has room for the header and
        // only one of them.
        String sid = TestSupport.register(server, "13800138003");
        launch();
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.list_info);
        TestSupport.waitFor(() -> list.getChildCount() == 2); // the header and one of the two messages
        info.findViewById(R.id.done).performClick();
        info.findViewById(R.id.select_all).performClick();
        TextView deleteAll = (TextView) info.findViewById(R.id.delete_all);
        // The count is 2 although only one row is on screen, so select all works on the data and
        // not on the visible rows.
        assertEquals(info.getString(R.string.delete_all) + "(2)", deleteAll.getText().toString());
        // Position 2 is the second message, since the header is position 0.
        list.setSelection(2);
        TestSupport.runFor(100);
        // The last visible row was bound after the scroll, and its box must show the batch-mode
        // selection.
        CheckBox last = (CheckBox) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.check_delete);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertTrue(last.isChecked());
        deleteAll.performClick();
        TestSupport.waitFor(() -> info.findViewById(R.id.tip_not_message).getVisibility() == View.VISIBLE);
        // With nothing left selected, the label drops its count.
        assertEquals(info.getString(R.string.delete_all), deleteAll.getText().toString());
        assertEquals("[]", new JSONObject(TestSupport.post(server, "MyMessage", "SID=" + sid)).getJSONArray("Data").toString());
    }

    @Test
    public void matchInstalledAppsAndAddThem() throws Exception {
        String sid = TestSupport.register(server, "13800138001");
        launch();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Four packages, one of which lies outside the com.example names.
        for (String pkg : new String[] {"com.example.game.chess", "com.example.tool.calc", "com.example.life.bus", "org.example.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = "label " + pkg;
            pm.installPackage(info);
        }
        MatchAppActivity match = Robolectric.buildActivity(MatchAppActivity.class).setup().get();
        ListView list = (ListView) match.findViewById(R.id.match_list_view);
        List<String> installed = new ArrayList<>();
        // Position 0 is skipped; while matching, the items are InstalledApp entries.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            installed.add(((InstalledApp) list.getAdapter().getItem(i)).getName());
        }
        // Every installed package is listed during the match, including one the server does not
        // match.
        assertTrue(installed.toString(), installed.contains("label org.example.other"));
        // The bottom bar only appears once the match has finished.
        TestSupport.waitFor(() -> match.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        TestSupport.runFor(200);
        assertEquals(1, server.count("MatchApp"));
        TextView move = (TextView) match.findViewById(R.id.move);
        assertEquals(match.getString(R.string.label_move), move.getText().toString());
        // Four items: position 0 plus three matched apps, so the org.example package was not
        // matched; after the match the items are ShortcutBean entries.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("象棋大师", ((ShortcutManager.ShortcutBean) list.getAdapter().getItem(1)).getTitle());

        TextView action = (TextView) list.getChildAt(1).findViewById(R.id.action);
        // Adding one app turns its action into the open label.
        action.performClick();
        assertEquals(match.getString(R.string.open), action.getText().toString());
        // A view built with no convertView is bound from scratch, and it must still show open for
        // the app already added.
        View rebound = list.getAdapter().getView(1, null, list); // the row scrolled away and back
        assertEquals(match.getString(R.string.open), ((TextView) rebound.findViewById(R.id.action)).getText().toString());
        assertEquals(1, ShortcutManager.loadShortcutList(match).size());
        move.performClick();
        // The move button adds the two remaining matches, making three shortcuts.
        assertEquals(3, ShortcutManager.loadShortcutList(match).size());
        assertEquals(match.getString(R.string.label_move_experience), move.getText().toString());
        // The server's home list also comes to hold the three apps.
        TestSupport.waitFor(() -> new JSONObject(TestSupport.post(server, "Home", "SID=" + sid)).getJSONArray("Data").length() == 3);
        move.performClick();
        // The second move click ends the screen with result code 200.
        assertEquals(200, shadowOf(match).getResultCode());
        assertTrue(match.isFinishing());

        // a return visit: every match is in My apps, so the button only closes
        MatchAppActivity again = Robolectric.buildActivity(MatchAppActivity.class).setup().get();
        TestSupport.waitFor(() -> again.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        TextView done = (TextView) again.findViewById(R.id.move);
        assertEquals(again.getString(R.string.done), done.getText().toString());
        done.performClick();
        assertTrue(again.isFinishing());
    }

    /** More packages than the ticker has steps (100 / size is 0): the match still ends. */
    @Test
    public void matchEndsWithManyPackages() throws Exception {
        launch();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // 101 packages leave a progress step of zero under integer division, yet the bottom bar
        // must still appear.
        for (int i = 0; i < 101; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.many" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            pm.installPackage(info);
        }
        MatchAppActivity match = Robolectric.buildActivity(MatchAppActivity.class).setup().get();
        TestSupport.waitFor(() -> match.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void feedbackIsCheckedSentAndAnswered() throws Exception {
        launch();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.edit_feed);
        EditText email = (EditText) feedback.findViewById(R.id.edit_email);
        View send = feedback.findViewById(R.id.btn_send);
        // An empty content is checked before the email.
        send.performClick();
        assertEquals("反馈意见不能为空!", ShadowToast.getTextOfLatestToast());
        content.setText("页面打不开");
        email.setText("not-an-address");
        send.performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        // An invalid email is cleared from its field.
        assertEquals("", email.getText().toString());
        email.setText("me@example.com");
        send.performClick();
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Exactly one feedback reached the server.
        assertEquals(1, server.feedbackCount());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        // No launch is needed: the version text comes from the package itself.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("ver.1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void mePageShowsTheLoginClearsTheCacheAndChecksForUpdates() throws Exception {
        HomeActivity home = launch();
        MyinfoFragment me = (MyinfoFragment) MyinfoFragment.getInstance();
        // The fragment is added to home's content layout, and runFor lets the commit and the view
        // creation run.
        home.getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, me).commit();
        TestSupport.runFor(200);
        View page = me.getView();
        // Signed out: the login button shows, the settings are hidden, and the message button only
        // asks the user to sign in.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.setting).getVisibility());
        page.findViewById(R.id.messageBtn).performClick();
        assertEquals(home.getString(R.string.need_sign_in), ShadowToast.getTextOfLatestToast());

        // signed in the way SignInFragment leaves it
        TestSupport.register(server, "13800138002");
        home.sendBroadcast(new Intent("user_action"));
        // The fragment refreshes on the user_action broadcast and shows the settings once the
        // login is seen.
        TestSupport.waitFor(() -> page.findViewById(R.id.setting).getVisibility() == View.VISIBLE);
        assertEquals("13800138002", ((TextView) page.findViewById(R.id.nick_name)).getText().toString());
        // A phone account shows the cloud-desktop origin.
        assertEquals(home.getString(R.string.cloud_desktop_login), ((TextView) page.findViewById(R.id.sign_in_origin)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.loginBtn).getVisibility());
        page.findViewById(R.id.messageBtn).performClick();
        TestSupport.next(home, MyInfoActivity.class);

        // clear cache
        File junk = new File(home.getCacheDir(), "junk.bin");
        // A 4096-byte file is enough to make the cache size show in KB.
        Files.write(junk.toPath(), new byte[4096]);
        home.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        TextView clean = (TextView) page.findViewById(R.id.cleanCacheBtn);
        clean.performClick();
        assertTrue(clean.getText().toString(), clean.getText().toString().contains("KB"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The cache is only cleared once the popup's confirm button is pressed.
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(junk.exists());
        assertFalse(home.getDatabasePath("webview.db").exists());
        // After cleaning, the label reads 0B and the popup is closed.
        assertEquals(home.getString(R.string.label_clean_cache, "0B"), clean.getText().toString());
        assertFalse(popup.isShowing());

        // check for updates: the replacement holds version code 2, and the new version downloads
        page.findViewById(R.id.updateBtn).performClick();
        // The update check is answered asynchronously, so the test waits for an activity to start
        // before taking it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        UpdateActivity update = TestSupport.next(home, UpdateActivity.class);
        assertEquals("最新版本:1.1", ((TextView) update.findViewById(R.id.text_new_version)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 优化启动速度", ((TextView) update.findViewById(R.id.text_content)).getText().toString());
        update.findViewById(R.id.btn_update).performClick();
        // Choosing update closes the screen and leaves the download to a service.
        assertTrue(update.isFinishing());
        Intent service;
        do {
            service = shadowOf(home.getApplication()).getNextStartedService(); // the plug-in download comes first
        } while (!"ACTION_DOWNLOAD_APP".equals(service.getAction()));
        // The storage is marked as mounted before the service runs so that it has somewhere to
        // write the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        // The service ends by starting an installer intent with the APK type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File("stubs/backend/files/app.apk").toPath());
        // The downloaded file matches the server's APK byte for byte.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }
}
