/*
 * Robolectric tests that drive MainActivity's events tab on English data served through StubApi.
 * They cover the year list, the paged event list, switching years, and the detail fragment for one
 * event: its text, image, HTML body, font-size controls, share intent and link handling, plus the
 * loading dialog on empty or failed replies. The static helpers build on one another. openEvents
 * starts StubApi and the activity, and must run first because the others take its activity.
 * scrollToEnd and openFirstEvent then act on the list it shows, while showEvent puts a chosen id
 * into tab one directly.
 */
package com.alsatro.ajcenterforstudies;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.CustomViews.LoadingDialogue;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEventsDetailFragment;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test begins with openEvents("en"), so all of them read the same English data and the same
 * first year.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The text of view id in the list row at pos, or null while that row is not laid out. */
    static String rowText(RecyclerView rv, int pos, int id) {
        // The holder is null for any position that is not currently bound, such as one off screen
        // or one not yet laid out, which is why callers poll on this value rather than reading it
        // once.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        // The cast needs id to name a TextView inside the row's layout.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Launches MainActivity in the language, taps tab one and waits for the first rows. */
    static MainActivity openEvents(String language) {
        // StubApi is started before the activity is built because setup() runs the whole
        // create-to-resume sequence, and the screens may send their first requests during it.
        StubApi.start(language);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 0 of the tab widget is the events tab, and the detail fragment later replaces the
        // container R.id.tab1.
        activity.tabHost.getTabWidget().getChildAt(0).performClick();
        RecyclerView events = activity.findViewById(R.id.events_list_rv);
        // A bound title in row 0 is taken as the sign that the first page of events has been
        // shown.
        StubApi.idleUntil(() -> rowText(events, 0, R.id.event_item_title_tv) != null);
        return activity;
    }

    /** Scrolls the list to its end and waits until it holds count rows. */
    static void scrollToEnd(RecyclerView rv, int count) {
        StubApi.idleUntil(() -> {
            // The list scrolls again on every poll, so the last row stays on screen as later pages
            // arrive. The condition needs both the final count and a bound last row, so a count
            // reached before layout still waits.
            rv.scrollBy(0, 10000);
            return rv.getAdapter().getItemCount() == count && rowText(rv, count - 1, R.id.event_item_title_tv) != null;
        });
    }

    /**
     * There are two waits. The first ends when the detail fragment has replaced tab1. The second
     * ends when its title text is non-empty, meaning the event reply has been applied to the view.
     */
    static AJCSEventsDetailFragment openFirstEvent(MainActivity activity) {
        RecyclerView events = activity.findViewById(R.id.events_list_rv);
        // Row 0 must be bound here, otherwise the holder is null; callers that have scrolled away
        // first scroll back to position 0.
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        StubApi.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.tab1) instanceof AJCSEventsDetailFragment);
        AJCSEventsDetailFragment detail = (AJCSEventsDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab1);
        StubApi.idleUntil(() -> ((TextView) detail.getView().findViewById(R.id.event_item_title_tv)).getText().length() > 0);
        return detail;
    }

    @Test
    public void eventsTabListsYearsPagesEventsAndOpensOne() {
        MainActivity activity = openEvents("en");
        RecyclerView years = activity.findViewById(R.id.event_years_rv);
        // There are 11 years, newest first, one per row: position 0 is 2022 and position 10 is
        // 2012.
        assertEquals(11, years.getAdapter().getItemCount());
        assertEquals("2022", rowText(years, 0, R.id.title_tv));
        // Only the first rows are bound after launch, so the list scrolls to position 10 before
        // that row's text can be read.
        years.scrollToPosition(10);
        StubApi.idleUntil(() -> "2012".equals(rowText(years, 10, R.id.title_tv)));

        RecyclerView events = activity.findViewById(R.id.events_list_rv);
        assertEquals("Forum on regional security", rowText(events, 0, R.id.event_item_title_tv));
        // A list row shows only the day and month, while the detail screen adds the year ("15 June
        // 2022").
        assertEquals("15 June", rowText(events, 0, R.id.event_item_date_tv));
        // The events for 2022 come in more than one page and total 4 rows once the end is reached.
        scrollToEnd(events, 4);
        assertEquals("Workshop on data journalism", rowText(events, 3, R.id.event_item_title_tv));

        // After scrolling to the end, row 0's holder has been recycled, so the list returns to the
        // top and waits for it to be bound again before openFirstEvent taps it.
        events.scrollToPosition(0);
        StubApi.idleUntil(() -> events.findViewHolderForAdapterPosition(0) != null);
        AJCSEventsDetailFragment detail = openFirstEvent(activity);
        assertEquals("501", detail.getArguments().getString("EVENT_ID"));
    }

    @Test
    public void newYearRestartsAtPageZeroAndReplacesTheList() {
        MainActivity activity = openEvents("en");
        RecyclerView events = activity.findViewById(R.id.events_list_rv);
        scrollToEnd(events, 4);
        // Settling first lets any calls already sent for 2022 answer before the year changes.
        StubApi.settle();

        RecyclerView years = activity.findViewById(R.id.event_years_rv);
        // Year row 1 is 2021. Its first event replaces the 2022 rows instead of being appended to
        // them, which scrollToEnd(events, 2) then confirms.
        years.findViewHolderForAdapterPosition(1).itemView.performClick();
        StubApi.idleUntil(() -> "Annual symposium".equals(rowText(events, 0, R.id.event_item_title_tv)));
        scrollToEnd(events, 2);
        assertEquals("Panel on migration", rowText(events, 1, R.id.event_item_title_tv));
        // Only the selected year shows its selector image.
        assertEquals(View.VISIBLE, years.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selector_iv).getVisibility());
        assertEquals(View.GONE, years.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selector_iv).getVisibility());

        // Back from one of its events rebuilds the list from the newest year alone.
        StubApi.settle();
        openFirstEvent(activity).getView().findViewById(R.id.back_iv).performClick();
        // The list is looked up again rather than reusing events, because going back can give the
        // tab a new view.
        RecyclerView rebuilt = activity.findViewById(R.id.events_list_rv);
        StubApi.idleUntil(() -> rowText(rebuilt, 0, R.id.event_item_title_tv) != null);
        StubApi.settle();
        // The rebuilt list starts from 2022's first event and again reaches 4 rows, not the 2 rows
        // of 2021.
        assertEquals("Forum on regional security", rowText(rebuilt, 0, R.id.event_item_title_tv));
        scrollToEnd(rebuilt, 4);
    }

    @Test
    public void eventDetailShowsTheEventSharesAndOpensBodyLinks() {
        MainActivity activity = openEvents("en");
        AJCSEventsDetailFragment detail = openFirstEvent(activity);
        View v = detail.getView();
        assertEquals("15 June 2022", ((TextView) v.findViewById(R.id.event_item_date_tv)).getText().toString());
        assertEquals("Forum on regional security", ((TextView) v.findViewById(R.id.event_item_title_tv)).getText().toString());
        assertEquals("Photo: the event hall", ((TextView) v.findViewById(R.id.event_item_image_caption_tv)).getText().toString());
        // The image arrives later than the text, so the test waits for a drawable instead of
        // asserting at once.
        StubApi.idleUntil(() -> ((ImageView) v.findViewById(R.id.event_item_iv)).getDrawable() != null);
        WebView web = v.findViewById(R.id.event_item_body_webview);
        // The shadow records the last loadDataWithBaseURL call, which is how the body HTML reaches
        // the WebView.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p text-align: justify; dir=\"ltr\">About the event.</p>"));
        // An image path in the body is prefixed with ApiClient.getImageBaseUrl() and given full
        // width.
        assertTrue(html, html.contains("\"><img width=100% height=auto src=\"" + ApiClient.getImageBaseUrl() + "/sites/default/files/img1.png\">"));

        // Font size: 18 stored, so decrease starts disabled; increase goes to 20 and is kept.
        v.findViewById(R.id.font_change_iv).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.font_change_rl).getVisibility());
        assertFalse(v.findViewById(R.id.tv_decrease_font).isEnabled());
        v.findViewById(R.id.tv_increase_font).performClick();
        // Each step changes the size by 2: the stored 18 becomes 20.
        assertEquals(20, web.getSettings().getDefaultFontSize());
        // The new size is written to FONT_SIZE in the default shared preferences, which is where
        // the next detail screen reads its starting size.
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 0));
        assertTrue(v.findViewById(R.id.tv_decrease_font).isEnabled());

        v.findViewById(R.id.share_iv).performClick();
        // getNextStartedActivity returns the oldest intent not yet consumed, so each call below
        // reads the next one in start order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Forum on regional security", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the event's web address, built from the language "en" and the id 501.
        assertEquals("https://studies.example.org/en/event/501", share.getStringExtra(Intent.EXTRA_TEXT));

        // A link tapped in the body goes to the browser, not into the WebView.
        String link = "https://example.org/events/501";
        assertTrue(html.contains("href=\"" + link + "\""));
        // Returning true means the WebView does not load the address itself; instead a VIEW intent
        // for it is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
        // A link that no installed app handles is ignored.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("zoommtg://zoom.us/join?confno=501")));
    }

    /** An event id without an event, or a failed call, closes the loading dialog; share waits for the event. */
    @Test
    public void emptyOrFailedEventReplyClosesTheLoadingDialog() throws Exception {
        MainActivity activity = openEvents("en");
        StubApi.settle();
        // The id 999 has no event in the data, yet the loading dialog must still be closed once
        // the reply arrives.
        showEvent(activity, "999");
        assertFalse(loadingShown());
        String api = System.getProperty("ajcs.api.url");
        try {
            // Changing /mapi/ to /missing/ makes the server answer 404, so the detail call fails.
            FailedCallTest.useApi(api.replace("/mapi/", "/missing/"));
            View v = showEvent(activity, "501").getView();
            // Exactly one error dialog appears, the one for the detail call.
            assertEquals(1, FailedCallTest.cancelErrors());
            assertFalse(loadingShown());
            v.findViewById(R.id.share_iv).performClick();
            // Because the event never loaded, share starts no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            FailedCallTest.useApi(api);
        }
    }

    /** Opens the event id in tab one, as the home slider does, and lets its call answer. */
    static AJCSEventsDetailFragment showEvent(MainActivity activity, String id) {
        Bundle args = new Bundle();
        args.putString("EVENT_ID", id);
        AJCSEventsDetailFragment detail = new AJCSEventsDetailFragment();
        detail.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.tab1, detail).commit();
        // Settling lets the detail call answer before the caller checks the dialogs.
        StubApi.settle();
        return detail;
    }

    static boolean loadingShown() {
        // The shown-dialogs list can hold dialogs opened earlier in the test, so isShowing is used
        // to keep only those still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialogue && dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void fontSizeStaysBetween18And24() {
        MainActivity activity = openEvents("en");
        // The size is committed before the event opens so that the detail screen starts at 22.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("FONT_SIZE", 22).commit();
        View v = openFirstEvent(activity).getView();
        WebView web = v.findViewById(R.id.event_item_body_webview);
        View increase = v.findViewById(R.id.tv_increase_font);
        View decrease = v.findViewById(R.id.tv_decrease_font);
        assertEquals(22, web.getSettings().getDefaultFontSize());
        // Both buttons are enabled because 22 lies strictly inside the 18 to 24 range.
        assertTrue(increase.isEnabled() && decrease.isEnabled());
        increase.performClick();
        assertEquals(24, web.getSettings().getDefaultFontSize());
        // At 24, the top of the range, increase is disabled.
        assertFalse(increase.isEnabled());
        decrease.performClick();
        decrease.performClick();
        decrease.performClick();
        // Three decreases go 24 to 22, then 20, then 18, reaching the floor.
        assertEquals(18, web.getSettings().getDefaultFontSize());
        assertEquals(18, PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 0));
        assertTrue(increase.isEnabled());
        assertFalse(decrease.isEnabled());
    }

    /** A page's link tap, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        // The fixed answers describe a gesture-started, main-frame GET that is not a redirect;
        // only the address changes between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
