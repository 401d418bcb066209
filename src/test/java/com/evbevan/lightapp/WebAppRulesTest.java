/*
 * Checks the rules the in-app browser rests on, against a backend stub and with ANDROID_ID fixed
 * to dev1 so that every expected URL can be written out. The app URL ContentActivity loads is the
 * stored link with the device id, channel and topic appended. Web pages add and remove apps
 * through action URLs that the page's WebViewClient intercepts; while logged in, only an actual
 * change to the local list reaches the server. AdBlock matches listed addresses anywhere in a URL.
 * Once an app is in My apps, leaving it offers a launcher shortcut every third open until the
 * offer is refused. open, loaded and offered are helpers that other tests reuse.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.view.home.AdBlock;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.ResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The rules the in-app browser rests on (URL building, web actions, ad blocking, the shortcut offer). */
@RunWith(RobolectricTestRunner.class)
public class WebAppRulesTest {

    private BackendServer server;
    /**
     * The stored app link ends in did=, so the device id is appended straight after it.
     */
    private String app117;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app117 = server.getBaseUrl() + "/page/app?aid=117&did=";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    /**
     * Starts ContentActivity from home with the given bean and action, and returns the activity
     * obtained through TestSupport.next.
     */
    static ContentActivity open(HomeActivity home, ShortcutManager.ShortcutBean bean, String action) throws Exception {
        ContentActivity.start(home, bean, action);
        return TestSupport.next(home, ContentActivity.class);
    }

