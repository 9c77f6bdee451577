/*
 * Exercises the e-books tab, tab four, and the e-book detail against the stub API. openEBooksTab
 * starts MainActivity, taps the fourth tab and waits for the first page. list, tab, tapRow,
 * rowTitle and frames find and drive the views through the main looper. The tests cover paging at
 * the list end, Back on a tall screen, the last-read row stored in preferences, the detail's font
 * size, sharing and reader, and failed or unreadable replies. Some tests write preferences after
 * starting the stub and before opening the tab, so the screen finds them when it loads.
 */
package com.alsatro.ajcenterforstudies;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEBookDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSFragmentFlippingBooks;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-books tab and the e-book detail. */
@RunWith(RobolectricTestRunner.class)
public class EBooksTest {
    /**
     * The book page's site path. The reader URL is the image base URL followed by this path, plus
     * a page anchor in the last-read case.
     */
    static final String BOOK = "/sites/default/files/book.html";

    /** Starts MainActivity and taps tab four, as the user does; waits for the first page. */
    static MainActivity openEBooksTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabHost.getTabWidget().getChildAt(3).performClick();
        // list returns null until the tab's fragment and view exist, so the wait checks for null
        // before reading the adapter.
        StubApi.idleUntil(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    static Fragment tab(MainActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    static RecyclerView list(MainActivity activity) {
        Fragment f = tab(activity, R.id.tab4);
        // Returns null while the tab has no fragment or its view is not yet created, so wait
        // conditions can poll it safely.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.ebook_list_rv);
    }

    /** Lets the frames run (layout, animations) with the clock moving. */
    static void frames() {
        // idleFor moves the main looper clock forward 200 ms and runs the tasks due in that time,
        // such as posted layout and animation work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the row at the position, scrolled into view first. */
    static void tapRow(RecyclerView rv, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position that
        // has no bound view.
        rv.scrollToPosition(position);
        frames();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The frames after the click let the resulting fragment transaction run.
        frames();
    }

    static String rowTitle(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        frames();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ebook_item_title_tv)).getText().toString();
    }

    @Test
    public void ebooksTabPagesAndOpensDetail() {
        StubApi.start("en");
        MainActivity activity = openEBooksTab();
        RecyclerView rv = list(activity);
        View lastRead = tab(activity, R.id.tab4).getView().findViewById(R.id.last_read_rl);
        frames();
        // No last-read id stored: no last-read row.
        assertEquals(View.GONE, lastRead.getVisibility());
        // The list end asks for page 1, which is appended to page 0.
        rv.scrollBy(0, 100000);
        // Page 0 holds three books and page 1 adds one, so the count becomes 4.
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Gulf security yearbook", rowTitle(rv, 0));
        assertEquals("Migration routes", rowTitle(rv, 3));

        // Position 3 is the single book that page 1 added.
        tapRow(rv, 3);
        Fragment detail = tab(activity, R.id.tab4);
        assertTrue(detail instanceof AJCSEBookDetailFragment);
        assertEquals("804", detail.getArguments().getString("EBOOK_ID"));
        // The detail fills its title from its own call, so the test waits for it.
        StubApi.idleUntil(() -> ((TextView) detail.getView().findViewById(R.id.ebook_item_title_tv)).getText().toString().equals("Migration routes"));
    }

    /** On a screen tall enough for every book, Back from a detail lists each book once. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void backOnATallScreenListsEachBookOnce() {
        StubApi.start("en");
        MainActivity activity = openEBooksTab();
        // At 2000dp the whole first page fits, so the list end is already visible and page 1 loads
        // without any scrolling.
        StubApi.idleUntil(() -> list(activity).getAdapter().getItemCount() == 4);
        StubApi.settle();
        tapRow(list(activity), 0);
        tab(activity, R.id.tab4).getView().findViewById(R.id.back_iv).performClick();
        StubApi.idleUntil(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 0);
        StubApi.settle();
        frames();
        // Settling again after a frame lets any page request caused by the new layout answer too.
        // A page loaded twice would push the count above 4.
        StubApi.settle();
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void lastReadRowAppearsOnceItsBookIsLoadedAndOpensTheSavedPage() {
        Context ctx = StubApi.start("en");
        // The saved page is the book URL with a #page2 anchor. The reader must load exactly this
        // value.
        String saved = ApiClient.getImageBaseUrl() + BOOK + "#page2";
        // commit writes synchronously, so the values are stored before the tab reads them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LAST_READ_EBOOK_ID", "804")
                .putString("LAST_READ_EBOOK_PAGE", saved).commit();
        MainActivity activity = openEBooksTab();
        View root = tab(activity, R.id.tab4).getView();
        View lastRead = root.findViewById(R.id.last_read_rl);
        RecyclerView rv = list(activity);
        // Book 804 is on page 1, not loaded yet.
        assertEquals(3, rv.getAdapter().getItemCount());
        // The stored id 804 matches no loaded book yet, so the row stays hidden.
        assertEquals(View.GONE, lastRead.getVisibility());
        rv.scrollBy(0, 100000);
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() == 4);
        // The row appears once page 1 brings book 804, without any other action.
        assertEquals(View.VISIBLE, lastRead.getVisibility());
        assertEquals("Migration routes", ((TextView) root.findViewById(R.id.ebook_item_title_tv)).getText().toString());

        lastRead.performClick();
        frames();
        Fragment reader = tab(activity, R.id.tab4);
        assertTrue(reader instanceof AJCSFragmentFlippingBooks);
        assertEquals("EBook", reader.getArguments().getString("BOOK_TYPE"));
        assertEquals("804", reader.getArguments().getString("EBOOK_ID"));
        // The reader opens at the saved anchor rather than at the start of the book.
        assertEquals(saved, shadowOf((WebView) reader.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void ebookDetailShowsFontSizeSharesAndReads() {
        Context ctx = StubApi.start("en");
        MainActivity activity = openEBooksTab();
        tapRow(list(activity), 0);
        View v = tab(activity, R.id.tab4).getView();
        TextView summary = v.findViewById(R.id.ebook_summary_tv);
        StubApi.idleUntil(() -> summary.getText().toString().equals("Essays on regional security."));
        assertEquals("Gulf security yearbook", ((TextView) v.findViewById(R.id.ebook_item_title_tv)).getText().toString());
        ImageView image = v.findViewById(R.id.ebook_item_iv);
        StubApi.idleUntil(() -> image.getDrawable() != null);

        // Font size: 18 to 20, kept in the preferences.
        v.findViewById(R.id.font_change_iv).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.font_change_rl).getVisibility());
        v.findViewById(R.id.tv_increase_font).performClick();
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("FONT_SIZE", 0));
        // The expected value is 20sp converted to pixels with the current display metrics,
        // compared within 0.01.
        float px20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, ctx.getResources().getDisplayMetrics());
        assertEquals(px20, summary.getTextSize(), 0.01f);

        v.findViewById(R.id.share_iv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Gulf security yearbook", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://studies.example.org/en/book/801", share.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.readmore_tv).performClick();
        frames();
        Fragment reader = tab(activity, R.id.tab4);
        assertTrue(reader instanceof AJCSFragmentFlippingBooks);
        assertEquals("EBook", reader.getArguments().getString("BOOK_TYPE"));
        assertEquals("801", reader.getArguments().getString("EBOOK_ID"));
        // An e-book reader gets no MAGAZINE_ID argument.
        assertNull(reader.getArguments().getString("MAGAZINE_ID"));
        // Read more opens the book URL without any page anchor.
        assertEquals(ApiClient.getImageBaseUrl() + BOOK,
                shadowOf((WebView) reader.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** After failed calls the list end asks again, share and read more wait for the details, and an unreadable first page leaves the list empty. */
    @Test
    public void failedOrUnreadableRepliesLeaveListAndDetailUsable() throws Exception {
        Context ctx = StubApi.start("en");
        // Only the id is stored here, with no saved page.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LAST_READ_EBOOK_ID", "804").commit();
        MainActivity activity = openEBooksTab();
        StubApi.settle();
        String api = System.getProperty("ajcs.api.url");
        try {
            FailedCallTest.useApi(api.replace("/mapi/", "/missing/"));
            RecyclerView rv = list(activity);
            // Each round scrolls up a little and back down, so the list end is reached again and
            // asks for page 1 once more. One error per round shows that the request repeats after
            // a failure.
            for (int i = 0; i < 2; i++) {
                rv.scrollBy(0, -100);
                rv.scrollBy(0, 100000);
                assertEquals(1, FailedCallTest.cancelErrors());
            }
            tapRow(rv, 0);
            // The detail call fails as well, giving exactly one error.
            assertEquals(1, FailedCallTest.cancelErrors());
            View v = tab(activity, R.id.tab4).getView();
            v.findViewById(R.id.share_iv).performClick();
            v.findViewById(R.id.readmore_tv).performClick();
            frames();
            // Without loaded details, neither share nor read more starts anything, and the detail
            // stays in place.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(tab(activity, R.id.tab4) instanceof AJCSEBookDetailFragment);

            // Back asks for page 0 again; a reply that is not the rows object leaves the list empty.
            v.findViewById(R.id.back_iv).performClick();
            assertEquals(1, FailedCallTest.cancelErrors());
            Fragment books = tab(activity, R.id.tab4);
            ((IResponse) books).onSuccess("<html>Service unavailable</html>", "getBooks");
            frames();
            assertEquals(0, list(activity).getAdapter().getItemCount());
            // The row stays hidden even though id 804 is stored, because no book is loaded.
            assertEquals(View.GONE, books.getView().findViewById(R.id.last_read_rl).getVisibility());
        } finally {
            FailedCallTest.useApi(api);
        }
    }
}
