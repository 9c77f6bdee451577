/*
 * Follows an e-book from the list into its detail and then into the reader fragment in tab4. It
 * checks the WebView's loaded address, its JavaScript setting and its client, and the last-read
 * values stored in default shared preferences. EBooksTest helpers open the tab, tap rows, find the
 * tab4 fragment and run frames, and StubApi waits for answers. Finally it backs out twice and
 * waits for the list's last-read row.
 */
package com.alsatro.ajcenterforstudies;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSFragmentFlippingBooks;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, opened by read more; the last-read place it stores, per book type. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void readerLoadsBookKeepsLinksInsideAndStoresLastReadEBook() {
        // start returns the application context, whose default preferences the assertions read
        // later.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StubApi.start("en"));
        MainActivity activity = EBooksTest.openEBooksTab();
        EBooksTest.tapRow(EBooksTest.list(activity), 0);
        View detail = EBooksTest.tab(activity, R.id.tab4).getView();
        // Read more is tapped only after the summary text is filled, that is, once the detail has
        // its answer.
        StubApi.idleUntil(() -> ((TextView) detail.findViewById(R.id.ebook_summary_tv)).getText().length() > 0);
        detail.findViewById(R.id.readmore_tv).performClick();
        EBooksTest.frames();

        Fragment reader = EBooksTest.tab(activity, R.id.tab4);
        assertTrue(reader instanceof AJCSFragmentFlippingBooks);
        WebView web = reader.getView().findViewById(R.id.webview);
        // The expected address is the image base URL followed by EBooksTest.BOOK.
        String book = ApiClient.getImageBaseUrl() + EBooksTest.BOOK;
        assertEquals(book, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Navigation stays inside the reader: the client takes every link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, EventsTest.request("https://studies.example.org/elsewhere")));

        // The WebView reports each page reached; the reader keeps the e-book's id and page.
        client.doUpdateVisitedHistory(web, book + "#page2", false);
        // A page report stores the e-book's id and the full page address; the magazine keys stay
        // absent.
        assertEquals("801", prefs.getString(activity.getString(R.string.LAST_READ_EBOOK_ID), null));
        assertEquals(book + "#page2", prefs.getString(activity.getString(R.string.LAST_READ_EBOOK_PAGE), null));
        assertFalse(prefs.contains(activity.getString(R.string.LAST_READ_MAGAZINE_ID)));
        assertFalse(prefs.contains(activity.getString(R.string.LAST_READ_MAGAZINE_PAGE)));

        // Back twice: the list shows the last-read row for that book.
        reader.getView().findViewById(R.id.back_iv).performClick();
        EBooksTest.frames();
        // Lets the detail's API calls finish before the second back, so their answers are handled
        // first.
        StubApi.settle();
        EBooksTest.tab(activity, R.id.tab4).getView().findViewById(R.id.back_iv).performClick();
        View list = EBooksTest.tab(activity, R.id.tab4).getView();
        // The list loads asynchronously; the last-read row becomes visible and shows the stored
        // book's title.
        StubApi.idleUntil(() -> list.findViewById(R.id.last_read_rl).getVisibility() == View.VISIBLE);
        assertEquals("Gulf security yearbook", ((TextView) list.findViewById(R.id.ebook_item_title_tv)).getText().toString());
    }
}
