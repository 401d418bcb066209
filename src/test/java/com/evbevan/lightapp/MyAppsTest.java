/*
 * Robolectric tests drive HomeActivity's Discovery and My apps tabs against a local BackendServer,
 * then check both the screens and the requests the server counted. Each test gets a fresh server
 * in setUp, and tearDown stops it and calls TestSupport.reset. Helpers flatten views into
 * comma-joined strings for comparison. They also fake gestures on DraggableGridViewPager by
 * dispatching MotionEvents and advancing the main looper clock. settle waits for ThreadPoolUtil's
 * pool to drain, so server-side effects can be asserted. Tests that need an account register a
 * number to get a SID and read the account's list back through the Home endpoint.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.controller.home.HomePagerAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.ui.dgv.DraggableGridViewPager;
import com.evbevan.lightapp.utils.ThreadPoolUtil;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.home.ClassifyItemActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Home tabs: Discovery categories, adding a web app, the My apps grid and its
 * edit mode, run from SplashActivity against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {

    /**
     * Not final: tests that stop the server start a new one on the same port and assign it here,
     * and tearDown stops whichever instance is current.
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
    public void discoveryCategoryOpensItsApps() throws Exception {
        HomeActivity home = TestSupport.home();
        GridView grid = discovery(home);
        // The first tile is the all-categories entry, so child 1 is the first real category, which
        // the next line opens.
        assertEquals("全部分类,游戏,工具,生活,影音阅读", names(grid, R.id.name));
        grid.getChildAt(1).performClick();
        ClassifyItemActivity games = TestSupport.next(home, ClassifyItemActivity.class);
        // The clicked tile's ClassifyData reaches the new screen as the "Classify" serializable
        // extra.
        assertEquals("1000", ((ClassifyData) games.getIntent().getSerializableExtra("Classify")).getClassifyID());
        assertEquals("游戏", ((TextView) games.findViewById(R.id.text_title)).getText().toString());
        ListView list = (ListView) games.findViewById(R.id.list_view);
        // The list fills from a background ClassifyApp request, so the test polls until the
        // adapter has a row.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("消除星星", ((ShortcutManager.ShortcutBean) list.getAdapter().getItem(0)).getTitle());
        // Opening a category asks for its first page exactly once.
        assertEquals(1, server.count("ClassifyApp"));
    }

    /** The category list after a failed load: Refresh loads it, and paging reaches its last app. */
    @Test
    public void categoryListRetriesAndPagesToItsLastApp() throws Exception {
        HomeActivity home = TestSupport.home();
        GridView grid = discovery(home);
        // The port is kept so the replacement server comes back at the address the app already
        // uses.
        int port = server.getPort();
        // Stopping before the click makes the first ClassifyApp request fail, which must bring up
        // noNetworkView.
        server.stop();
        grid.getChildAt(1).performClick();
        ClassifyItemActivity games = TestSupport.next(home, ClassifyItemActivity.class);
        View noNetwork = games.findViewById(R.id.noNetworkView);
        TestSupport.waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);

        server = BackendServer.start(port);
        noNetwork.findViewById(R.id.btnRefresh).performClick();
        ListView list = (ListView) games.findViewById(R.id.list_view);
        // Refresh asks again, and the test waits for the 11 adapter entries the first page gives.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals(View.GONE, noNetwork.getVisibility());
        // Selecting entry 10 and calling onScrollStateChanged with SCROLL_STATE_IDLE directly
        // stands in for a real fling, which Robolectric can't produce, and triggers the load of
        // the next page.
        list.setSelection(10);
        idle(100);
        games.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 12);
        settle();
        ListAdapter rows = list.getAdapter();
        // After the last page the final adapter entry is a FooterView, so the last app is the
        // entry just before it; its title is child 1 of the row.
        assertTrue(rows.getView(rows.getCount() - 1, null, list) instanceof FooterView);
        View last = rows.getView(rows.getCount() - 2, null, list);
        assertEquals("连连看", ((TextView) ((ViewGroup) last).getChildAt(1)).getText().toString());
    }

    @Test
    public void addJoinsMyAppsOnceAndTheAccountList() throws Exception {
        // register returns the SID of a new account, so adds from the app are committed to that
        // account.
        String sid = TestSupport.register(server, "13800138000");
        HomeActivity home = TestSupport.home();
        GridView grid = discovery(home);
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick(); // a double tap opens the category twice
        ClassifyItemActivity below = TestSupport.next(home, ClassifyItemActivity.class);
        // TestSupport.next yields the started screens in start order, so the earlier one is below
        // and the later one on top.
        ClassifyItemActivity top = TestSupport.next(home, ClassifyItemActivity.class);

        Button add = addButton(top);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // The same button changes from add to open once the app is added.
        assertEquals("打开", add.getText().toString());
        settle();
        // settle lets the CommitUserAppList request finish before the account is read back; 101 is
        // the first row's app.
        assertEquals("101", accountApps(sid));

        top.finish();
        // The lower screen still shows add for the same app, and clicking it must only show the
        // label_shortcut_existed toast, formatted with the title.
        addButton(below).performClick();
        assertEquals(String.format(home.getString(R.string.label_shortcut_existed), "消除星星"),
                ShadowToast.getTextOfLatestToast());
        settle();
        // One local shortcut and one commit request prove the second click added nothing.
        assertEquals(1, ShortcutManager.loadShortcutList(home).size());
        assertEquals(1, server.count("CommitUserAppList"));
    }

    @Test
    public void myAppsGridShowsPagesAndOpensTiles() throws Exception {
        String sid = TestSupport.register(server, "13800138000");
        // Twenty ids are committed straight to the server, so the Home list for this SID has 20
        // apps before the app asks for it.
        TestSupport.post(server, "CommitUserAppList", "Type=2&SID=" + sid + "&CommitAppList="
                + "101,102,103,104,105,106,107,108,109,110,111,112,113,114,115,116,117,118,119,120");
        HomeActivity home = TestSupport.home();
        DraggableGridViewPager grid = markTab(home);
        // 21 children: 20 app tiles plus the add tile, which is always last, at index 20.
        assertEquals(21, grid.getChildCount());
        assertEquals("天天跑酷", title(grid, 1));
        assertEquals("添加", title(grid, 20));
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.point_layout);
        // Two page dots for the two pages of tiles, the first selected.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.point_index_select, dot(dots, 0));

        // A 200 px swipe to the left moves to the second page, and the selected drawable follows
        // to dot 1.
        swipe(grid, -200);
        assertEquals(R.drawable.point_index_select, dot(dots, 1));
        assertEquals(R.drawable.point_index_normal, dot(dots, 0));

        // Tile 16 is on the second page; tap subtracts the pager's scroll, so the touch lands on
        // it after the swipe.
        tap(grid, 16, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_APP", open.getAction());

        ViewPager recommend = (ViewPager) home.findViewById(R.id.viewPager);
        // The recommend pager is moved off item 0 first, so the reset to 0 below is shown to come
        // from the add tile.
        recommend.setCurrentItem(2);
        tap(grid, 20, 0);
        // The add tile sets the static HomePagerAdapter.cPageIdx to 1, checks the recommend radio
        // and returns that pager to its first item.
        assertEquals(1, HomePagerAdapter.cPageIdx);
        assertTrue(((CompoundButton) home.findViewById(R.id.radio_recommend)).isChecked());
        assertEquals(0, recommend.getCurrentItem());
    }

    @Test
    public void editMyAppsRemovesAndRearrangesAndTellsTheAccount() throws Exception {
        String sid = TestSupport.register(server, "13800138000");
        // Three apps, so the grid shows them in committed order plus the add tile.
        TestSupport.post(server, "CommitUserAppList", "Type=2&SID=" + sid + "&CommitAppList=101,102,103");
        HomeActivity home = TestSupport.home();
        DraggableGridViewPager grid = markTab(home);
        assertEquals("消除星星,天天跑酷,象棋大师,添加", titles(grid));

        // A 1000 ms hold is a long press: editing starts, the add tile leaves the grid, close
        // buttons appear and a dialog with the done button shows.
        tap(grid, 0, 1000);
        assertTrue(grid.isEditing());
        assertEquals("消除星星,天天跑酷,象棋大师", titles(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.closeView).getVisibility());
        Dialog doneBar = ShadowDialog.getLatestDialog();
        assertTrue(doneBar.isShowing());

        // Dragging tile 0 onto slot 2 moves it to the end and shifts the other two left.
        drag(grid, 0, 2);
        assertEquals("天天跑酷,象棋大师,消除星星", titles(grid));
        // The close button removes the tile at once, before the account is told.
        grid.getChildAt(0).findViewById(R.id.closeView).performClick();
        assertEquals("象棋大师,消除星星", titles(grid));

        // The done button is the first child of the first child of the dialog's content view.
        ViewGroup bar = (ViewGroup) doneBar.findViewById(android.R.id.content);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        settle();
        assertFalse(grid.isEditing());
        assertEquals("象棋大师,消除星星,添加", titles(grid));
        assertFalse(doneBar.isShowing());
        // Leaving edit mode sends one DeleteUserAppList request, and the account's list then
        // matches the grid: the deletion and the new order both reach the server.
        assertEquals(1, server.count("DeleteUserAppList"));
        assertEquals("103,101", accountApps(sid));
    }

    /**
     * Merge rule: saved order first, the Home list's new apps after, none deleted here again; a
     * pause while editing keeps the edit.
     */
    @Test
    public void myAppsKeepOrderAndDeletionsAcrossARefresh() throws Exception {
        // The ActivityController is kept so the test can pause and resume the same HomeActivity
        // later.
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(TestSupport.splash()).getNextStartedActivity()).setup();
        HomeActivity home = started.get();
        DraggableGridViewPager grid = markTab(home);
        assertEquals("天气预报,手电筒,新闻早报,消除星星,添加", titles(grid));

        // The long press on tile 1 starts editing; its close removes 手电筒, then the drag sends 天气预报
        // to the end.
        tap(grid, 1, 1000);
        grid.getChildAt(1).findViewById(R.id.closeView).performClick();
        drag(grid, 0, 2);
        assertEquals("新闻早报,消除星星,天气预报", titles(grid));
        started.pause().resume(); // screen off and on while editing
        settle();
        // Back on the done dialog ends editing just as the done button does.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(grid.isEditing());
        assertEquals("新闻早报,消除星星,天气预报,添加", titles(grid));
        // Close buttons are hidden again once editing ends.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.closeView).getVisibility());

        GridView categories = discovery(home);
        categories.getChildAt(1).performClick();
        ClassifyItemActivity games = TestSupport.next(home, ClassifyItemActivity.class);
        ListView list = (ListView) games.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getChildCount() > 1);
        ((ViewGroup) list.getChildAt(1)).getChildAt(3).performClick(); // 天天跑酷
        games.finish();

        // Opening the tab again asks Home once more, and the merge keeps the saved order, appends
        // the app just added and leaves out 手电筒, deleted earlier.
        int before = server.count("Home");
        markTab(home);
        assertEquals(before + 1, server.count("Home"));
        assertEquals("新闻早报,消除星星,天气预报,天天跑酷,添加", titles(grid));
    }

    @Test
    public void myAppsShowSavedAppsWhenHomeFails() throws Exception {
        HomeActivity home = TestSupport.home();
        GridView categories = discovery(home);
        categories.getChildAt(1).performClick();
        ClassifyItemActivity games = TestSupport.next(home, ClassifyItemActivity.class);
        addButton(games).performClick();
        games.finish();
        // With the server down, the Home request made when the tab opens fails.
        server.stop();

        DraggableGridViewPager grid = markTab(home);
        // The grid falls back to the locally saved shortcuts: only the app added above, plus the
        // add tile.
        assertEquals("消除星星,添加", titles(grid));
    }

    // ------------------------------------------------------------------ helpers

    private static GridView discovery(HomeActivity home) throws Exception {
        ((CompoundButton) home.findViewById(R.id.radio_discovery)).performClick();
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // More than one child means the categories arrived from the server.
        TestSupport.waitFor(() -> grid.getChildCount() > 1);
        return grid;
    }

    private static DraggableGridViewPager markTab(HomeActivity home) throws Exception {
        ((CompoundButton) home.findViewById(R.id.radio_mark)).performClick();
        // settle lets the tab's Home request and its callback finish, so the grid is filled before
        // it is returned.
        settle();
        return (DraggableGridViewPager) home.findViewById(R.id.draggable_grid_view_pager);
    }

    private static Button addButton(ClassifyItemActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The add button is child 3 of the first row.
        return (Button) ((ViewGroup) list.getChildAt(0)).getChildAt(3);
    }

    /** Lets every request the app has sent be answered and handled. */
    private static void settle() throws Exception {
        // The pool is a private static field of ThreadPoolUtil, read by reflection.
        Field f = ThreadPoolUtil.class.getDeclaredField("pool");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        // The first run lets queued main-thread work post its requests; the wait lasts until no
        // task runs or waits; the second run delivers the callbacks the workers posted back to the
        // main thread.
        TestSupport.runFor(100);
        TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        TestSupport.runFor(100);
    }

    private static String names(ViewGroup grid, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child must hold a TextView with the given id; the texts are joined with commas
            // and no trailing comma.
            s.append(i == 0 ? "" : ",").append(((TextView) grid.getChildAt(i).findViewById(id)).getText());
        }
        return s.toString();
    }

    private static String titles(DraggableGridViewPager grid) {
        return names(grid, android.R.id.title);
    }

    private static String title(DraggableGridViewPager grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(android.R.id.title)).getText().toString();
    }

    private static int dot(LinearLayout dots, int i) {
        // The drawable is identified by the resource it was created from, so it compares directly
        // with R.drawable values.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time equals the event time and meta state is 0; each gesture event is a new
        // MotionEvent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs whatever falls due, so a hold counts
        // toward the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps tile i (a long press when hold reaches the long-press time). */
    private static void tap(DraggableGridViewPager grid, int i, long hold) {
        View c = grid.getChildAt(i);
        // getLeft is in the pager's scrolled content, so scrollX is subtracted; a tile at left
        // 1100, width 200, with scrollX 1080, is touched at x 120.
        float x = c.getLeft() - grid.getScrollX() + c.getWidth() / 2f;
        float y = c.getTop() + c.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // A hold of 0 is a plain tap and 1000 is a long press; idle(0) then runs the work the up
        // event posted.
        idle(hold);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    private static void drag(DraggableGridViewPager grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        touch(grid, MotionEvent.ACTION_DOWN, a.getLeft() + 10, a.getTop() + 10);
        // The 1000 ms hold starts the drag before the single move to the target's corner.
        idle(1000);
        touch(grid, MotionEvent.ACTION_MOVE, b.getLeft() + 10, b.getTop() + 10);
        touch(grid, MotionEvent.ACTION_UP, b.getLeft() + 10, b.getTop() + 10);
        idle(0);
    }

    private static void swipe(DraggableGridViewPager grid, int dx) {
        float x = grid.getWidth() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, 50);
        // Five moves, 20 ms apart, give the pager a velocity; for dx -200 they reach x-40, x-80
        // and so on to x-200.
        for (int i = 1; i <= 5; i++) {
            idle(20);
            touch(grid, MotionEvent.ACTION_MOVE, x + dx * i / 5f, 50);
        }
        touch(grid, MotionEvent.ACTION_UP, x + dx, 50);
        // Robolectric draws no frames: draw the window a few times for the page to settle.
        View root = grid.getRootView();
        // Twenty-five draws at 20 ms steps give the page about 500 ms of scrolling to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            idle(20);
            root.draw(canvas);
        }
    }

    /** The account's app list on the replacement, as "id,id". */
    private String accountApps(String sid) throws Exception {
        // The Home reply's Data array lists the account's apps in server order, joined by their
        // AppID.
        JSONArray data = new JSONObject(TestSupport.post(server, "Home", "SID=" + sid)).getJSONArray("Data");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            s.append(i == 0 ? "" : ",").append(data.getJSONObject(i).getString("AppID"));
        }
        return s.toString();
    }
}
