/*
 * Tests search and the authors list, both reached from MainActivity's home screen and shown in the
 * tab3 container. home waits until the authors panel is visible. search types keywords, taps the
 * search icon and waits for at least a given number of result rows. Paging is driven by scrolling
 * far down and waiting for the adapter count to grow. Row and text helpers come from ArticlesTest.
 */
package com.alsatro.ajcenterforstudies;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticleDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSAuthorsListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSSearchResultsFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alsatro.ajcenterforstudies.ArticlesTest.frames;
import static com.alsatro.ajcenterforstudies.ArticlesTest.row;
import static com.alsatro.ajcenterforstudies.ArticlesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and the authors list, both from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchAuthorsTest {

    /** MainActivity with its home screen loaded (the author panel shows last). */
    static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks for null first, since before the panel is inflated getVisibility would throw.
        StubApi.idleUntil(() -> activity.findViewById(R.id.authors_rl) != null
                && activity.findViewById(R.id.authors_rl).getVisibility() == View.VISIBLE);
        return activity;
    }

    static Fragment tab3(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab3);
    }

    /**
     * results is a lower bound, because a later page may already have been appended.
     */
    static RecyclerView search(MainActivity activity, String keywords, int results) {
        View root = tab3(activity).getView();
        ((EditText) root.findViewById(R.id.search_keywords_et)).setText(keywords);
        root.findViewById(R.id.search_iv).performClick();
        RecyclerView rv = root.findViewById(R.id.search_results_rv);
        // The list end may already have asked for the next page.
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() >= results);
        return rv;
    }

    @Test
    public void searchFromHomePagesRestartsAndOpensArticle() {
        StubApi.start("en");
        MainActivity activity = home();
        activity.findViewById(R.id.search_button).performClick();
        frames();
        assertTrue(tab3(activity) instanceof AJCSSearchResultsFragment);

        // "gulf": five matches, page 1 appended at the list end.
        RecyclerView rv = search(activity, "gulf", 3);
        // Scrolling far past the end reaches the list end, which asks for page 1: three first-page
        // rows plus two give five.
        rv.scrollBy(0, 100000);
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() == 5);
        // No page request may still be in flight when the next search starts.
        StubApi.settle();

        // Two words: a new search replaces the list from page 0.
        search(activity, "gulf security", 2);
        StubApi.settle();
        // Exactly two rows after settling shows that the five earlier rows were replaced, not
        // appended to.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Gulf security after the summit", text(row(rv, 0), R.id.article_item_title_tv));
        row(rv, 1).performClick();
        frames();
        Fragment detail = tab3(activity);
        assertTrue(detail instanceof AJCSArticleDetailFragment);
        // The detail gets ARTICLE_ID 112 as an argument, then loads its title asynchronously.
        assertEquals("112", detail.getArguments().getString("ARTICLE_ID"));
        StubApi.idleUntil(() -> text(detail.getView(), R.id.article_item_title_tv).equals("Gulf security reader"));
    }

    @Test
    public void arabicKeywordsAreSent() {
        StubApi.start("ar");
        MainActivity activity = home();
        activity.findViewById(R.id.search_button).performClick();
        frames();
        // Both Arabic result titles must come back in this order.
        RecyclerView rv = search(activity, "أمن الخليج", 2);
        assertEquals("أمن الخليج بعد القمة", text(row(rv, 0), R.id.article_item_title_tv));
        assertEquals("قارئ أمن الخليج", text(row(rv, 1), R.id.article_item_title_tv));
    }

    @Test
    public void authorsHeaderOpensPagedAuthorsAndTapOpensUrl() {
        StubApi.start("en");
        MainActivity activity = home();
        activity.findViewById(R.id.authors_header_rl).performClick();
        frames();
        assertTrue(tab3(activity) instanceof AJCSAuthorsListFragment);
        RecyclerView rv = tab3(activity).getView().findViewById(R.id.authors_list_rv);
        // The first page gives at least three authors; scrolling adds one more, for four.
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() >= 3);
        rv.scrollBy(0, 100000);
        StubApi.idleUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Sara Ahmed", text(row(rv, 0), R.id.author_name_tv));
        assertEquals("Omar Khalil", text(row(rv, 3), R.id.author_name_tv));

        // Tapping an author row starts ACTION_VIEW with that author's page address.
        row(rv, 3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://studies.example.org/en/author/304", intent.getDataString());
    }
}
