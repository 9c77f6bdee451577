/*
 * Checks the launch flow. With no stored language, SplashActivity shows a language picker, and a
 * tap stores the choice and restarts the app. tapBlockingExit survives the restart's exit with a
 * temporary security manager that turns the exit into an exception. With a language stored,
 * SplashActivity and WelcomeActivity each start MainActivity and finish. checkMainOpens then
 * builds MainActivity from that intent and checks its language string and first tab icon.
 */
package com.alsatro.ajcenterforstudies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Activities.SplashActivity;
import com.alsatro.ajcenterforstudies.Activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Nothing stored, the picker shows; a choice is stored and the app restarts. */
    @Test
    public void firstLaunchStoresChosenLanguageAndRestarts() {
        // No language is stored before setup, so the picker must be visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.preset_language_ll).getVisibility());

        tapBlockingExit(splash.findViewById(R.id.english_tv));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        assertEquals("en", prefs.getString("CHOOSE_LANGUAGE", null));
        assertTrue(prefs.getBoolean("PRESET_LANGUAGE", false));
        // A choice also stores the preset flag and a font size of 18.
        assertEquals(18, prefs.getInt("FONT_SIZE", 0));
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A second choice overwrites the stored language.
        tapBlockingExit(splash.findViewById(R.id.arabic_tv));
        assertEquals("ar", prefs.getString("CHOOSE_LANGUAGE", null));
    }

    /** Arabic stored; the splash opens MainActivity once, after 2 s, in Arabic. */
    @Test
    public void laterLaunchOpensMainInStoredLanguage() throws InterruptedException {
        // Arabic and the preset flag are stored before setup, so the picker is hidden.
        StubApi.start("ar");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.preset_language_ll).getVisibility());
        checkMainOpens(splash, "ar", R.drawable.events_tab_ar);
        // Half a second after the single start, no second MainActivity start has been queued.
        Thread.sleep(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** WelcomeActivity opens MainActivity after 2 s too (English stored). */
    @Test
    public void welcomeOpensMain() {
        StubApi.start("en");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.preset_language_ll).getVisibility());
        checkMainOpens(welcome, "en", R.drawable.events_tab);
    }

    private static void checkMainOpens(Activity from, String language, int firstTabIcon) {
        // Waits for both the start and the finish, since they happen on the main looper after a
        // delay.
        StubApi.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null && from.isFinishing());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so MainActivity gets what the splash passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The CURRENT_LANGUAGE resource resolves in the activity's locale, giving the stored
        // language.
        assertEquals(language, main.getString(R.string.CURRENT_LANGUAGE));
        ImageView icon = main.tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
        // Compares drawable resource ids, events_tab_ar for Arabic and events_tab for English.
        assertEquals(firstTabIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Taps a view whose click ends with Runtime.exit, which the test JVM must survive. */
    static void tapBlockingExit(View view) {
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission forms are overridden, so only an exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            view.performClick();
            // AssertionError is not a SecurityException, so it escapes the catch and fails the
            // test.
            throw new AssertionError("the app did not restart");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