    /**
     * The last URL handed to the page's WebView, whether or not a real load would have reached it.
     */
    static String loaded(ContentActivity content) {
        return shadowOf((WebView) content.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void appUrlCarriesDeviceChannelAndTopic() throws Exception {
        HomeActivity home = SearchTest.home(0);
        ShortcutManager.ShortcutBean top = new ShortcutManager.ShortcutBean(app117);
        top.setAppId("117");
        top.setTitle("");
        // Type 1 with topic 2 puts TopicID into the URL; with an empty title, the header shows the
        // generic 轻应用 label checked below.
        top.setType(1);
        top.setTopicID("2");
        ContentActivity content = open(home, top, ContentActivity.ACTION_APP);
        // The link ends with did=, so dev1 fills it, and then ChannelName=default and TopicID=2
        // are appended.
        assertEquals(app117 + "dev1&ChannelName=default&TopicID=2", loaded(content));
        assertEquals("轻应用", ((TextView) content.findViewById(R.id.centerView)).getText().toString());
    }

    @Test
    public void webActionsParseTheirUrlAndSyncWhenLoggedIn() throws Exception {
        // Logged in, so add and delete actions are also sent to the server.
        TestSupport.keepLogin("s1", "");
        HomeActivity home = SearchTest.home(0);
        ClassifyData page = new ClassifyData();
        page.setClickUrl(server.getBaseUrl() + "/page/classify?classifyid=1000");
        ResultActivity.start(home, page);
        ResultActivity result = TestSupport.next(home, ResultActivity.class);
        WebView web = (WebView) result.findViewById(R.id.resultView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Taken before any action, so later checks count only what the actions send.
        int commits = server.count("CommitUserAppList");

        // The page sends the app's own link encoded twice; the handler must decode it back to
        // app117 exactly, as the stored click URL check shows.
        String app = "http://html5api.example/do?appId=117&title=" + Uri.encode("天气预报") + "&summary=s&link="
                + Uri.encode(Uri.encode(app117)) + "&actionType=";
        // The first getApp adds the app and commits once; the second finds it already added,
        // toasts, and sends nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "getApp"));
        TestSupport.waitFor(() -> server.count("CommitUserAppList") == commits + 1);
        assertTrue(client.shouldOverrideUrlLoading(web, app + "getApp"));
        assertEquals("“天气预报”已经添加过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShortcutManager.loadShortcutList(result).size());
        assertEquals(app117, ShortcutManager.loadShortcutList(result).get(0).getClickUrl());

        // Deleting works the same way: one DeleteUserAppList call, and a second delete only toasts
        // that the app does not exist.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "delApp"));
        TestSupport.waitFor(() -> server.count("DeleteUserAppList") == 1);
        assertTrue(client.shouldOverrideUrlLoading(web, app + "delApp"));
        assertEquals("“天气预报”不存在", ShadowToast.getTextOfLatestToast());
        // The extra 300 ms makes sure the repeated actions really sent nothing late.
        TestSupport.runFor(300);
        assertEquals(commits + 1, server.count("CommitUserAppList"));
        assertEquals(1, server.count("DeleteUserAppList"));

        // An action this app does not know runs nothing; an app sent with no title is still added.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "share"));
        // After the delete the list is empty, so this getApp adds 117 again, and the title-less
        // 118 makes two.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "getApp"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://html5api.example/do?appId=118&link="
                + Uri.encode(Uri.encode(app117.replace("117", "118"))) + "&actionType=getApp"));
        assertEquals(2, ShortcutManager.loadShortcutList(result).size());
    }

    @Test
    public void adBlockMatchesListedAddressesAnywhereInTheUrl() {
        AdBlock ads = new AdBlock();
        // Each check is a substring match: a listed address inside a query parameter still counts,
        // while a similar host with a different suffix does not.
        assertTrue(ads.isAd("http://img.v707070.com/code/flash/tv16/1.gif"));
        assertTrue(ads.isAd("http://sta.ganji.com/src/a.js"));
        assertTrue(ads.isAd("http://frame.example/?u=http://res.victorjx.com/cl/html/gj_20x5.html"));
        assertFalse(ads.isAd("http://img.v707070.co/code.gif"));
        assertFalse(ads.isAd(app117 + "dev1"));
    }

    /** Opens the app and leaves it; true when the shortcut offer shows instead of closing. */
    static boolean offered(HomeActivity home, ShortcutManager.ShortcutBean bean) throws Exception {
        // Back either finishes the screen or, when the offer dialog shows, keeps it open.
        ContentActivity content = open(home, bean, ContentActivity.ACTION_APP);
        content.onBackPressed();
        return !content.isFinishing();
    }

    @Test
    public void shortcutOfferEveryThirdOpenUntilRefused() throws Exception {
        HomeActivity home = SearchTest.home(0);
        ShortcutManager.ShortcutBean bean = new ShortcutManager.ShortcutBean(app117);
        bean.setAppId("117");
        bean.setTitle("天气预报");
        assertFalse(offered(home, bean));
        assertFalse(offered(home, bean));
        // Opens one to three happen while the app is not in My apps, so none of them offers.
        assertFalse(offered(home, bean)); // third open, but not in My apps

        // The fourth open adds the app through the page menu and is then finished directly,
        // without back, so no offer runs.
        ContentActivity content = open(home, bean, ContentActivity.ACTION_APP);
        content.findViewById(R.id.rightView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_add_shortcut).performClick();
        content.finish();
        assertFalse(offered(home, bean));
        // Once added, the offer comes every third open: the fifth closes normally and the sixth
        // offers.
        assertTrue(offered(home, bean)); // sixth
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel leaves the choice at 0, so the offer returns three opens later.
        assertEquals(0, ShortcutManager.loadOpenHistoryList(home).get(0).getShortcutChoice());
        assertFalse(offered(home, bean));
        assertFalse(offered(home, bean));
        assertTrue(offered(home, bean)); // ninth
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        // Refuse stores 2 and ends the offers: opens ten to twelve all close normally.
        assertEquals(2, ShortcutManager.loadOpenHistoryList(home).get(0).getShortcutChoice());
        for (int i = 10; i <= 12; i++) {
            assertFalse(offered(home, bean));
        }
        // Every open is counted, whether offered or not.
        assertEquals(12, ShortcutManager.loadOpenHistoryList(home).get(0).getOpenTimes());
        // The offer was never accepted, so no launcher broadcast was sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
