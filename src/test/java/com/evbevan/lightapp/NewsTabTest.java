package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.controller.home.HeadLineAdapter;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.IndexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Issue 4, news tab: the headline feed and banner from the replacement, paging, refresh, articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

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

    static HomeActivity home() throws Exception {
        PreferenceManager.setProfilePref("false", "preference_first_open_key", RuntimeEnvironment.getApplication());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return TestSupport.next(splash, HomeActivity.class);
    }

    /** Scrolls the list to its last row and lets it come to rest, as the user does. */
    static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) throws Exception {
        list.setSelection(list.getCount() - 1);
        TestSupport.runFor(100);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the frame down: the app's own PtrHandler starts the refresh. */
    static void pull(View frame) throws Exception {
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        ((PtrHandler) f.get(frame)).onRefreshBegin((PtrFrameLayout) frame);
        TestSupport.runFor(1900);
    }

    static String text(View v) {
        if (v instanceof TextView) {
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

    /** The view showing this text. */
    static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void newsFeedPagesToTheEndAndPullReloads() throws Exception {
        home();
        final IndexFragment index = (IndexFragment) IndexFragment.getInstance();
        final ListView list = (ListView) index.getView().findViewById(R.id.list_view);
        final HeadLineAdapter adapter = (HeadLineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final ViewPager banner = (ViewPager) index.getView().findViewById(1);
        TestSupport.waitFor(() -> adapter.getCount() == 11 && banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // The three row types: text beside one image, a row of three images, one big image.
        assertEquals("秋季第一场降温即将到来|天气预报|", text(adapter.getView(0, null, list)));
        LinearLayout images = (LinearLayout) ((ViewGroup) adapter.getView(1, null, list)).getChildAt(1);
        assertEquals(3, images.getChildCount());
        assertEquals("城市新开通三条公交线路|公交查询|", text(adapter.getView(2, null, list)));
        assertNull(adapter.getItem(10));

        scrollToEnd(list, index);
        TestSupport.waitFor(() -> adapter.getCount() == 14);
        assertEquals(2, server.count("NewsList"));
        // The last article of the final page is drawn as its row; the footer comes after it.
        assertEquals("每日一笑：办公室趣事|笑话段子|", text(adapter.getView(12, null, list)));
        assertTrue(adapter.getView(13, null, list) instanceof FooterView);
        // NextPage was false: no further page is asked for.
        scrollToEnd(list, index);
        TestSupport.runFor(500);
        assertEquals(2, server.count("NewsList"));

        pull(index.getView().findViewById(R.id.ptr_frame));
        TestSupport.waitFor(() -> server.count("NewsList") == 3 && adapter.getCount() == 11);
        TestSupport.waitFor(() -> server.count("NewsRecommend") == 2);
        assertEquals("秋季第一场降温即将到来", adapter.getItem(0).getTitle());
    }

    @Test
    public void serverDownShowsNoNetworkAndRefreshLoads() throws Exception {
        PreferenceManager.setProfilePref("false", "preference_first_open_key", RuntimeEnvironment.getApplication());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        int port = server.getPort();
        server.stop();
        TestSupport.next(splash, HomeActivity.class);
        final View index = IndexFragment.getInstance().getView();
        final View noNetwork = index.findViewById(R.id.noNetworkView);
        TestSupport.waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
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
        HomeActivity home = home();
        final View index = IndexFragment.getInstance().getView();
        final ListView list = (ListView) index.findViewById(R.id.list_view);
        final ViewPager banner = (ViewPager) index.findViewById(1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1 && banner.getAdapter() != null);

        ShortcutBean news = (ShortcutBean) list.getAdapter().getItem(4);
        list.getAdapter().getView(4, null, list).performClick();
        ContentActivity article = TestSupport.next(home, ContentActivity.class);
        assertEquals(ContentActivity.ACTION_NEW, article.getIntent().getAction());
        assertEquals(server.getBaseUrl() + "/page/news?id=5004", news.getClickUrl());
        WebView web = (WebView) article.findViewById(R.id.web_view);
        assertEquals(news.getClickUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals("科技日报", ((TextView) article.findViewById(R.id.centerView)).getText().toString());
        TestSupport.waitFor(() -> server.newsViews("5004") == 1);

        // The banner opens the article of the page shown.
        banner.setCurrentItem(1);
        tap(banner);
        ContentActivity fromBanner = TestSupport.next(home, ContentActivity.class);
        assertEquals(server.getBaseUrl() + "/page/news?id=5003", shadowOf((WebView) fromBanner.findViewById(R.id.web_view)).getLastLoadedUrl());
        TestSupport.waitFor(() -> server.newsViews("5003") == 1);
    }
}
