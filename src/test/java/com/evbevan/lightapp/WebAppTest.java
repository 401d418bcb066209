/*
 * Exercises the in-app browser end to end with Robolectric against a backend stub. It covers
 * opening an app from the search tips, what the page's WebViewClient does with ad requests,
 * finished loads, errors and back presses, the page menu (add, share, exit), and the action URLs a
 * page uses to add, open and remove apps or open topics. It also covers launcher shortcuts built
 * and removed through ShortcutManager. openTip, web and menu are helpers shared with other tests.
 * DeviceWebView records every loadUrl call and throws when called off the main looper, so tests
 * can read injected scripts and catch WebView use from background threads. setUp fixes ANDROID_ID
 * to dev1, so expected app URLs are app117 followed by dev1 and the channel.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.OpenHistoryBean;
import com.evbevan.lightapp.plug.packInjar.view.TopicActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.ResultActivity;
import com.evbevan.lightapp.view.home.SearchActivity;
import com.evbevan.lightapp.view.home.ShortcutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The in-app browser, its menu and sharing, web-page actions, launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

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

    /** Types the keyword in the search screen and opens the first tip in ContentActivity. */
    static ActivityController<ContentActivity> openTip(SearchActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        // The tip list becomes visible only once suggestions for the typed keyword arrive;
        // clicking position 0 starts ContentActivity, which is then built from that intent and set
        // up.
        ListView tips = (ListView) search.findViewById(R.id.hintListView);
        TestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        tips.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(search).getNextStartedActivity()).setup();
    }

    static WebView web(ContentActivity content) {
        return (WebView) content.findViewById(R.id.web_view);
    }

    /**
     * Taps the title bar's right button and returns the most recently shown popup, so calling it
     * again reflects the menu's current state.
     */
    static PopupWindow menu(ContentActivity content) {
        content.findViewById(R.id.rightView).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void openAppBlocksAdsKeepsHistoryAndReportsTime() throws Exception {
        ActivityController<ContentActivity> c = openTip(SearchTest.search(), "天气");
        ContentActivity content = c.get();
        WebView web = web(content);
        // The tip for 天气 opens app 117; no topic is set, so the URL ends with the channel.
        String url = app117 + "dev1&ChannelName=default";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A listed ad request gets a response with an empty body (read returns -1) instead of
        // reaching the network.
        InputStream ad = client.shouldInterceptRequest(web, "http://googleads.g.doubleclick.net/pagead/ads?x=1").getData();
        assertEquals(-1, ad.read());
        // Null means the WebView loads the app's own URL normally.
        assertNull(client.shouldInterceptRequest(web, url));
        // When a page finishes, a javascript: URL is loaded that pulls in the ad-removal script
        // and calls its entry function.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("https://html5api.example/adremove/adremove.js"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("__adremove()"));

        // One open records the app once in the open history, with a count of 1, and also in the
        // shortcut history.
        OpenHistoryBean open = ShortcutManager.loadOpenHistoryList(content).get(0);
        assertEquals("117", open.getAppId());
        assertEquals(1, open.getOpenTimes());
        assertEquals("117", ShortcutManager.loadShortcutHistoryList(content).get(0).getAppId());

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the no-network view shows and the page
        // content is replaced through loadData with the network error message.
        client.onReceivedError(web, -2, "offline", url);
        assertEquals(View.VISIBLE, content.findViewById(R.id.noNetworkView).getVisibility());
        assertTrue(shadowOf(web).getLastLoadData().data.contains(content.getString(R.string.message_network_error)));

        // With two history entries, the first back calls goBack and keeps the screen; the second
        // back finishes it.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "/page/app?aid=117&page=2");
        content.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(content.isFinishing());
        content.onBackPressed();
        assertTrue(content.isFinishing());
        // The one-second sleep makes the reported browse time at least 1; pausing sends
        // BrowseAppTime, which must record between 1 and 59 seconds.
        Thread.sleep(1000);
        c.pause();
        TestSupport.waitFor(() -> server.count("BrowseAppTime") == 1);
        assertTrue(server.browseSeconds("117") >= 1 && server.browseSeconds("117") < 60);
    }

    /** Back on the page after leaving it, the paused web view runs again. */
    @Test
    public void pageRunsAgainWhenTheScreenResumes() throws Exception {
        ActivityController<ContentActivity> c = openTip(SearchTest.search(), "天气");
        c.pause();
        // Pausing and resuming the screen must be passed on to its WebView.
        assertTrue(shadowOf(web(c.get())).wasOnPauseCalled());
        c.resume();
        assertTrue(shadowOf(web(c.get())).wasOnResumeCalled());
    }

    @Test
    public void pageMenuAddsSharesAndExits() throws Exception {
        ContentActivity content = openTip(SearchTest.search(), "天气").get();
        PopupWindow popup = menu(content);
        View add = popup.getContentView().findViewById(R.id.btn_add_shortcut);
        // Add shows only while the app is not in My apps, so after adding, a new menu hides it.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals("已添加“天气预报”", ShadowToast.getTextOfLatestToast());
        assertEquals("117", ShortcutManager.loadShortcutList(content).get(0).getAppId());
        assertEquals(View.GONE, menu(content).getContentView().findViewById(R.id.btn_add_shortcut).getVisibility());

        // Share starts a chooser; the wrapped send intent carries the title, the app's image URL,
        // and text made of the summary, a space and the loaded URL.
        menu(content).getContentView().findViewById(R.id.btn_share_content).performClick();
        Intent send = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("天气预报", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(server.getBaseUrl() + "/files/img.png?app=117", send.getStringExtra("cn.sharesdk.onekeyshare.IMAGE_URL"));
        assertEquals("未来七天天气早知道 " + app117 + "dev1&ChannelName=default", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(content).getContentView().findViewById(R.id.btn_exit_content).performClick();
        assertTrue(content.isFinishing());
    }

    /** A launcher shortcut's intent, as ShortcutManager.addShortcut builds it. */
    static Intent launcher(String appId, String title, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(RuntimeEnvironment.getApplication(), ShortcutActivity.class.getName());
        intent.putExtra(ShortcutManager.CODE_APPID, appId);
        intent.putExtra(ShortcutManager.CODE_TITLE, title);
        intent.putExtra(ShortcutManager.CODE_LINK, link);
        return intent;
    }

    @Test
    public void shareOfAnAppWithNoLogo() throws Exception {
        // Opened from a launcher shortcut, the app has only its id, title and link, with no logo
        // or summary.
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class, launcher("117", "天气预报", app117)).setup().get();
        ContentActivity content = TestSupport.next(shortcut, ContentActivity.class);
        WebView web = web(content);
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Finishing the load at a plain page URL makes that page the one that is shared.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.getBaseUrl() + "/page/app?aid=117");

        menu(content).getContentView().findViewById(R.id.btn_share_content).performClick();
        Intent chooser = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without a logo or summary, the share carries the subject and the page URL only, with no
        // image extra.
        assertEquals("天气预报", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(server.getBaseUrl() + "/page/app?aid=117", send.getStringExtra("cn.sharesdk.onekeyshare.URL"));
        assertEquals(server.getBaseUrl() + "/page/app?aid=117", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getStringExtra("cn.sharesdk.onekeyshare.IMAGE_URL"));
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void webPageActionsRunTheAppsActions() throws Exception {
        TopicActivity topic = SearchTest.topic();
        EditText box = (EditText) topic.findViewById(R.id.keywordView);
        box.setText("菜谱");
        // Pressing search on the keyword box is what starts ResultActivity.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultActivity result = TestSupport.next(topic, ResultActivity.class);
        WebView web = (WebView) result.findViewById(R.id.resultView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // After the page finishes, the last two loads are setDefaultLoad with a JSON config, in
        // which the JSON encoder escapes slashes as \/, and then setAddedAppID with the added ids,
        // which is empty before any add.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        List<String> loads = ((DeviceWebView) Shadow.extract(web)).loads;
        String setDefaultLoad = loads.get(loads.size() - 2);
        assertTrue(setDefaultLoad.startsWith("javascript:setDefaultLoad({"));
        assertTrue(setDefaultLoad.contains("\"SearchTipsUrl\":\"" + server.getBaseUrl().replace("/", "\\/") + "\\/api.php"));
        assertTrue(setDefaultLoad.contains("\"DeviceID\":\"dev1\""));
        assertEquals("javascript:setAddedAppID('')", loads.get(loads.size() - 1));

        // The link is encoded twice and the image src once, as a page would send them.
        String link = Uri.encode(Uri.encode(server.getBaseUrl() + "/page/app?aid=118&did="));
        String app = "http://search.example/act?appId=118&title=" + Uri.encode("菜谱大全") + "&link=" + link
                + "&src=" + Uri.encode(server.getBaseUrl() + "/files/img.png?app=118") + "&summary=s&actionType=";
        // getApp adds 118 with its link fully decoded and then tells the page the new added id.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "getApp"));
        List<ShortcutManager.ShortcutBean> mine = ShortcutManager.loadShortcutList(result);
        assertEquals("118", mine.get(0).getAppId());
        assertEquals(server.getBaseUrl() + "/page/app?aid=118&did=", mine.get(0).getClickUrl());
        assertEquals("javascript:setAddedAppID('118')", shadowOf(web).getLastLoadedUrl());

        // openApp starts ContentActivity with a bean that carries the title from the action URL.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "openApp"));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("菜谱大全", ((ShortcutManager.ShortcutBean) open.getSerializableExtra(ContentActivity.ARGS_DATA)).getTitle());

        // delApp removes the app locally and toasts; no login is set here.
        assertTrue(client.shouldOverrideUrlLoading(web, app + "delApp"));
        assertEquals("已删除“菜谱大全”", ShadowToast.getTextOfLatestToast());
        assertTrue(ShortcutManager.loadShortcutList(result).isEmpty());

        String page = server.getBaseUrl() + "/page/topic?tid=1";
        // openTopic starts another ResultActivity; the topic link has no did=, so only the channel
        // is appended.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://search.example/act?actionType=openTopic&title=t&link=" + Uri.encode(page)));
        ResultActivity topicPage = TestSupport.next(result, ResultActivity.class);
        assertEquals(page + "&ChannelName=default", shadowOf((WebView) topicPage.findViewById(R.id.resultView)).getLastLoadedUrl());

        // A plain link loads in the page.
        assertFalse(client.shouldOverrideUrlLoading(web, page));
    }

    @Test
    public void thirdOpenOfAnAddedAppOffersALauncherShortcut() throws Exception {
        SearchActivity search = SearchTest.search();
        ContentActivity content = openTip(search, "天气").get();
        // First open: the app is added through the menu, and back finishes normally.
        menu(content).getContentView().findViewById(R.id.btn_add_shortcut).performClick();
        content.onBackPressed();
        assertTrue(content.isFinishing());
        // The second open is still below the third-open mark, so back shows no dialog.
        openTip(search, "天气").get().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());

        content = openTip(search, "天气").get();
        content.onBackPressed();
        // The third open offers the shortcut instead of finishing.
        assertFalse(content.isFinishing());
        // Confirming finishes the screen and stores choice 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(content.isFinishing());
        assertEquals(1, ShortcutManager.loadOpenHistoryList(content).get(0).getShortcutChoice());
        // The install broadcast is sent asynchronously, so the test waits for it before reading
        // it.
        TestSupport.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("天气预报", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("117", target.getStringExtra(ShortcutManager.CODE_APPID));
        assertEquals(app117, target.getStringExtra(ShortcutManager.CODE_LINK));

        // Removing it hands the launcher the same target intent, flags included.
        ShortcutManager.delShortcut(content, ShortcutManager.loadShortcutList(content).get(0));
        // The second broadcast is the removal; toUri(0) compares action, component, extras and
        // flags as one string.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(target.toUri(0), ((Intent) uninstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));
    }

    /** A WebView that keeps every URL it is handed and, like a device's, refuses other threads. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * Every URL in call order, javascript: ones included, while getLastLoadedUrl keeps only
         * the last one.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Throwing here rather than posting makes a WebView call from a worker thread fail the
            // test at the call site.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView called on " + Thread.currentThread().getName());
            }
            loads.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void launcherShortcutOpensTheAppOrTheBrowser() throws Exception {
        // Started from the launcher: no splash ran, so the page waits for DefaultLoad.
        ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class, launcher("117", "天气预报", app117)).setup().get();
        // ShortcutActivity only forwards the launch, so it finishes itself after starting
        // ContentActivity.
        assertTrue(shortcut.isFinishing());
        ContentActivity content = TestSupport.next(shortcut, ContentActivity.class);
        WebView web = web(content);
        // The first load comes only after setup returns, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(app117 + "dev1&ChannelName=default", shadowOf(web).getLastLoadedUrl());
        // An open from a shortcut is recorded in the open history like any other open.
        assertEquals("117", ShortcutManager.loadOpenHistoryList(content).get(0).getAppId());

        String link = server.getBaseUrl() + "/page/news?id=5001";
        // With no app id the shortcut is a plain link, handed on as ACTION_VIEW with the link as
        // its data.
        shortcut = Robolectric.buildActivity(ShortcutActivity.class, launcher(null, "news", link)).setup().get();
        Intent browser = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }
}
