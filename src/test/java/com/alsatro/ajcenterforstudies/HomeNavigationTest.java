/*
 * Robolectric tests of where home-screen taps lead, on Arabic data served through StubApi. open
 * taps a view, checks the fragment class that replaced home in R.id.tab3, reads its arguments and
 * pops the back stack, so each tap starts from home again. The other tests bind
 * CategoryArticlesListAdapter directly to a recycled holder, check that the slider timer pauses
 * while home is away, and rebuild home after a load chain that failed partway. Helpers from
 * HomeScreenTest and FailedCallTest are shared.
 */
package com.alsatro.ajcenterforstudies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Adapters.CategoryArticlesListAdapter;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticleDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticlesListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSAuthorsListFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSEventsDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSMenuFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSSearchResultsFragment;
import com.alsatro.ajcenterforstudies.Models.Article;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {
    /**
     * open, find and page all read this activity, so a test must set it before using them.
     */
    private MainActivity a;

    /** Taps the view, checks the screen that replaced home, goes back and gives its arguments. */
    private Bundle open(View view, Class<? extends Fragment> screen) {
        view.performClick();
        FragmentManager fm = a.getSupportFragmentManager();
        // The click's transaction is applied at once so that findFragmentById already sees the new
        // screen.
        fm.executePendingTransactions();
        Fragment shown = fm.findFragmentById(R.id.tab3);
        assertEquals(screen, shown.getClass());
        // A screen with no arguments yields an empty bundle, so callers get null strings instead
        // of a NullPointerException.
        Bundle arguments = shown.getArguments() == null ? new Bundle() : shown.getArguments();
        // The opened screen's calls are allowed to answer while it is still shown, before it is
        // popped.
        StubApi.settle();
        fm.popBackStackImmediate();
        // Idling the looper runs the work posted while home is restored, before the next view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return arguments;
    }

    private String articleId(View view) {
        Bundle b = open(view, AJCSArticleDetailFragment.class);
        // Every article opened from home must carry PREVIOUSTSB "3" as well as its id.
        assertEquals("3", b.getString("PREVIOUSTSB"));
        return b.getString("ARTICLE_ID");
    }

    private String categoryId(View view) {
        Bundle b = open(view, AJCSArticlesListFragment.class);
        // Category lists opened from home must have SHOW_BACK set.
        assertTrue(b.getBoolean("SHOW_BACK"));
        return b.getString("ARTICLE_CATEGORY_ID");
    }

    private View find(int id) {
        return a.findViewById(id);
    }
    /** A view of slider page i (the pager builds pages 0 and 1 first, in that order). */
    private View page(int i, int id) {
        return ((ViewGroup) a.findViewById(R.id.viewPagerMain)).getChildAt(i).findViewById(id);
    }

    /** Taps the view and gives the address of the browser intent it started. */
    static String browsed(Activity a, View view) {
        view.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The address comes from the intent's data, since these taps start a browser instead of a
        // fragment.
        return intent.getDataString();
    }

    @Test
    public void homeTapsOpenTheScreensTheirCodeNames() throws Exception {
        a = HomeScreenTest.launch("ar");

        // Slide 0 names category 22 and article 205, while slide 1 is event 601 and opens the
        // event detail screen.
        assertEquals("22", categoryId(page(0, R.id.slider_article_category_tv)));
        assertEquals("205", articleId(page(0, R.id.slider_artcile_title_tv)));
        assertEquals("601", open(page(1, R.id.slider_article_category_tv), AJCSEventsDetailFragment.class).getString("EVENT_ID"));
        // The fixed block shows whichever slide the timer reached.
        assertTrue(Arrays.asList("205", "601", "208").contains(articleId(find(R.id.top_slider_iv))));
        // Its category label opens the list of the category it names (slides 205 and 208).
        TextView label = (TextView) find(R.id.slider_article_category_tv);
        // The label is filled after launch, so the test waits for text before tapping it.
        StubApi.idleUntil(() -> label.getText().length() > 0);
        assertTrue(Arrays.asList("22", "23").contains(categoryId(label)));

        assertEquals("206", articleId(find(R.id.banner_rl)));

        RecyclerView collections = a.findViewById(R.id.articles_category_rv);
        assertEquals("22", categoryId(HomeScreenTest.row(collections, 0).findViewById(R.id.category_header_rl)));
        int[] slots = {R.id.article_item_rl1, R.id.article_item_rl2, R.id.article_item_rl3};
        for (int i = 0; i < 3; i++) {
            // The list is looked up again on each pass because returning from the back stack can
            // rebuild the home view. For example, i = 1 reads slot 2 and expects article 206.
            collections = a.findViewById(R.id.articles_category_rv);
            Bundle b = open(HomeScreenTest.row(collections, 0).findViewById(slots[i]), AJCSArticleDetailFragment.class);
            assertEquals("ورقات تحليلية " + (205 + i), b.getString("CATEGORY_NAME") + " " + b.getString("ARTICLE_ID"));
        }
        collections = a.findViewById(R.id.articles_category_rv);
        // Row 1's first slot belongs to another category and opens article 201.
        assertEquals("201", articleId(HomeScreenTest.row(collections, 1).findViewById(R.id.article_item_rl1)));

        assertEquals("28", categoryId(find(R.id.publications_header_rl)));
        assertEquals("29", categoryId(find(R.id.podcast_header_rl)));
        assertEquals("30", categoryId(find(R.id.infograph_header_rl)));
        assertEquals("31", categoryId(find(R.id.bookreviews_header_rl)));
        // Publications advance once before the block is tapped, which then opens 219.
        find(R.id.next_publication_item_iv).performClick();
        assertEquals("219", articleId(find(R.id.publications_rl)));
        assertEquals("221", articleId(find(R.id.podcast_rl)));
        assertEquals("223", articleId(find(R.id.infograph_detail_rl)));
        assertEquals("225", articleId(find(R.id.bookreviews_detail_rl)));

        open(find(R.id.authors_header_rl), AJCSAuthorsListFragment.class);
        // The expected address is the url of the first author in the Arabic author file.
        String author = new JSONArray(HomeScreenTest.file("random_author_ar.json")).getJSONObject(0).getString("url");
        assertEquals(author, browsed(a, find(R.id.authors_rl)));
        assertEquals("https://www.youtube.com/playlist?list=PLar0002", browsed(a, find(R.id.video_rl)));

        // Search and menu are checked only for the screen they open.
        open(find(R.id.search_button), AJCSSearchResultsFragment.class);
        open(find(R.id.menu_button), AJCSMenuFragment.class);
    }

    /** A row recycled for a category of one article hides the slots past it, so no tap opens another category's article; one with none has no slots. */
    @Test
    public void recycledCategoryRowHidesSlotsPastItsArticles() {
        Context context = StubApi.start("en");
        HashMap<String, ArrayList<Article>> articles = new HashMap<>();
        ArrayList<ArticleCategory> categories = new ArrayList<>();
        for (int count : new int[] {3, 1, 0}) {
            ArticleCategory category = new ArticleCategory();
            // Each category's id and name are both "c" followed by its article count: c3, c1 and
            // c0.
            category.categoryId = category.name = "c" + count;
            categories.add(category);
            ArrayList<Article> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Article article = new Article();
                article.title = "t" + i;
                article.created = "05 March 2022";
                list.add(article);
            }
            // The empty category gets no map entry at all, so the adapter sees a missing key
            // rather than an empty list.
            if (count > 0) articles.put(category.categoryId, list);
        }
        CategoryArticlesListAdapter adapter = new CategoryArticlesListAdapter(context, articles, categories, 1, (v, p, t) -> {});
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 1);
        // Binding the same holder first to three articles and then to one mimics recycling: slots
        // 2 and 3, shown by the first bind, must be hidden by the second.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.article_item_rl1).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.article_item_rl2).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.article_item_rl3).getVisibility());
        // The category with no entry hides the first slot too.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.article_item_rl1).getVisibility());
    }

    /** The slider stops advancing when the home view goes and advances again when it is back. */
    @Test
    public void sliderTimerStopsWithTheHomeViewAndStartsAgainWithTheNextOne() throws Exception {
        a = HomeScreenTest.launch("ar");
        TextView title = (TextView) find(R.id.slider_artcile_title_tv);
        find(R.id.search_button).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        StubApi.settle();
        // The title is cleared and the test sleeps for real time, not looper time. Idling then
        // runs anything posted; the title staying empty shows no slide reached the old view.
        title.setText("");
        Thread.sleep(6500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", title.getText().toString());

        a.getSupportFragmentManager().popBackStackImmediate();
        // After going back, the title view is found again, and its text changing shows the timer
        // has restarted.
        TextView shown = (TextView) find(R.id.slider_artcile_title_tv);
        String first = shown.getText().toString();
        StubApi.idleUntil(() -> !shown.getText().toString().equals(first));
    }

    /** Home rebuilt after a chain that failed before the author shows no author panel. */
    @Test
    public void homeRebuiltAfterAChainThatFailedBeforeTheAuthorHidesTheAuthorPanel() throws Exception {
        StubApi.start("ar");
        String api = System.getProperty("ajcs.api.url");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The article calls after the categories' answer go to a wrong path and fail.
        StubApi.idleUntil(() -> new File(a.getFilesDir(), "article_categories_ar.json").exists());
        FailedCallTest.useApi(api.replace("/mapi/", "/missing/"));
        try {
            // The wait runs under the wrong path, and finally restores the address even if it
            // throws.
            StubApi.idleUntil(() -> HomeScreenTest.loaded(a));
        } finally {
            FailedCallTest.useApi(api);
        }

        // Going to search and back rebuilds home from what was loaded: publications show, but the
        // author panel stays hidden.
        open(find(R.id.search_button), AJCSSearchResultsFragment.class);
        assertEquals(View.VISIBLE, find(R.id.publications_rl).getVisibility());
        assertEquals(View.GONE, find(R.id.authors_rl).getVisibility());
    }
}
