/*
 * Robolectric tests of the news index: the headline list behind HeadLineAdapter, the banner
 * ViewPager with id 1, paging to the last page, pull-to-refresh, the no-network view and opening
 * articles in ContentActivity. Each test starts its own BackendServer and resets TestSupport
 * afterwards. Assertions read the adapter directly and the per-endpoint request counts the server
 * keeps.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.controller.home.HeadLineAdapter;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.RecommendView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.IndexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import java.lang.reflect.Field;
import java.util.Collections;

import backend.BackendServer;

/** News tab: the headline feed and banner from the replacement, paging, refresh, articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Reassigned when a test restarts the server on the same port.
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

    @Test
    public void newsFeedPagesToTheEndAndPullReloads() throws Exception {
        TestSupport.home();
        final IndexFragment index = (IndexFragment) IndexFragment.getInstance();
        final ListView list = (ListView) index.getView().findViewById(R.id.list_view);
        // The list's adapter is a HeaderViewListAdapter; the wrapped HeadLineAdapter is indexed by
        // feed position without the header offset.
        final HeadLineAdapter adapter = (HeadLineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The banner pager is found by the numeric id 1.
        final ViewPager banner = (ViewPager) index.getView().findViewById(1);
        // The feed and the banner load separately, so the test waits for both: 11 adapter entries
        // and a banner adapter.
        TestSupport.waitFor(() -> adapter.getCount() == 11 && banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // The three row types: text beside one image, a row of three images, one big image.
        assertEquals("秋季第一场降温即将到来|天气预报|", TestSupport.text(adapter.getView(0, null, list)));
        LinearLayout images = (LinearLayout) ((ViewGroup) adapter.getView(1, null, list)).getChildAt(1);
        assertEquals(3, images.getChildCount());
        assertEquals("城市新开通三条公交线路|公交查询|", TestSupport.text(adapter.getView(2, null, list)));
        ShortcutBean other = new ShortcutBean(); // a type without a layout of its own
        other.setType(4);
        other.setImgUrl("");
        // A row of an unhandled type renders with no text.
        assertEquals("", TestSupport.text(new HeadLineAdapter(index.getActivity(), Arrays.asList(other)).getView(0, null, list)));
        // Entry 10 has no item: it is the position after the last article of the first page.
        assertNull(adapter.getItem(10));

        TestSupport.scrollToEnd(list, index);
        // Scrolling to the end asks NewsList once more, and the count grows from 11 to 14.
        TestSupport.waitFor(() -> adapter.getCount() == 14);
        assertEquals(2, server.count("NewsList"));
        // The last article of the final page is drawn as its row; the footer comes after it.
        assertEquals("每日一笑：办公室趣事|笑话段子|", TestSupport.text(adapter.getView(12, null, list)));
        assertTrue(adapter.getView(13, null, list) instanceof FooterView);
        // NextPage was false: no further page is asked for.
        TestSupport.scrollToEnd(list, index);
        // The wait gives any extra request time to arrive before the count is checked.
        TestSupport.runFor(500);
        assertEquals(2, server.count("NewsList"));

        TestSupport.pull(index.getView().findViewById(R.id.ptr_frame));
        // The pull starts again from page one: a third NewsList, the count back at 11, the banner
        // asked again and the first headline unchanged.
        TestSupport.waitFor(() -> server.count("NewsList") == 3 && adapter.getCount() == 11);
        TestSupport.waitFor(() -> server.count("NewsRecommend") == 2);
        assertEquals("秋季第一场降温即将到来", adapter.getItem(0).getTitle());
    }

    /** A new home screen (here a turned screen) starts the feed again from its first page. */
    @Test
    public void newsFeedStartsOnPageOneAfterRecreate() throws Exception {
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(TestSupport.splash()).getNextStartedActivity()).setup();
        IndexFragment index = (IndexFragment) IndexFragment.getInstance();
        ListView list = (ListView) index.getView().findViewById(R.id.list_view);
        // Unwrapped, the count includes the header row, so 12 here is the 11 feed entries; item 1
        // below is the first headline.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        TestSupport.scrollToEnd(list, index);
        // The second page is fetched before the recreate, so a feed that kept its page would show
        // a later page.
        TestSupport.waitFor(() -> server.count("NewsList") == 2);
        TestSupport.runFor(200);
        // recreate builds a new fragment, so getInstance and the list are looked up again.
        started.recreate();
        final ListView fresh = (ListView) IndexFragment.getInstance().getView().findViewById(R.id.list_view);
        TestSupport.waitFor(() -> fresh.getAdapter().getCount() > 1);
        assertEquals("秋季第一场降温即将到来", ((ShortcutBean) fresh.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void serverDownShowsNoNetworkAndRefreshLoads() throws Exception {
        final SplashActivity splash = TestSupport.splash();
        int port = server.getPort();
        // The server stops after splash but before HomeActivity starts, so the first feed request
        // fails.
        server.stop();
        TestSupport.next(splash, HomeActivity.class);
        final View index = IndexFragment.getInstance().getView();
        final View noNetwork = index.findViewById(R.id.noNetworkView);
        TestSupport.waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
        // The list container is hidden while the no-network view shows, and refresh shows it
        // again.
        assertEquals(View.GONE, index.findViewById(R.id.ptr_frame).getVisibility());

        server = BackendServer.start(port);
        noNetwork.findViewById(R.id.btnRefresh).performClick();
        final ListView list = (ListView) index.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.ptr_frame).getVisibility());
    }

    @Test
    public void headlineAndBannerOpenTheArticle() throws Exception {
        HomeActivity home = TestSupport.home();
        final View index = IndexFragment.getInstance().getView();
        final ListView list = (ListView) index.findViewById(R.id.list_view);
        final ViewPager banner = (ViewPager) index.findViewById(1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1 && banner.getAdapter() != null);

        ShortcutBean news = (ShortcutBean) list.getAdapter().getItem(4);
        // The row view built by getView handles the click itself, without the list's item click.
        list.getAdapter().getView(4, null, list).performClick();
        ContentActivity article = TestSupport.next(home, ContentActivity.class);
        assertEquals(ContentActivity.ACTION_NEW, article.getIntent().getAction());
        WebView web = (WebView) article.findViewById(R.id.web_view);
        // The article page loads the item's ClickUrl.
        assertEquals(news.getClickUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("科技日报", ((TextView) article.findViewById(R.id.centerView)).getText().toString());
        // The server counts a view for 5004 once the article opens.
        TestSupport.waitFor(() -> server.newsViews("5004") == 1);

        // The banner opens the article of the page shown.
        banner.setCurrentItem(1);
        // The banner was set to page 1, so the tap opens article 5003.
        TestSupport.tap(banner);
        ContentActivity fromBanner = TestSupport.next(home, ContentActivity.class);
        assertEquals(server.getBaseUrl() + "/page/news?id=5003", shadowOf((WebView) fromBanner.findViewById(R.id.web_view)).getLastLoadedUrl());
        TestSupport.waitFor(() -> server.newsViews("5003") == 1);

        // Stopped, then loaded with a shorter list while the last page shows: it plays again and
        // a tap opens the one banner left.
        RecommendView view = (RecommendView) TestSupport.find(index, RecommendView.class);
        banner.setCurrentItem(2);
        view.stopPlay();
        // After stopPlay, 1500 ms lets the auto-play thread end.
        TestSupport.runFor(1500);
        ShortcutBean one = new ShortcutBean(server.getBaseUrl() + "/page/news?id=5001");
        one.setTitle("one");
        // Loading a one-item list while page 2 shows must restart auto_play_thread, read here by
        // reflection.
        view.loadRecommendData(Collections.singletonList(one));
        Field play = RecommendView.class.getDeclaredField("auto_play_thread");
        play.setAccessible(true);
        assertTrue(((Thread) play.get(view)).isAlive());
        TestSupport.tap(banner);
        ShortcutBean opened = (ShortcutBean) TestSupport.next(home, ContentActivity.class).getIntent().getSerializableExtra(ContentActivity.ARGS_DATA);
        // The tap opens the single remaining banner item, not a stale page-2 item.
        assertEquals(one.getClickUrl(), opened.getClickUrl());
    }
}
