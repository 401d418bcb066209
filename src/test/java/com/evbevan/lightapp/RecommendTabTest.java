/*
 * Robolectric tests of the Recommend tab: the four pages come from the plug-in jar through
 * JarController, the tab strip marks the current page, and the lists page, refresh and open apps
 * in ContentActivity. Topic and all-categories screens, the JsonParse handling of replies with
 * missing app data and a jar copy with no source are also covered. tabs() stores the HomeActivity
 * in the home field for later helpers; rows() strips header and footer wrapping, so positions
 * count app rows only.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.plug.JarController;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.model.RecommendTopics;
import com.evbevan.lightapp.plug.packInjar.model.TopicApp;
import com.evbevan.lightapp.plug.packInjar.view.ClassifyActivity;
import com.evbevan.lightapp.plug.packInjar.view.Page1Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page2Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page3Fragment;
import com.evbevan.lightapp.plug.packInjar.view.Page4Fragment;
import com.evbevan.lightapp.plug.packInjar.view.RecommendClassView;
import com.evbevan.lightapp.plug.packInjar.view.TopicActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.RecommandPagerAdapter;
import com.evbevan.lightapp.view.home.RecommendationFragment;
import com.evbevan.lightapp.view.home.TabViewPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

import backend.BackendServer;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Recommend tab: the four plug-in pages, topics and the category lists. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

    private BackendServer server;
    /**
     * Set by tabs() or by a test directly, then used to start and check the next activities.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    private TabViewPagerFragment tabs() throws Exception {
        home = TestSupport.home();
        home.findViewById(R.id.radio_recommend).performClick();
        // The 100 ms run lets the tab's fragment transaction finish before the fragment is asked
        // for its pager.
        TestSupport.runFor(100);
        return ((RecommendationFragment) RecommendationFragment.getInstance()).getViewPagerFragment();
    }

    private static ViewPager pager(TabViewPagerFragment tabs) {
        return (ViewPager) tabs.getView().findViewById(R.id.viewPager);
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.list_view);
    }

    /** The app's own row adapter behind a list (header and footer views unwrapped). */
    private static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static Button button(ListView list, int position) {
        // The add/open button carries the numeric id 4.
        return (Button) rows(list).getView(position, null, list).findViewById(4);
    }

    private Fragment page(TabViewPagerFragment tabs, final int i) throws Exception {
        pager(tabs).setCurrentItem(i);
        final Fragment page = ((RecommandPagerAdapter) pager(tabs).getAdapter()).getItem(i);
        // The page's view is made when the pager shows it, and its rows arrive later, so the test
        // waits for both.
        TestSupport.waitFor(() -> page.getView() != null && rows(list(page)).getCount() > 0);
        return page;
    }

    /** A tap on the row opens the app in ContentActivity. */
    private static void opensApp(Activity from, ListView list, int position, ShortcutBean app) throws Exception {
        rows(list).getView(position, null, list).performClick();
        ContentActivity content = TestSupport.next(from, ContentActivity.class);
        assertEquals(ContentActivity.ACTION_APP, content.getIntent().getAction());
        String url = shadowOf((WebView) content.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only a prefix is checked: the loaded URL may extend the app's ClickUrl.
        assertTrue(url, url.startsWith(app.getClickUrl()));
    }

    @Test
    public void fourPlugInPagesFromTheJarAndTheTabMarker() throws Exception {
        TabViewPagerFragment tabs = tabs();
        int green = home.getResources().getColor(R.color.green);
        int grey = home.getResources().getColor(R.color.text_new_version);
        // The current tab's text is green and the others grey.
        assertEquals(green, tabs.getTabView(0).getCurrentTextColor());
        assertEquals(grey, tabs.getTabView(1).getCurrentTextColor());

        RecommandPagerAdapter adapter = (RecommandPagerAdapter) pager(tabs).getAdapter();
        Class<?>[] pages = {Page1Fragment.class, Page2Fragment.class, Page3Fragment.class, Page4Fragment.class};
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
        // The pages came through JarController from the jar it copied out of the classpath.
        assertEquals(1, JarController.getInstance(home).getVersion());
        // The jar copied out of the classpath into the private "jar" directory as dynamic.jar must
        // hold the plug-in class.
        File jar = new File(home.getDir("jar", Context.MODE_PRIVATE), "dynamic.jar");
        try (ZipFile zip = new ZipFile(jar)) {
            assertNotNull(zip.getEntry("com/evbevan/lightapp/plug/packInjar/PlugInJar.class"));
        }

        // Swipe to the next page, then tap the last tab.
        ViewPager pager = pager(tabs);
        pager.beginFakeDrag();
        // Dragging 60% of the width to the left passes the page threshold, so the pager settles on
        // item 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        TestSupport.runFor(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(green, tabs.getTabView(1).getCurrentTextColor());
        assertEquals(grey, tabs.getTabView(0).getCurrentTextColor());

        tabs.getTabView(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(green, tabs.getTabView(3).getCurrentTextColor());
        assertEquals(grey, tabs.getTabView(1).getCurrentTextColor());
        // Tapping a tab starts an animation on the tab line marker.
        assertNotNull(tabs.getView().findViewById(R.id.tab_line).getAnimation());
    }

    @Test
    public void featuredPageBannerNewAppsAndMore() throws Exception {
        TabViewPagerFragment tabs = tabs();
        Fragment page1 = page(tabs, 0);
        ListView list = list(page1);
        final ViewPager banner = (ViewPager) page1.getView().findViewById(1);
        TestSupport.waitFor(() -> banner.getAdapter() != null);
        assertEquals(4, banner.getAdapter().getCount());
        // The featured page has 12 rows and a 4-page banner.
        assertEquals(12, rows(list).getCount());
        ShortcutBean first = (ShortcutBean) rows(list).getItem(0);
        assertEquals("天气预报", first.getTitle());
        assertEquals("添加", button(list, 0).getText().toString());
        opensApp(home, list, 0, first);

        // "更多 >" in the section header opens the all-categories list.
        View more = TestSupport.find(list, "更多 >");
        // The 300 ms run lets the list lay out before the header link is clicked.
        TestSupport.runFor(300);
        more.performClick();
        ClassifyActivity classify = TestSupport.next(home, ClassifyActivity.class);
        assertEquals("全部分类", ((TextView) classify.findViewById(R.id.centerView)).getText().toString());
    }

    @Test
    public void topicFromTheBannerShowsItsApps() throws Exception {
        Fragment page1 = page(tabs(), 0);
        final ViewPager banner = (ViewPager) page1.getView().findViewById(1);
        TestSupport.waitFor(() -> banner.getAdapter() != null);
        banner.setCurrentItem(0); // the first topic, whatever auto-play showed meanwhile
        TestSupport.tap(banner);
        TopicActivity topic = TestSupport.next(home, TopicActivity.class);
        assertEquals("出行必备", ((TextView) topic.findViewById(R.id.centerView)).getText().toString());
        // The topic list is the first child of resultView; its header row holds the topic summary
        // fields.
        final ListView list = (ListView) ((android.view.ViewGroup) topic.findViewById(R.id.resultView)).getChildAt(0);
        TestSupport.waitFor(() -> rows(list).getCount() == 4);
        String header = TestSupport.text(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list));
        assertEquals("|出门前装好这几款|2015-09-08|天气、地图和公交，出门在外少走弯路。|", header);
        assertEquals("天气预报", ((ShortcutBean) rows(list).getItem(0)).getTitle());
        assertEquals("添加", button(list, 3).getText().toString());
        opensApp(topic, list, 3, (ShortcutBean) rows(list).getItem(3));
    }

    @Test
    public void famousHotAndNewestPagesLoadMoreAndRefresh() throws Exception {
        TabViewPagerFragment tabs = tabs();
        // Per page, the entry counts after each scroll: each load-more adds rows, and the third
        // page pages twice.
        int[][] counts = {{11, 15}, {11, 13}, {11, 21, 25}};
        // The famous and hot pages ask RecommendApp; the newest page asks ClassifyApp.
        String[] endpoint = {"RecommendApp", "RecommendApp", "ClassifyApp"};
        for (int p = 0; p < 3; p++) {
            final Fragment page = page(tabs, p + 1);
            final ListView list = list(page);
            TestSupport.waitFor(() -> rows(list).getCount() == 11);
            assertEquals("添加", button(list, 0).getText().toString());
            opensApp(home, list, 0, (ShortcutBean) rows(list).getItem(0));
            for (int i = 1; i < counts[p].length; i++) {
                final int n = counts[p][i];
                TestSupport.scrollToEnd(list, (AbsListView.OnScrollListener) page);
                TestSupport.waitFor(() -> rows(list).getCount() == n);
            }
            // The pull must ask its endpoint exactly once more and return the list to its first 11
            // rows.
            int asked = server.count(endpoint[p]);
            TestSupport.pull(page.getView().findViewById(R.id.ptr_frame));
            TestSupport.waitFor(() -> rows(list).getCount() == 11);
            assertEquals(asked + 1, server.count(endpoint[p]));
        }
    }

    @Test
    public void appsOfAllCategoriesPageToTheirEnd() throws Exception {
        Fragment page1 = page(tabs(), 0);
        TestSupport.runFor(300);
        TestSupport.find(list(page1), "更多 >").performClick();
        ClassifyActivity classify = TestSupport.next(home, ClassifyActivity.class);
        final ListView all = (ListView) ((android.view.ViewGroup) classify.findViewById(R.id.resultView)).getChildAt(0);
        // A next page that fails (server down) is asked for again by the next scroll.
        TestSupport.waitFor(() -> rows(all).getCount() == 11);
        int port = server.getPort();
        server.stop();
        // With the server down, this next-page request fails and the list stays at 11.
        TestSupport.scrollToEnd(all, classify);
        TestSupport.runFor(500);
        server = BackendServer.start(port);
        // n 11 only checks the list kept its rows; each later scroll then loads a page, so a
        // failed request does not stop paging.
        for (final int n : new int[] {11, 21, 25}) {
            if (n > 11) {
                TestSupport.scrollToEnd(all, classify);
            }
            TestSupport.waitFor(() -> rows(all).getCount() == n);
        }
        // All categories, newest first.
        assertEquals("笑话段子", ((ShortcutBean) rows(all).getItem(0)).getTitle());
        // Position 23 is on the final page, and its button still reads add.
        assertEquals("添加", button(all, 23).getText().toString());
        opensApp(classify, all, 23, (ShortcutBean) rows(all).getItem(23));
    }

    @Test
    public void repliesWithoutTheirAppsOrWithABadTypeGiveEmptyLists() throws Exception {
        home = TestSupport.home();
        // This banner's Type is an empty string.
        String banner = "{\"TopicID\":\"0\",\"ClickUrl\":\"u\",\"AppID\":\"1\",\"Title\":\"t\",\"LogoUrl\":\"l\",\"ImgUrl\":\"i\",\"Type\":\"\",\"Summary\":\"s\"}";
        RecommendTopics topics = (RecommendTopics) JsonParse.parserRecommendTopics(home,
                "{\"Info\":\"ok\",\"Status\":2001,\"Data\":{\"bannerData\":[" + banner + "],\"advertiseData\":\"\"}}").getData();
        // The banner with the bad type is dropped rather than parsed.
        assertEquals(0, topics.getBannerData().size());
        TopicApp topic = (TopicApp) JsonParse.parserRecommendTopicApp(home,
                "{\"Info\":\"ok\",\"Status\":2001,\"Data\":{\"TopicImgUrl\":\"\",\"TopicDetail\":\"\",\"TopicPublicTime\":\"\",\"TopicSummary\":\"\",\"AppData\":\"\"}}").getData();
        // AppData given as an empty string yields an empty app list.
        assertEquals(0, topic.getAppData().size());
        // A tap on the empty banner opens nothing.
        RecommendClassView view = new RecommendClassView(home, 100, 50);
        view.setImageLoader(ImageLoader.getInstance());
        view.loadRecommendData(topics.getBannerData());
        // A tap on the empty banner's pager must start no activity.
        TestSupport.tap(view.findViewById(1));
        view.stopPlay();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Loaded again once its play thread has ended: it plays again instead of throwing.
        TestSupport.runFor(1500);
        view.loadRecommendData(topics.getBannerData());
        view.stopPlay();
    }

    @Test
    public void aFailedJarCopyLeavesNoJarToLoadLater() throws Exception {
        home = TestSupport.home();
        File dir = home.getDir("jar", Context.MODE_PRIVATE);
        // write2SDFromInput is private, so it is called by reflection.
        Method copy = JarController.class.getDeclaredMethod("write2SDFromInput", String.class, String.class, InputStream.class);
        copy.setAccessible(true);
        // The resource missing: no stream to copy from.
        copy.invoke(JarController.getInstance(home), dir + File.separator, "missing.jar", null);
        assertFalse(new File(dir, "missing.jar").exists());
    }

    @Test
    public void refreshAfterAFailedFirstLoadLoadsThePagedLists() throws Exception {
        final SplashActivity splash = TestSupport.splash();
        int port = server.getPort();
        server.stop();
        home = TestSupport.next(splash, HomeActivity.class);
        home.findViewById(R.id.radio_recommend).performClick();
        TabViewPagerFragment tabs = ((RecommendationFragment) RecommendationFragment.getInstance()).getViewPagerFragment();
        RecommandPagerAdapter adapter = (RecommandPagerAdapter) pager(tabs).getAdapter();
        View[] screens = new View[3];
        // Each of the three paged lists must show its own no-network view after the failed first
        // load.
        for (int i = 1; i <= 3; i++) {
            pager(tabs).setCurrentItem(i);
            final Fragment page = adapter.getItem(i);
            TestSupport.waitFor(() -> page.getView() != null
                    && page.getView().findViewById(R.id.noNetworkView).getVisibility() == View.VISIBLE);
            screens[i - 1] = page.getView();
        }

        server = BackendServer.start(port);
        for (final View screen : screens) {
            screen.findViewById(R.id.btnRefresh).performClick();
            // After refresh each list holds its first 11 rows and hides the no-network view.
            TestSupport.waitFor(() -> rows((ListView) screen.findViewById(R.id.list_view)).getCount() == 11);
            assertEquals(View.GONE, screen.findViewById(R.id.noNetworkView).getVisibility());
        }
    }
}
