package com.alsatro.ajcenterforstudies;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticleDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticlesListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The articles list (English tab two; home category header). */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static RecyclerView rv(MainActivity activity, int tab, int id) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(tab);
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        frames();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first category collection row of the loaded home screen. */
    static View firstHomeCollection(MainActivity activity) {
        StubApi.idleUntil(() -> {
            RecyclerView rv = rv(activity, R.id.tab3, R.id.articles_category_rv);
            return rv != null && rv.findViewHolderForAdapterPosition(0) != null
                    && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_header_rl) != null;
        });
        return row(rv(activity, R.id.tab3, R.id.articles_category_rv), 0);
    }

    /** English tab two, as the user taps it; waits for the first page of articles. */
    static MainActivity openArticlesTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabHost.getTabWidget().getChildAt(1).performClick();
        StubApi.idleUntil(() -> rv(activity, R.id.tab2, R.id.articles_list_rv) != null
                && rv(activity, R.id.tab2, R.id.articles_list_rv).getAdapter().getItemCount() >= 3);
        return activity;
    }

    @Test
    public void articlesTabPagesRestartsOnNewCategoryAndOpensDetail() {
        StubApi.start("en");
        MainActivity activity = openArticlesTab();
        RecyclerView categories = rv(activity, R.id.tab2, R.id.articles_category_rv);
        RecyclerView articles = rv(activity, R.id.tab2, R.id.articles_list_rv);
        // English keeps four of the seven categories, the first one selected.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Publications", text(row(categories, 3), R.id.title_tv));
        assertEquals(View.VISIBLE, row(categories, 0).findViewById(R.id.selector_iv).getVisibility());

        // The list end asks for page 1 of Policy Briefs, appended to page 0.
        articles.scrollBy(0, 100000);
        StubApi.idleUntil(() -> articles.getAdapter().getItemCount() == 4);
        assertEquals("Gulf security after the summit", text(row(articles, 0), R.id.article_item_title_tv));

        // A new category empties the list and starts again at page 0.
        row(categories, 1).performClick();
        StubApi.idleUntil(() -> articles.getAdapter().getItemCount() == 3
                && text(row(articles, 0), R.id.article_item_title_tv).equals("Elections and media coverage"));
        assertEquals(View.GONE, row(categories, 0).findViewById(R.id.selector_iv).getVisibility());
        assertEquals(View.VISIBLE, row(categories, 1).findViewById(R.id.selector_iv).getVisibility());

        row(articles, 2).performClick();
        frames();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.tab2);
        assertTrue(detail instanceof AJCSArticleDetailFragment);
        assertEquals("107", detail.getArguments().getString("ARTICLE_ID"));
        assertEquals("Analyses", detail.getArguments().getString("CATEGORY_NAME"));

        // Back, once the detail has its answers: the list is built anew, from page 0 of the first category.
        StubApi.settle();
        detail.getView().findViewById(R.id.back_iv).performClick();
        RecyclerView again = rv(activity, R.id.tab2, R.id.articles_list_rv);
        StubApi.idleUntil(() -> again.getAdapter().getItemCount() >= 3);
        StubApi.settle();
        assertEquals("Gulf security after the summit", text(row(again, 0), R.id.article_item_title_tv));
    }

    @Test
    public void homeCategoryHeaderPreselectsItsCategoryAndArabicKeepsAll() {
        StubApi.start("ar");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first Arabic home collection is category 22.
        firstHomeCollection(activity).findViewById(R.id.category_header_rl).performClick();
        frames();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.tab3);
        assertTrue(list instanceof AJCSArticlesListFragment);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.back_iv).getVisibility());
        RecyclerView categories = rv(activity, R.id.tab3, R.id.articles_category_rv);
        RecyclerView articles = rv(activity, R.id.tab3, R.id.articles_list_rv);
        StubApi.idleUntil(() -> articles.getAdapter().getItemCount() >= 3);
        assertEquals(11, categories.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(categories, 1).findViewById(R.id.selector_iv).getVisibility());
        assertEquals(View.GONE, row(categories, 0).findViewById(R.id.selector_iv).getVisibility());
        assertEquals("الانتخابات والتغطية الإعلامية", text(row(articles, 0), R.id.article_item_title_tv));
    }

    /** A tap before the first page, a failed page, a late answer of another category and a one-article category leave the list right. */
    @Test
    public void listOutlivesFailedPagesLateAnswersAndOneArticleCategory() throws Exception {
        // The stub data with articles 106-108 moved to Policy Briefs: it has seven (three pages), Analyses one.
        Path dir = Files.createTempDirectory("api");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/api.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement article : data.getAsJsonObject("en").getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("articleId").getAsString().matches("10[678]")) article.getAsJsonObject().addProperty("categoryId", "11");
        }
        Files.write(dir.resolve("api.json"), data.toString().getBytes(StandardCharsets.UTF_8));
        StubApi.start("en");
        String api = System.getProperty("ajcs.api.url");
        String missing = api.replace("/mapi/", "/missing/");
        ApiServer server = new ApiServer(dir);
        String served = "http://localhost:" + server.start(0) + "/mapi/";
        try {
            // Home loads the usual data; a list given arguments without SHOW_BACK loads these.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.tabHost.getTabWidget().getChildAt(1).performClick();
            StubApi.settle();
            FailedCallTest.useApi(served);
            Fragment list = new AJCSArticlesListFragment();
            Bundle args = new Bundle();
            args.putBoolean("SHOW_BACK", false);
            list.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.tab2, list).commitNow();
            // Its categories arrive, its first page fails; a category tap then loads again.
            FailedCallTest.useApi(missing);
            FailedCallTest.cancelErrors();
            FailedCallTest.useApi(served);
            RecyclerView categories = rv(activity, R.id.tab2, R.id.articles_category_rv);
            RecyclerView articles = rv(activity, R.id.tab2, R.id.articles_list_rv);
            row(categories, 0).performClick();
            // Page 1 follows page 0 at once, as all of page 0 is in view.
            StubApi.idleUntil(() -> articles.getAdapter().getItemCount() == 6);
            StubApi.settle();

            // Analyses, tapped while page 2 of Policy Briefs is on its way, shows its one article alone.
            frames();
            articles.scrollBy(0, 100000);
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            StubApi.settle();
            assertEquals(1, articles.getAdapter().getItemCount());
            assertEquals("Elections and media coverage", text(row(articles, 0), R.id.article_item_title_tv));

            // Page 2 fails; after Cancel the next scroll asks for page 2 again.
            row(categories, 0).performClick();
            StubApi.idleUntil(() -> articles.getAdapter().getItemCount() == 6);
            StubApi.settle();
            FailedCallTest.useApi(missing);
            articles.scrollBy(0, 100000);
            FailedCallTest.cancelErrors();
            FailedCallTest.useApi(served);
            articles.scrollBy(0, -100);
            articles.scrollBy(0, 100000);
            StubApi.idleUntil(() -> articles.getAdapter().getItemCount() == 7);
            assertEquals("Centre hosts annual forum", text(row(articles, 6), R.id.article_item_title_tv));

            // The article opens in this list's own container.
            row(articles, 0).performClick();
            frames();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab2) instanceof AJCSArticleDetailFragment);
            StubApi.settle();
        } finally {
            FailedCallTest.useApi(api);
            server.stop();
        }
    }
}
