/*
 * Robolectric tests of the Arabic magazines tab: the year list, the paged magazine list, the
 * last-read row, the issue detail screen and the page-flipping reader. openMagazines builds
 * MainActivity, taps the second tab and idles until the first magazine row has a title. tab2 idles
 * until the tab2 container holds a fragment of the wanted type, because fragment changes after a
 * click are not immediate. tapRow scrolls a row into place, waits for its holder and clicks it.
 * Preferences are seeded after StubApi.start and before the activity opens, because the list
 * screen reads them as it loads. The last test points the API at a failing path through
 * FailedCallTest and restores it in finally.
 */
package com.alsatro.ajcenterforstudies;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSFragmentFlippingBooks;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMagazineDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagazinesTest {

    static String rowText(RecyclerView rv, int pos, int id) {
        // A null result means the row is not laid out yet; the tests poll until it is not null.
        return EventsTest.rowText(rv, pos, id);
    }

    /** The Arabic MainActivity with tab two tapped, once the first magazine row is shown. */
    static MainActivity openMagazines() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child index 1 is the second tab, which holds the magazines screen in Arabic.
        activity.tabHost.getTabWidget().getChildAt(1).performClick();
        StubApi.idleUntil(() -> {
            // The list is null until the magazines view exists, and a title in row 0 shows that
            // the first page has arrived.
            RecyclerView list = activity.findViewById(R.id.magazines_list_rv);
            return list != null && rowText(list, 0, R.id.magazine_item_title_tv) != null;
        });
        return activity;
    }

    static Fragment tab2(MainActivity activity, Class<?> type) {
        StubApi.idleUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.tab2)));
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab2);
    }

    static void tapRow(MainActivity activity, int pos) {
        RecyclerView list = activity.findViewById(R.id.magazines_list_rv);
        list.scrollToPosition(pos);
        // The scroll is only laid out once the looper runs, so the holder is polled for before the
        // click.
        StubApi.idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    @Test
    public void magazinesTabPagesTheYearShowsLastReadAndOpensDetailAndReader() {
        Context context = StubApi.start("ar");
        // The stored page URL carries #page=3 and is later expected, unchanged, as the reader's
        // loaded URL, so the reader opens at the stored page and not at the start of the book.
        String savedPage = System.getProperty("ajcs.site.url") + "/sites/default/files/book.html#page=3";
        // commit() writes at once, so the value is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.LAST_READ_MAGAZINE_ID), "755")
                .putString(context.getString(R.string.LAST_READ_MAGAZINE_PAGE), savedPage).commit();
        MainActivity activity = openMagazines();

        RecyclerView years = activity.findViewById(R.id.magazine_years_rv);
        // Six years, newest first, so position 0 is 2022.
        assertEquals(6, years.getAdapter().getItemCount());
        assertEquals("2022", rowText(years, 0, R.id.title_tv));
        RecyclerView list = activity.findViewById(R.id.magazines_list_rv);
        assertEquals("الإعلام والجائحة", rowText(list, 0, R.id.magazine_item_title_tv));
        assertEquals("العدد 24", rowText(list, 0, R.id.magazine_item_date_tv));
        // Each scroll to the end makes the list ask for its next page, until a fourth row exists.
        StubApi.idleUntil(() -> {
            list.scrollBy(0, 10000);
            return rowText(list, 3, R.id.magazine_item_date_tv) != null;
        });
        assertEquals("العدد 21", rowText(list, 3, R.id.magazine_item_date_tv));

        // The last-read row shows the stored magazine, fetched by its id.
        View lastRead = activity.findViewById(R.id.last_read_rl);
        assertEquals(View.VISIBLE, lastRead.getVisibility());
        // The last-read row shows the issue label in its title field, and in the list rows that
        // label is in the date field.
        assertEquals("العدد 20", ((TextView) lastRead.findViewById(R.id.magazine_item_title_tv)).getText().toString());

        tapRow(activity, 1);
        Fragment detail = tab2(activity, AJCSMagazineDetailFragment.class);
        // Row 1 opens issue 752, and row 0 opens 751, as the detail test shows.
        assertEquals("752", detail.getArguments().getString("MAGAZINE_ID"));
        // The detail screen's requests are allowed to finish before it is left.
        StubApi.settle();
        detail.getView().findViewById(R.id.back_iv).performClick();

        // Back brings the list screen back with new views, so the row is found again on each poll.
        StubApi.idleUntil(() -> activity.findViewById(R.id.last_read_rl) != null
                && activity.findViewById(R.id.last_read_rl).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.last_read_rl).performClick();
        Fragment reader = tab2(activity, AJCSFragmentFlippingBooks.class);
        assertEquals("Magazine", reader.getArguments().getString("BOOK_TYPE"));
        assertEquals("755", reader.getArguments().getString("MAGAZINE_ID"));
        // The reader loads the stored page URL, not the magazine's own file.
        assertEquals(savedPage, shadowOf((WebView) reader.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void noLastReadRowWithoutStoredIdAndNewYearReplacesTheList() {
        StubApi.start("ar");
        MainActivity activity = openMagazines();
        RecyclerView list = activity.findViewById(R.id.magazines_list_rv);
        // Four rows once every page of the newest year has loaded.
        StubApi.idleUntil(() -> {
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() == 4;
        });
        // With no stored id, the last-read row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.last_read_rl).getVisibility());
        StubApi.settle();

        RecyclerView years = activity.findViewById(R.id.magazine_years_rv);
        years.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The list is replaced and not appended to: row 0 now shows the second year's first issue.
        StubApi.idleUntil(() -> "العدد 20".equals(rowText(list, 0, R.id.magazine_item_date_tv)));
        StubApi.idleUntil(() -> {
            list.scrollBy(0, 10000);
            return rowText(list, 1, R.id.magazine_item_date_tv) != null;
        });
        // That year holds only two issues.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("العدد 19", rowText(list, 1, R.id.magazine_item_date_tv));

        // Back from one of its issues rebuilds the list from the newest year alone.
        StubApi.settle();
        tapRow(activity, 0);
        tab2(activity, AJCSMagazineDetailFragment.class).getView().findViewById(R.id.back_iv).performClick();
        RecyclerView rebuilt = activity.findViewById(R.id.magazines_list_rv);
        StubApi.idleUntil(() -> rowText(rebuilt, 0, R.id.magazine_item_date_tv) != null);
        StubApi.settle();
        // Back shows the newest year's first issue in row 0 again, not the year chosen before.
        assertEquals("العدد 24", rowText(rebuilt, 0, R.id.magazine_item_date_tv));
    }

    @Test
    public void magazineDetailShowsTheIssueSharesAndReadMoreOpensTheReader() {
        StubApi.start("ar");
        MainActivity activity = openMagazines();
        tapRow(activity, 0);
        Fragment detail = tab2(activity, AJCSMagazineDetailFragment.class);
        View v = detail.getView();
        TextView summary = v.findViewById(R.id.magazine_summary_tv);
        StubApi.idleUntil(() -> summary.getText().length() > 0);
        assertEquals("2022", ((TextView) v.findViewById(R.id.magazine_item_date_tv)).getText().toString());
        assertEquals("العدد 24", ((TextView) v.findViewById(R.id.magazine_item_title_tv)).getText().toString());
        assertEquals("الإعلام والجائحة", summary.getText().toString());
        StubApi.idleUntil(() -> ((ImageView) v.findViewById(R.id.magazine_item_iv)).getDrawable() != null);

        // The summary starts at 18, one step of the increase button raises it to 20, and the new
        // size is stored under FONT_SIZE.
        assertEquals(18f, summary.getTextSize(), 0.01f);
        v.findViewById(R.id.font_change_iv).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.font_change_rl).getVisibility());
        v.findViewById(R.id.tv_increase_font).performClick();
        assertEquals(20f, summary.getTextSize(), 0.01f);
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 0));

        // The publication URL is both the shared text and the page the reader loads.
        String publication = System.getProperty("ajcs.site.url") + "/sites/default/files/book.html";
        v.findViewById(R.id.share_iv).performClick();
        // Sharing starts a chooser; its EXTRA_INTENT holds the ACTION_SEND intent that is checked
        // here.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("العدد 24", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(publication, share.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.readmore_tv).performClick();
        Fragment reader = tab2(activity, AJCSFragmentFlippingBooks.class);
        assertEquals("Magazine", reader.getArguments().getString("BOOK_TYPE"));
        // The first row's issue has id 751.
        assertEquals("751", reader.getArguments().getString("MAGAZINE_ID"));
        assertEquals(publication, shadowOf((WebView) reader.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(reader.isVisible());
    }

    /** A gone last-read magazine, failed details and page calls, and a detail that did not load leave the screens usable. */
    @Test
    public void goneOrFailedRepliesLeaveListAndDetailUsable() throws Exception {
        Context context = StubApi.start("ar");
        String lastRead = context.getString(R.string.LAST_READ_MAGAZINE_ID);
        // Id 999 matches no magazine, so the last-read row stays hidden.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(lastRead, "999").commit();
        MainActivity activity = openMagazines();
        View lastReadRow = activity.findViewById(R.id.last_read_rl);
        assertEquals(View.GONE, lastReadRow.getVisibility());
        RecyclerView years = activity.findViewById(R.id.magazine_years_rv);
        RecyclerView list = activity.findViewById(R.id.magazines_list_rv);
        // A year other than 2022 is chosen first, so that tapping 2022 later loads its list again.
        years.findViewHolderForAdapterPosition(1).itemView.performClick();
        StubApi.idleUntil(() -> "العدد 20".equals(rowText(list, 0, R.id.magazine_item_date_tv)));
        StubApi.settle();
        // Now 755 is stored, so the next list load asks for that magazine's details.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(lastRead, "755").commit();
        // The working API base is kept so that finally can restore it for later tests.
        String api = System.getProperty("ajcs.api.url");
        try {
            // 2022's first page is answered before the API fails, so only the last-read details call fails.
            years.findViewHolderForAdapterPosition(0).itemView.performClick();
            FailedCallTest.useApi(api.replace("/mapi/", "/missing/"));
            assertEquals(1, FailedCallTest.cancelErrors());
            StubApi.idleUntil(() -> "العدد 24".equals(rowText(list, 0, R.id.magazine_item_date_tv)));
            // With its details call failed, the last-read row stays hidden.
            assertEquals(View.GONE, lastReadRow.getVisibility());
            // Then pages 1 and 2 fail, each asked once the list end is reached again.
            for (int i = 0; i < 2; i++) {
                // Scrolling up and then down reaches the list end again, so the next page is asked
                // for.
                list.scrollBy(0, -100);
                list.scrollBy(0, 10000);
                // Each pass gives exactly one failed page call.
                assertEquals(1, FailedCallTest.cancelErrors());
            }

            tapRow(activity, 0);
            Fragment detail = tab2(activity, AJCSMagazineDetailFragment.class);
            // The detail screen's own call fails once, and the screen stays open with nothing
            // loaded.
            assertEquals(1, FailedCallTest.cancelErrors());
            detail.getView().findViewById(R.id.share_iv).performClick();
            detail.getView().findViewById(R.id.readmore_tv).performClick();
            StubApi.settle();
            // With no loaded issue, share starts no activity and read-more leaves tab2 on the same
            // detail screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertSame(detail, activity.getSupportFragmentManager().findFragmentById(R.id.tab2));
        } finally {
            // This runs even when an assertion fails, so later tests get the working API.
            FailedCallTest.useApi(api);
        }
    }
}
