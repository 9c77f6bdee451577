/*
 * Robolectric tests of MainActivity's tab host: five tabs, with home at index 2 current at start
 * and each tab's screen in its own container, tab1 to tab5. tap clicks a tab widget child and
 * asserts that it became current, which catches a click that changed nothing. shown idles the main
 * looper so pending fragment transactions run, asserts that the container is visible and returns
 * its fragment. The tests also cover recreation from saved state, the Arabic second tab, and back
 * and home-tab handling for screens opened from home.
 */
package com.alsatro.ajcenterforstudies;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticlesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEBooksListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEventsListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSHomeFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMagazinesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSNewsletterFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSSearchResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /** Five tabs, home first; each tab shows its screen in its container. */
    @Test
    public void tabsOpenTheirScreens() {
        StubApi.start("en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, activity.tabHost.getTabWidget().getTabCount());
        // Index 2, the middle tab, is home and is current at start.
        assertEquals(2, activity.tabHost.getCurrentTab());
        assertTrue(shown(activity, R.id.tab3) instanceof AJCSHomeFragment);

        // Each tab is tapped in turn, and its screen must appear in its own container.
        tap(activity, 0);
        assertTrue(shown(activity, R.id.tab1) instanceof AJCSEventsListFragment);
        tap(activity, 1);
        assertTrue(shown(activity, R.id.tab2) instanceof AJCSArticlesListFragment);
        tap(activity, 3);
        assertTrue(shown(activity, R.id.tab4) instanceof AJCSEBooksListFragment);
        tap(activity, 4);
        assertTrue(shown(activity, R.id.tab5) instanceof AJCSNewsletterFragment);
        tap(activity, 2);
        assertTrue(shown(activity, R.id.tab3) instanceof AJCSHomeFragment);
    }

    /**
     * After recreation from the saved state, as on rotation, tab1 still holds one events
     * screen. The first screen has its answers before it goes, so none lands while the next starts.
     */
    @Test
    public void recreationKeepsOneEventsScreen() {
        StubApi.start("en");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        StubApi.settle();
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle that setup(state) passes to the next activity, as
        // happens after a rotation.
        first.pause().stop().saveInstanceState(state).destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every fragment in the manager is counted, so a restored events screen plus a newly added
        // one would give two.
        long events = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AJCSEventsListFragment).count();
        assertEquals(1, events);
        // This activity's answers are let through before the test ends.
        StubApi.settle();
    }

    /** In Arabic, tab two holds the magazines screen. */
    @Test
    public void arabicTabTwoShowsMagazines() {
        StubApi.start("ar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, 1);
        assertTrue(shown(activity, R.id.tab2) instanceof AJCSMagazinesListFragment);
    }

    /** Back pops a screen opened from home; the home tab tapped inside a screen brings home back. */
    @Test
    public void backPopsAndHomeTabReloadsHome() {
        MainActivity activity = HomeScreenTest.launch("en");
        // The home fragment is kept so that later checks can compare instances.
        Fragment home = shown(activity, R.id.tab3);

        activity.findViewById(R.id.search_button).performClick();
        assertTrue(shown(activity, R.id.tab3) instanceof AJCSSearchResultsFragment);
        activity.onBackPressed();
        // Back pops the search screen and shows the same home instance, not a new one.
        assertSame(home, shown(activity, R.id.tab3));

        activity.findViewById(R.id.search_button).performClick();
        assertTrue(shown(activity, R.id.tab3) instanceof AJCSSearchResultsFragment);
        tap(activity, 2);
        // Tapping the home tab from inside search also brings back the same home instance, and it
        // is shown.
        assertSame(home, shown(activity, R.id.tab3));
        assertTrue(home.isVisible());
    }

    private static void tap(MainActivity activity, int tab) {
        activity.tabHost.getTabWidget().getChildAt(tab).performClick();
        assertEquals(tab, activity.tabHost.getCurrentTab());
    }

    /** The fragment in a tab container once pending transactions ran; its container must be showing. */
    private static Fragment shown(MainActivity activity, int container) {
        // Idling runs pending fragment transactions, so findFragmentById sees the fragment the
        // last tap chose.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(container).getVisibility());
        return activity.getSupportFragmentManager().findFragmentById(container);
    }
}
