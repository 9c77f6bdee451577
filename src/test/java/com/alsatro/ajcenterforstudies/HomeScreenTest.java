/*
 * Robolectric tests of MainActivity's home screen, run against StubApi answers in Arabic and
 * English. The static helpers are shared, and MainTabsTest also calls launch. launch starts the
 * stub, builds the activity and idles until loaded sees the swipe layout's spinner off. row lays
 * out a RecyclerView row before it is read, pull plays a drag gesture and then ends the spinner's
 * animation by reflection, and file reads a cache file from the app's files directory. The tests
 * check that every section is filled from the API and cached, that a later start shows the cache
 * before the answers replace it, and that missing cache files leave their panels empty.
 */
package com.alsatro.ajcenterforstudies;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Starts MainActivity in the language and waits until the home chain has ended. */
    static MainActivity launch(String language) {
        // This must run before the activity is built, because the home view starts its requests
        // while the activity is being created.
        StubApi.start(language);
        // setup() runs create, start, postCreate, resume and visible, so the home view and its
        // spinner exist when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers are only handled while the looper is idled, so the spinner is still on here
        // until loaded sees it stop.
        StubApi.idleUntil(() -> loaded(activity));
        return activity;
    }

    /** The spinner is on from the home view's creation until the chain's last answer. */
    static boolean loaded(Activity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        // Before the home view is inflated, findViewById gives null; that counts as not loaded
        // instead of throwing.
        return layout != null && !layout.isRefreshing();
    }

    static String text(View parent, int id) {
        // The id must name a TextView under parent, or the cast or the call fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Row i of a RecyclerView, scrolled into place and laid out. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // scrollToPosition only asks for a scroll, and the layout runs when the looper idles;
        // without it a row off screen has no view holder, and the next line throws a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A downward drag on the layout, as a user pulls to refresh. */
    static void pull(SwipeRefreshLayout layout) {
        // Every event shares downTime t, and event times rise with y, so the layout reads one
        // gesture.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Twenty moves, from y=30 to y=600 in steps of 30, drag far below the down point at y=10,
        // well past the pull the layout needs before it starts a refresh.
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Releasing the drag makes the layout animate the spinner into its refreshing position.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Android's draw pass calls the spinner's onAnimationEnd when its settle animation ends,
        // which fires the refresh listener; the host runs view animations without that call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            // mCircleView is a private field of the library class, so this depends on that name;
            // if the field or the method is missing, an AssertionError is thrown below.
            Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            Method end = circle.getType().getMethod("onAnimationEnd");
            end.setAccessible(true);
            // After this call isRefreshing is true and the refresh request waits until the looper
            // idles, which the English test checks.
            end.invoke(circle.get(layout));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String file(String name) throws Exception {
        // The whole file is read as UTF-8. A missing file throws, so reading a file also shows
        // that it was cached.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void arabicHomeShowsEverySectionFromTheApiAndCachesIt() throws Exception {
        MainActivity a = launch("ar");
        View home = a.findViewById(R.id.swipe_refresh_layout);

        // One indicator child per slider page, so both counts are three.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewPagerMain)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
        // The shown title must appear as a quoted JSON string in the cached slider file, a whole
        // value and not just a substring of one.
        String shown = text(home, R.id.slider_artcile_title_tv);
        assertTrue(file("home_images_slider_ar.json").contains('"' + shown + '"'));
        // Waiting until the title changes shows that the slider timer moves to another page; that
        // page's title is then checked the same way.
        StubApi.idleUntil(() -> !text(home, R.id.slider_artcile_title_tv).equals(shown));
        assertTrue(file("home_images_slider_ar.json").contains('"' + text(home, R.id.slider_artcile_title_tv) + '"'));

        assertEquals("اقرأ: طرق التجارة في الخليج", text(home, R.id.banner_item_tv));

        // The five Arabic collections in their fixed display order, with their articles.
        RecyclerView collections = a.findViewById(R.id.articles_category_rv);
        String[][] rows = {{"ورقات تحليلية", "الانتخابات والتغطية الإعلامية"}, {"تقدير موقف", "أمن الخليج بعد القمة"},
                {"تعليقات الباحثين", "تعليق على نتائج القمة"}, {"دراسات إعلامية", "الإعلام الرقمي والجمهور"}, {"أخبار المركز", "المركز يستضيف منتداه السنوي"}};
        // An equal count shows that no collection is shown beyond the five listed.
        assertEquals(rows.length, collections.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            // Each row shows its category name and the title of its first article.
            assertEquals(rows[i][0], text(row(collections, i), R.id.article_category_tv));
            assertEquals(rows[i][1], text(row(collections, i), R.id.article_title_tv1));
        }
        assertEquals("طرق التجارة في الخليج", text(row(collections, 0), R.id.article_title_tv2));
        assertEquals("الدبلوماسية الإقليمية", text(row(collections, 0), R.id.article_title_tv3));

        assertEquals("الكتاب السنوي للدراسات", text(home, R.id.publication_item_title_tv));
        assertEquals("2022", text(home, R.id.publication_year_tv));
        a.findViewById(R.id.next_publication_item_iv).performClick();
        assertEquals("قارئ أمن الخليج", text(home, R.id.publication_item_title_tv));
        assertEquals("2021", text(home, R.id.publication_year_tv));
        a.findViewById(R.id.previous_publication_item_iv).performClick();
        assertEquals("الكتاب السنوي للدراسات", text(home, R.id.publication_item_title_tv));
        // Past either end the arrows wrap round and show the item they reach.
        a.findViewById(R.id.previous_publication_item_iv).performClick();
        assertEquals("الإعلام والنزاع", text(home, R.id.publication_item_title_tv));
        a.findViewById(R.id.next_publication_item_iv).performClick();
        assertEquals("الكتاب السنوي للدراسات", text(home, R.id.publication_item_title_tv));

        assertEquals("بودكاست: أسواق الطاقة", text(home, R.id.podcast_item_title_tv));
        assertEquals("إنفوغراف: السكان", text(home, R.id.infograph_item_title_tv));
        assertEquals("محاضرات", text(home, R.id.video_item_title_tv));
        assertEquals("مراجعة كتاب: الخليج والعالم", text(home, R.id.bookreviews_item_title_tv));
        // Each panel container only becomes visible once the load has data for it.
        for (int id : new int[] {R.id.podcast_rl, R.id.infograph_rl, R.id.video_rl, R.id.bookreviews_rl, R.id.authors_rl}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // The expected author is read from the cache file, so the check holds for whichever author
        // the answer gave.
        String author = new JSONArray(file("random_author_ar.json")).getJSONObject(0).getString("name");
        assertEquals(author, text(home, R.id.authors_item_title_tv));

        for (String name : new String[] {"home_banner_ar.json", "category_articles31_ar.json", "videos_list_ar.json", "youtube_playlist_ar.json"}) {
            // More than two characters rules out an empty "[]" or "{}"; the file name in the
            // message tells which file failed.
            assertTrue(name, file(name).length() > 2);
        }
    }

    @Test
    public void englishKeepsFourCategoriesAndALaterStartShowsTheCacheFirstThenReloads() throws Exception {
        launch("en");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Four English categories are fetched and cached (Publications feeds its own panel), no others.
        for (String id : new String[] {"11", "12", "13", "14"}) {
            assertTrue(new File(dir, "category_articles" + id + "_en.json").exists());
        }
        assertFalse(new File(dir, "category_articles15_en.json").exists());

        // The banner cache and the category-14 cache are given values the API never sends, so the
        // next start's first view can be told apart from the reloaded one.
        Files.write(new File(dir, "home_banner_en.json").toPath(), "[{\"name\":\"Cached banner\",\"url\":\"a/106\"}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "category_articles14_en.json").toPath(),
                file("category_articles14_en.json").replace("Yearbook of regional studies", "Cached title").getBytes(StandardCharsets.UTF_8));

        // The view is built from the cache before the first answer can have been handled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity a = controller.get();
        View home = a.findViewById(R.id.swipe_refresh_layout);
        assertEquals("Cached banner", text(home, R.id.banner_item_tv));
        // The edited category-14 title shows in the publications panel, so that category feeds the
        // panel and not the list.
        assertEquals("Cached title", text(home, R.id.publication_item_title_tv));
        RecyclerView collections = a.findViewById(R.id.articles_category_rv);
        // Four cached categories, minus the one in the publications panel, give three rows.
        assertEquals(3, collections.getAdapter().getItemCount());
        // Finishing the lifecycle and idling lets the answers replace every cached value.
        controller.postCreate(null).resume().visible();
        StubApi.idleUntil(() -> loaded(a));
        assertEquals("Read: Gulf trade routes analysed", text(home, R.id.banner_item_tv));
        assertEquals("Yearbook of regional studies", text(home, R.id.publication_item_title_tv));
        assertEquals("Policy Briefs", text(row(collections, 0), R.id.article_category_tv));
        assertEquals("Analyses", text(row(collections, 1), R.id.article_category_tv));
        assertEquals("News", text(row(collections, 2), R.id.article_category_tv));

        // The home view found by this id is the SwipeRefreshLayout itself.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home;
        // Deleting the banner cache first means that reading it later shows the refresh wrote it
        // again, not the earlier load.
        assertTrue(new File(dir, "home_banner_en.json").delete());
        pull(layout);
        assertTrue(layout.isRefreshing());
        StubApi.idleUntil(() -> loaded(a));
        assertTrue(file("home_banner_en.json").contains("Gulf trade routes"));
    }

    /** A cache with no podcast list or playlists leaves those panels empty; the video tap does nothing. */
    @Test
    public void cachedStartWithoutThePodcastOrPlaylistFileLeavesThosePanelsEmpty() throws Exception {
        // A full load first writes every cache file, and two of them are then removed.
        launch("ar");
        // An earlier load whose podcast category held one article and whose playlists were empty.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(dir, "category_articles29_ar.json").delete());
        assertTrue(new File(dir, "youtube_playlist_ar.json").delete());

        // Only create and start run, so the panels come from the cache that is left before any
        // answer is handled.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().get();
        View home = a.findViewById(R.id.swipe_refresh_layout);
        assertEquals("", text(home, R.id.podcast_item_title_tv));
        assertEquals("إنفوغراف: السكان", text(home, R.id.infograph_item_title_tv));
        // Without a cached playlist, tapping the video panel starts no activity.
        a.findViewById(R.id.video_rl).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        StubApi.idleUntil(() -> loaded(a));
        // Once the load ends, the podcast panel is filled from the API answer.
        assertEquals("بودكاست: أسواق الطاقة", text(home, R.id.podcast_item_title_tv));
    }
}
