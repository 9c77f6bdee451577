/*
 * Drives the Arabic UI under Robolectric against the stub API. It opens the side menu from tab3,
 * picks the annual reports row by its label and checks the reports list. It then taps a report and
 * checks that the reader fragment loads it and stores no reading position.
 */
package com.alsatro.ajcenterforstudies;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSAnnualReportsFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSFragmentFlippingBooks;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMenuFragment;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Annual reports from the (Arabic) side menu row; a tapped report opens in the reader. */
@RunWith(RobolectricTestRunner.class)
public class AnnualReportsTest {

    /**
     * Scrolls first so that the row at this position has a bound view holder, then lets pending
     * frames run; otherwise findViewHolderForAdapterPosition can return null for an off-screen
     * row.
     */
    static String text(RecyclerView rv, int position, int id) {
        rv.scrollToPosition(position);
        EBooksTest.frames();
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void menuRowListsReportsAndOpensOneInTheReader() {
        // Starts the stub server with Arabic content; the returned context is used below to find
        // the cached categories file and the preferences.
        Context ctx = StubApi.start("ar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen caches the categories; the menu builds its rows from that cache.
        StubApi.idleUntil(() -> new File(ctx.getFilesDir(), "article_categories_ar.json").length() > 0);
        EBooksTest.tab(activity, R.id.tab3).getView().findViewById(R.id.menu_button).performClick();
        EBooksTest.frames();
        Fragment menu = EBooksTest.tab(activity, R.id.tab3);
        assertTrue(menu instanceof AJCSMenuFragment);
        RecyclerView rows = menu.getView().findViewById(R.id.menu_items_list_rv);
        // Stays -1 unless a row carries the annual reports label; if several rows match, the last
        // one is kept.
        int reportsRow = -1;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(rows, i, R.id.sidemenu_item_tv).equals("التقارير السنوية")) reportsRow = i;
        }
        assertTrue(reportsRow >= 0);
        EBooksTest.tapRow(rows, reportsRow);

        Fragment reports = EBooksTest.tab(activity, R.id.tab3);
        assertTrue(reports instanceof AJCSAnnualReportsFragment);
        RecyclerView list = reports.getView().findViewById(R.id.annual_reports_list_rv);
        // The reports load asynchronously, so this waits until the adapter holds the stub's three
        // entries before any row is read.
        StubApi.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("التقرير السنوي 2021", text(list, 0, R.id.magazine_item_title_tv));
        // Position 2 is the third report; its date view shows only the year.
        assertEquals("2019", text(list, 2, R.id.magazine_item_date_tv));

        // Taps the second report; the reader must be opened with BOOK_TYPE "Report" and must load
        // the book path from the site root.
        EBooksTest.tapRow(list, 1);
        Fragment reader = EBooksTest.tab(activity, R.id.tab3);
        assertTrue(reader instanceof AJCSFragmentFlippingBooks);
        assertEquals("Report", reader.getArguments().getString("BOOK_TYPE"));
        WebView web = reader.getView().findViewById(R.id.webview);
        String url = ApiClient.getImageBaseUrl() + EBooksTest.BOOK;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A report is neither a magazine nor an e-book: no last-read place is kept for it.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url + "#page2", false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Checks every preference key, so the test passes only if no key starting with LAST_READ
        // exists at all, whatever screen wrote it.
        assertTrue(prefs.getAll().keySet().stream().noneMatch(k -> k.startsWith("LAST_READ")));
    }
}
