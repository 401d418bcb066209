/*
 * Robolectric tests of the search flows against a local BackendServer: the search screen reached
 * from the discovery tab, the search overlay on the topic and results screens, and the classify
 * screen's search. setUp starts a fresh server and sets ANDROID_ID to "dev1", which is why the
 * asserted URLs carry did=dev1; tearDown stops the server and clears static state. The static
 * helpers build on one another: home launches through the splash and picks a tab, and search and
 * topic start from home. Each following screen is built from the intent the previous activity
 * started, because Robolectric records started activities and does not launch them. Replies come
 * on worker threads, so every check on loaded data first polls the main looper with waitFor.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.TipsAdapter;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.plug.packInjar.view.ChildViewPager;
import com.evbevan.lightapp.plug.packInjar.view.ClassifyActivity;
import com.evbevan.lightapp.plug.packInjar.view.RecommendClassView;
import com.evbevan.lightapp.plug.packInjar.view.TopicActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.ResultActivity;
import com.evbevan.lightapp.view.home.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The search screen, the search overlay and the results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * One server per test, started in setUp and stopped in tearDown; tests use it to count
     * requests by endpoint name and to build expected URLs from its base.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // startServer also points the lightapp.api property at this server, so it must run before
        // any activity is built.
        server = TestSupport.startServer();
        // The did value in the URLs asserted below comes from this id, as the expected strings
        // with did=dev1 show.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before reset, which also clears the lightapp.api property.
        server.stop();
        TestSupport.reset();
    }

    /** Splash, then the home screen on the given tab. */
    static HomeActivity home(int tab) throws Exception {
        // The tab index is the child position in the radio group: 0 news, 1 recommend, 2
        // discovery, 3 mark, per the fragment names StartUpTest checks.
        HomeActivity home = TestSupport.home();
        ((CompoundButton) ((RadioGroup) home.findViewById(R.id.schedule_radiogroup)).getChildAt(tab)).performClick();
        // Lets the tab's fragment transaction and its first posts run before the caller looks up
        // views.
        TestSupport.runFor(100);
        return home;
    }

    /** Discovery tab's search box, then SearchActivity. */
    static SearchActivity search() throws Exception {
        HomeActivity home = home(2);
        home.findViewById(R.id.img_search).performClick();
        // Fails unless the click started exactly SearchActivity.
        return TestSupport.next(home, SearchActivity.class);
    }

    /** Recommend tab, a tap on the first banner (a topic), then TopicActivity. */
    static TopicActivity topic() throws Exception {
        HomeActivity home = home(1);
        // A Callable rather than a view, because the banner is searched for again on every poll:
        // the recommend view and its pager may appear only after the reply arrives.
        Callable<View> banner = () -> TestSupport.find(TestSupport.find(home.getWindow().getDecorView(), RecommendClassView.class), ChildViewPager.class);
        // Waits for a pager with at least one page, so that the tap below lands on a real banner.
        TestSupport.waitFor(() -> banner.call() != null && ((ChildViewPager) banner.call()).getAdapter() != null
                && ((ChildViewPager) banner.call()).getAdapter().getCount() > 0);
        // A touch tap rather than performClick, because the banner page reacts to touch events.
        TestSupport.tap(banner.call());
        return TestSupport.next(home, TopicActivity.class);
    }

    /** Opens the screen's search overlay and types the keyword; returns the tips list once shown. */
    static ListView typeInOverlay(Activity screen, String keyword) throws Exception {
        // rightView opens the overlay; the assert checks that it showed before anything is typed
        // into it.
        screen.findViewById(R.id.rightView).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchView).getVisibility());
        ((EditText) screen.findViewById(R.id.keywordView)).setText(keyword);
        ListView tips = (ListView) screen.findViewById(R.id.hintListView);
        // The tips list becomes visible only once the tips reply for the keyword has been bound.
        TestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        return tips;
    }

    static String loaded(WebView web) {
        // The last URL passed to the WebView's load call, as recorded by its shadow, or null if
        // nothing was loaded.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void searchScreenHotWordsTipsAndMessages() throws Exception {
        SearchActivity search = search();
        GridView hot = (GridView) search.findViewById(R.id.hot_world_view);
        TestSupport.waitFor(() -> hot.getAdapter() != null);
        // The first hot word comes from the server's hot-word reply.
        assertEquals("天气", hot.getAdapter().getItem(0));
        EditText box = (EditText) search.findViewById(R.id.et_search);
        ListView tips = (ListView) search.findViewById(R.id.hintListView);

        // Searching with an empty box only shows the prompt toast; it opens no screen.
        search.findViewById(R.id.img_search).performClick();
        assertEquals("请输入你感兴趣的话题或应用", ShadowToast.getTextOfLatestToast());
        // Tapping the hot word at position 1 copies it into the box and hides the grid; it also
        // sends one SearchTips request.
        hot.performItemClick(null, 1, 1);
        assertEquals("消除", box.getText().toString());
        assertEquals(View.GONE, hot.getVisibility());
        TestSupport.waitFor(() -> server.count("SearchTips") == 1);
        // Waits for exactly one SearchTips request, then lets its reply settle before the box is
        // changed again.
        TestSupport.runFor(300);

        box.setText("天气");
        TestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE && tips.getAdapter().getCount() == 2
                && "天气预报".equals(((TipsData) tips.getAdapter().getItem(0)).getTitle()));
        // Picking the first tip opens ContentActivity; finishing it returns here with the box
        // emptied and the tips hidden.
        tips.performItemClick(null, 0, 0);
        TestSupport.next(search, ContentActivity.class).finish();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, tips.getVisibility());

        // The opened app now comes back marked as history.
        box.setText("天气");
        TestSupport.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        // The app opened a moment ago now comes first as TYPE_HISTORY, ahead of the cloud tip.
        assertEquals(TipsAdapter.TYPE_HISTORY, ((TipsData) tips.getAdapter().getItem(0)).getType());
        assertEquals(TipsAdapter.TYPE_CLOUD, ((TipsData) tips.getAdapter().getItem(1)).getType());

        box.setText("zzz");
        // A keyword with no match shows the not-found toast while typing, before any search
        // action.
        TestSupport.waitFor(() -> "没有搜索到你输入的内容".equals(ShadowToast.getTextOfLatestToast()));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action on that keyword then shows a different toast.
        assertEquals("没有你搜索的内容，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** A hot-word reply with an empty list ({"Data":[]}, as the tips service answers no key) gives an empty grid. */
    @Test
    public void emptyHotWordListGivesAnEmptyGrid() throws Exception {
        HomeActivity home = home(2);
        // Done before the search screen opens, because the hot words are fetched when it starts.
        lightApp.defaultLoad.setSearchHotWorldUrl(lightApp.defaultLoad.getSearchTipsUrl());
        home.findViewById(R.id.img_search).performClick();
        GridView hot = (GridView) TestSupport.next(home, SearchActivity.class).findViewById(R.id.hot_world_view);
        TestSupport.waitFor(() -> hot.getAdapter() != null);
        // The grid still gets an adapter; it just has no items.
        assertEquals(0, hot.getAdapter().getCount());
    }

    /** The search screen's back and search buttons show a word on their face, not a bare square. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconOnlyButtonsShowAWord() throws Exception {
        // Native graphics mode is needed here so that drawing produces real pixels to compare.
        SearchActivity search = search();
        for (int id : new int[] {R.id.search_back, R.id.img_search}) {
            Drawable face = ((ImageView) search.findViewById(id)).getDrawable();
            // Each button's drawable is drawn at its intrinsic size into an ARGB bitmap.
            Bitmap drawn = Bitmap.createBitmap(face.getIntrinsicWidth(), face.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            face.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            face.draw(new Canvas(drawn));
            // Collects every distinct pixel colour; a blank square gives one colour, and anything
            // drawn on it gives at least two.
            Set<Integer> colours = new HashSet<>();
            for (int x = 0; x < drawn.getWidth(); x++) {
                for (int y = 0; y < drawn.getHeight(); y++) {
                    colours.add(drawn.getPixel(x, y));
                }
            }
            assertTrue(colours.size() > 1);
        }
    }

    @Test
    public void topicSearchOverlayTipsAndResults() throws Exception {
        TopicActivity topic = topic();
        EditText box = (EditText) topic.findViewById(R.id.keywordView);
        Spanned hint = (Spanned) box.getHint();
        // The hint must be a Spanned with exactly one colour span, a grey of 0xFF999999.
        ForegroundColorSpan[] colour = hint.getSpans(0, hint.length(), ForegroundColorSpan.class);
        assertEquals(1, colour.length);
        assertEquals(0xFF999999, colour[0].getForegroundColor());

        ListView tips = typeInOverlay(topic, "天气");
        assertEquals(2, tips.getAdapter().getCount());
        // The tip's text keeps the hl markup around the matched keyword.
        assertEquals("<hl>天气</hl>预报", ((TipsData) tips.getAdapter().getItem(0)).getText());
        tips.performItemClick(null, 0, 0);
        ContentActivity content = TestSupport.next(topic, ContentActivity.class);
        // The page URL joins the server base, the app id 117 of the first tip and did=dev1; only
        // the prefix is checked.
        assertTrue(loaded((WebView) content.findViewById(R.id.web_view)).startsWith(server.getBaseUrl() + "/page/app?aid=117&did=dev1"));

        // A tip with no page of its own shows the results page in the overlay.
        ((TipsData) tips.getAdapter().getItem(1)).setClickUrl("");
        // With its click URL emptied, tip 1 loads the results page inside the overlay's
        // resultView, keyed by the tip's own title and carrying did.
        tips.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.resultFrame).getVisibility());
        assertEquals("http://search.example/search.html?key=天气日历&did=dev1&ChannelName=default",
                loaded((WebView) topic.findViewById(R.id.searchView).findViewById(R.id.resultView)));

        // The search action on the typed keyword opens ResultActivity instead, and that URL has no
        // did parameter.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultActivity result = TestSupport.next(topic, ResultActivity.class);
        assertEquals("http://search.example/search.html?key=天气&ChannelName=default",
                loaded((WebView) result.findViewById(R.id.resultView)));
    }

    @Test
    public void classifySearchOpensResultsWhoseSearchWorks() throws Exception {
        HomeActivity home = home(1);
        // The "more" label is looked up by its visible text; it exists only after the recommend
        // data is shown.
        Callable<View> more = () -> TestSupport.find(home.getWindow().getDecorView(), "更多 >");
        TestSupport.waitFor(() -> more.call() != null);
        // Gives the screen time to settle after the label appears, before it is clicked.
        TestSupport.runFor(500);
        more.call().performClick();
        ClassifyActivity classify = TestSupport.next(home, ClassifyActivity.class);
        EditText box = (EditText) classify.findViewById(R.id.keywordView);
        box.setText("消除");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ResultActivity result = TestSupport.next(classify, ResultActivity.class);
        // The results screen shows the keyword as its title and loads the results URL for it.
        assertEquals("消除", ((TextView) result.findViewById(R.id.centerView)).getText().toString());
        assertEquals("http://search.example/search.html?key=消除&ChannelName=default",
                loaded((WebView) result.findViewById(R.id.resultView)));

        // The overlay on the results screen works too: its tips list has two items for the same
        // keyword.
        ListView tips = typeInOverlay(result, "消除");
        assertEquals(2, tips.getAdapter().getCount());
        tips.performItemClick(null, 1, 1);
        ContentActivity content = TestSupport.next(result, ContentActivity.class);
        assertNotNull(content);
        // Tip 1 opens ContentActivity titled with that tip's app name.
        assertEquals("消除水果", ((TextView) content.findViewById(R.id.centerView)).getText().toString());
    }
}
