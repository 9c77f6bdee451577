/*
 * Opens MainActivity's tab at index 4 with English stored and checks each newsletter text and its
 * font. The font is read from Robolectric's typeface shadow, whose family name is the asset path
 * such as fonts/bold.ttf. check looks views up inside tab5 only.
 */
package com.alsatro.ajcenterforstudies;

import android.os.Looper;
import android.widget.TextView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {

    /** The Newsletter tab shows the form's texts in the app's bold and regular fonts. */
    @Test
    public void newsletterTabShowsFormInAppFonts() {
        StubApi.start("en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper after the click lets the tab's content attach before views are
        // read.
        activity.tabHost.getTabWidget().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        check(activity, R.id.nav_title_tv, "Newsletter", "bold.ttf");
        check(activity, R.id.newsletter_title_tv, "Subscribe to our newsletter", "bold.ttf");
        check(activity, R.id.newsletter_detail_tv, "Get our latest studies, analyses and events by email.", "regular.ttf");
        check(activity, R.id.submit_tv, "Subscribe", "bold.ttf");
        // The two input fields are checked by hint and font, not by text.
        TextView name = activity.findViewById(R.id.name_et);
        TextView email = activity.findViewById(R.id.email_et);
        assertEquals("Name", name.getHint().toString());
        assertEquals("Email", email.getHint().toString());
        assertEquals("fonts/regular.ttf", font(name));
        assertEquals("fonts/regular.ttf", font(email));
    }

    private static void check(MainActivity activity, int id, String text, String fontFile) {
        // Searching under tab5 keeps a view with the same id elsewhere in the activity from
        // matching.
        TextView view = activity.findViewById(R.id.tab5).findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals("fonts/" + fontFile, font(view));
    }

    private static String font(TextView view) {
        // The shadow keeps the description the typeface was made from, so this returns "fonts/"
        // plus the file name.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }
}
