/*
 * Drives MainActivity's side menu under Robolectric. A click on the menu button puts the menu
 * fragment into the tab3 container, and its RecyclerView rows are then read and tapped. Helpers
 * from HomeScreenTest launch the activity with a stored language and read row texts. The string
 * from HomeNavigationTest.browsed is compared with each link's expected address. The field a holds
 * the running test's activity and screen and openMenu read it, so each test sets it first. The
 * English test covers labels, links, icons, the events row, the language switch and the cross; the
 * Arabic test covers the annual reports row with categories from the cache file and from the API.
 */
package com.alsatro.ajcenterforstudies;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Activities.SplashActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSAnnualReportsFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticlesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSHomeFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMenuFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Activity under test; each test assigns it before any helper runs.
     */
    private MainActivity a;

    /**
     * Runs queued fragment transactions first, so that a click's replacement is already in place,
     * then returns whatever fragment sits in tab3.
     */
    private Fragment screen() {
        FragmentManager fm = a.getSupportFragmentManager();
        fm.executePendingTransactions();
        return fm.findFragmentById(R.id.tab3);
    }

    /**
     * Asserts the menu fragment replaced tab3 before returning its list, so a click that opened
     * nothing fails here rather than on a null list.
     */
    private RecyclerView openMenu() {
        a.findViewById(R.id.menu_button).performClick();
        assertEquals(AJCSMenuFragment.class, screen().getClass());
        return a.findViewById(R.id.menu_items_list_rv);
    }

    /**
     * The count is checked first, so a missing or extra row fails before any per-row text check;
     * row i must show labels.get(i).
     */
    private void assertRows(RecyclerView rows, List<String> labels) {
        assertEquals(labels.size(), rows.getAdapter().getItemCount());
        for (int i = 0; i < labels.size(); i++) {
            assertEquals(labels.get(i), HomeScreenTest.text(HomeScreenTest.row(rows, i), R.id.sidemenu_item_tv));
        }
    }

    @Test
    public void menuRowsIconsLanguageAndCrossDoWhatTheirCodeNames() {
        a = HomeScreenTest.launch("en");
        RecyclerView rows = openMenu();
        // Categories come from the home screen's cache, English keeps four.
        assertRows(rows, Arrays.asList("Policy Briefs", "Analyses", "News", "Publications", "Events", "Contact Us", "Privacy Policy", "Cookie Policy"));

        // Row 1 is Analyses, and its list fragment gets category id 12 and the back flag as
        // arguments.
        HomeScreenTest.row(rows, 1).performClick();
        Fragment list = screen();
        assertEquals(AJCSArticlesListFragment.class, list.getClass());
        assertEquals("12", list.getArguments().getString("ARTICLE_CATEGORY_ID"));
        assertTrue(list.getArguments().getBoolean("SHOW_BACK"));
        // Lets the list's API calls answer before it is popped, so no answer is left in flight
        // when the menu returns.
        StubApi.settle();
        a.getSupportFragmentManager().popBackStackImmediate();
        // Idles the main looper so the restored menu is laid out before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up again after the pop instead of reusing the earlier reference.
        rows = a.findViewById(R.id.menu_items_list_rv);
        // Rows 5 to 7 are Contact Us, Privacy Policy and Cookie Policy, each opening an English
        // site page.
        assertEquals("https://example.org/en/contact", HomeNavigationTest.browsed(a, HomeScreenTest.row(rows, 5)));
        assertEquals("https://example.org/en/privacy", HomeNavigationTest.browsed(a, HomeScreenTest.row(rows, 6)));
        assertEquals("https://example.org/en/cookie-policy", HomeNavigationTest.browsed(a, HomeScreenTest.row(rows, 7)));
        int[] icons = {R.id.iv_facebook, R.id.iv_twitter, R.id.iv_instagram, R.id.iv_soundcloud, R.id.iv_youtube, R.id.iv_whatsapp, R.id.iv_telegram};
        String[] urls = {"www.facebook.com/examplecenter", "twitter.com/examplecenter", "www.instagram.com/examplecenter", "soundcloud.com/examplecenter",
                "www.youtube.com/user/examplecenter?sub_confirmation=1", "wa.me/15555550100", "t.me/examplecenter"};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("https://" + urls[i], HomeNavigationTest.browsed(a, a.findViewById(icons[i])));
        }

        // Row 4, Events, switches the tab host to tab 0 instead of opening a fragment.
        HomeScreenTest.row(rows, 4).performClick();
        assertEquals(0, a.tabHost.getCurrentTab());

        // The language row stores the other language and restarts; the exit is kept from the JVM.
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission so the test keeps running, but turns an exit request into a
        // SecurityException that escapes from the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.findViewById(R.id.language_ll).performClick();
            // Reached only if the click returned without asking to exit.
            fail("no restart");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so the exit-blocking manager never outlives this block.
            System.setSecurityManager(previous);
        }
        // English was stored, so the row stores the other language, ar.
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(a).getString("CHOOSE_LANGUAGE", null));
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The cross closes the menu and puts the home fragment back in tab3.
        a.findViewById(R.id.iv_cross).performClick();
        assertEquals(AJCSHomeFragment.class, screen().getClass());
    }

    @Test
    public void arabicMenuListsAnnualReportsOnCachedAndFetchedPaths() throws Exception {
        a = HomeScreenTest.launch("ar");
        // Every Arabic category, in the cached order, then the reports row and the fixed rows.
        List<String> labels = new ArrayList<>();
        // Expected names are taken in array order from the JSON text that HomeScreenTest.file
        // returns.
        JSONArray categories = new JSONArray(HomeScreenTest.file("article_categories_ar.json"));
        for (int i = 0; i < categories.length(); i++) {
            labels.add(categories.getJSONObject(i).getString("name"));
        }
        // The fixed rows' labels come from string resources in the activity's language.
        for (int id : new int[] {R.string.ANNUAL_REPORTS, R.string.EVENT, R.string.CONTACT_US, R.string.PRIVACY_POLICY, R.string.COOKIE_POLICY}) {
            labels.add(a.getString(id));
        }
        // 16 labels minus 5 fixed rows leaves 11 categories at indexes 0 to 10, so the annual
        // reports row is index 11.
        assertEquals(16, labels.size());
        RecyclerView rows = openMenu();
        assertRows(rows, labels);
        HomeScreenTest.row(rows, 11).performClick();
        assertEquals(AJCSAnnualReportsFragment.class, screen().getClass());
        StubApi.settle();
        // Pops the reports screen and closes the menu, so the next openMenu starts from home.
        a.getSupportFragmentManager().popBackStackImmediate();
        a.findViewById(R.id.iv_cross).performClick();

        // Without the cache file the categories come from the API, with the same rows.
        assertTrue(new File(a.getFilesDir(), "article_categories_ar.json").delete());
        RecyclerView fetched = openMenu();
        // Fetched rows arrive after the menu opens, so this waits until the adapter is no longer
        // empty.
        StubApi.idleUntil(() -> fetched.getAdapter().getItemCount() > 0);
        assertRows(fetched, labels);
        HomeScreenTest.row(fetched, 11).performClick();
        assertEquals(AJCSAnnualReportsFragment.class, screen().getClass());
        StubApi.settle();
    }
}
