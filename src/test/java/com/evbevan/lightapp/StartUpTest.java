/*
 * Tests the app's start with no backend: noServer points lightapp.api at a port where nothing
 * listens, so requests fail and SplashActivity takes its fallback, which reports load_failure. It
 * covers the first-launch guide pages and the preference that ends them, the splash on later
 * launches, switching home tabs, exiting with two back presses, and the home screen after recreate
 * and relaunch. Each test builds its own activities; reset afterwards clears the static fragment
 * instances and other statics, which otherwise survive from one test to the next.
 */
package com.evbevan.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.view.home.DiscoveryFragment;
import com.evbevan.lightapp.view.home.HomeActivity;
import com.evbevan.lightapp.view.home.MyinfoFragment;
import com.evbevan.lightapp.view.home.RecommendationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Guide pages, splash and the home tabs, with no server (SplashActivity's fallback). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        // Must run before any activity is built, because the splash starts loading as soon as it
        // is set up.
        TestSupport.noServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstLaunchShowsGuidePagesThenHome() throws Exception {
        // With preference_first_open_key not yet "false", the splash hides its image and shows the
        // guide pager.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_view).getVisibility());
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // On page 2 the third dot uses point_select and the first uses point; the check compares
        // the resource each drawable was created from.
        assertEquals(shadowOf(((ImageView) splash.findViewById(R.id.point_three)).getDrawable()).getCreatedFromResId(), R.drawable.point_select);
        assertEquals(shadowOf(((ImageView) splash.findViewById(R.id.point_one)).getDrawable()).getCreatedFromResId(), R.drawable.point);

        // Even without a server, a DefaultLoad is filled in; its home URL is the plain string
        // "HomeUrl".
        TestSupport.waitFor(() -> lightApp.defaultLoad != null);
        assertEquals("HomeUrl", lightApp.defaultLoad.getHomeUrl());
        // The start button sits on the last guide page's view.
        View button = pager.getChildAt(2).findViewById(R.id.immediately_experience);
        button.performClick();
        TestSupport.runFor(100);
        HomeActivity home = TestSupport.next(splash, HomeActivity.class);
        assertNotNull(home);
        // Leaving the guides stores "false", which is what makes later launches skip them.
        assertEquals("false", PreferenceManager.getProfilePref("preference_first_open_key", splash));

        // Next launch: no guide pages, only the splash image.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.splash_view).getVisibility());
    }

    @Test
    public void laterLaunchAnimatesSplashAndOpensHome() throws Exception {
        // Marks the first launch as done, so this splash skips the guide pages.
        PreferenceManager.setProfilePref("false", "preference_first_open_key", RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_view).getVisibility());
        // The splash image is animated, and the pager exists but has no pages.
        assertNotNull(splash.findViewById(R.id.img_splash).getAnimation());
        assertEquals(0, ((ViewPager) splash.findViewById(R.id.pager)).getAdapter().getCount());

        // Waits for the splash to start its next screen, which happens only after its load attempt
        // ends.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // With nothing listening, the load fails; the splash still opens home, passes
        // load_failure, and finishes itself.
        assertEquals("load_failure", intent.getStringExtra("load_status"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeTabsShowTheirFragmentsAndBackTwiceLeaves() throws Exception {
        HomeActivity home = TestSupport.home();

        RadioGroup tabs = (RadioGroup) home.findViewById(R.id.schedule_radiogroup);
        // Four tabs, and the first is checked on arrival.
        assertEquals(4, tabs.getChildCount());
        assertTrue(((CompoundButton) tabs.getChildAt(0)).isChecked());
        String[] names = {"IndexFragment", "RecommendationFragment", "DiscoveryFragment", "MarkFragment"};
        // Going from the last tab down to the first means every click changes the tab, since tab 0
        // starts checked.
        for (int i = 3; i >= 0; i--) {
            ((CompoundButton) tabs.getChildAt(i)).performClick();
            TestSupport.runFor(100);
            int shown = 0;
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    shown++;
                    assertEquals(names[i], f.getClass().getSimpleName());
                }
            }
            // Exactly one visible fragment after each click, and its class must match the tab.
            assertEquals(1, shown);
        }

        home.onBackPressed();
        // The first back press only shows the exit tip and keeps the activity.
        assertEquals(home.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // A second press right after it finishes the activity.
        assertTrue(home.isFinishing());
    }

    /**
     * A turned screen keeps its tab, one shown; leaving and coming back opens the news tab alone,
     * and no page of the home screen that is gone is handed out again.
     */
    @Test
    public void homeComesBackAfterRecreateAndRelaunch() throws Exception {
        // The controller is kept so the same activity can be recreated and then destroyed step by
        // step.
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(TestSupport.splash()).getNextStartedActivity()).setup();
        ((CompoundButton) started.get().findViewById(R.id.radio_mark)).performClick();
        // Recreating, as on a turned screen, must keep the mark tab as the only one shown.
        started.recreate();
        assertEquals("MarkFragment", shownTabs(started.get()));
        ((CompoundButton) started.get().findViewById(R.id.radio_discovery)).performClick();
        assertEquals("DiscoveryFragment", shownTabs(started.get()));
        started.get().onBackPressed();
        // Two back presses leave the home screen, as in the tab test.
        started.get().onBackPressed();
        // The current singleton fragments are kept for comparison after the relaunch.
        Object recommend = RecommendationFragment.getInstance(), discovery = DiscoveryFragment.getInstance();
        MyinfoFragment me = (MyinfoFragment) MyinfoFragment.getInstance();
        // Attaches the MyinfoFragment singleton to this activity, so that it too belongs to the
        // home screen being torn down.
        started.get().getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, me).commit();
        TestSupport.runFor(200);
        // A full teardown of the first home screen before the app is launched again.
        started.pause().stop().destroy();
        HomeActivity.syncAppList(RuntimeEnvironment.getApplication(), ""); // as matching calls it, signed out
        HomeActivity again = TestSupport.home();
        // The relaunched home screen shows only the news tab, with its radio button checked.
        assertEquals("IndexFragment", shownTabs(again));
        assertTrue(((CompoundButton) again.findViewById(R.id.radio_index)).isChecked());
        // getInstance must return new objects, not the ones the destroyed home screen held.
        assertNotSame(recommend, RecommendationFragment.getInstance());
        assertNotSame(discovery, DiscoveryFragment.getInstance());
        assertNotSame(me, MyinfoFragment.getInstance());
    }

    private static String shownTabs(HomeActivity home) throws Exception {
        // Runs the looper first, so that pending fragment transactions are committed before
        // visibility is read.
        TestSupport.runFor(100);
        String shown = "";
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Joins the names of all visible fragments: two shown gives a joined name, and none
            // gives "", so an equality check also proves exactly one was shown.
            shown += f.isVisible() ? f.getClass().getSimpleName() : "";
        }
        return shown;
    }
}
