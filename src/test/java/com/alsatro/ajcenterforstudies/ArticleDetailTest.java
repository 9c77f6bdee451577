/*
 * Drives the article detail screen through Robolectric against the stub API. openFromArticlesTab
 * taps a category and then an article row in the English articles tab, and waits until the detail
 * shows the expected title. html reads back the body markup that the detail handed to its WebView.
 * The tests check the shown fields, reference links through tapLink, sharing, the download gated
 * on storage permission, font-size bounds kept in preferences, the Arabic right-to-left body with
 * its full-screen image and Back, and a failed article call. Each test starts the stub with a
 * language before building MainActivity, and the row, rv, text and frames helpers come from
 * ArticlesTest.
 */
package com.alsatro.ajcenterforstudies;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.CustomViews.LoadingDialogue;
import com.alsatro.ajcenterforstudies.Fragments.AJCSArticleDetailFragment;
import com.alsatro.ajcenterforstudies.Fragments.AJCSFullScreenImageFragment;
import com.alsatro.ajcenterforstudies.Fragments.TextViewLinkHandler;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.alsatro.ajcenterforstudies.ArticlesTest.frames;
import static com.alsatro.ajcenterforstudies.ArticlesTest.row;
import static com.alsatro.ajcenterforstudies.ArticlesTest.rv;
import static com.alsatro.ajcenterforstudies.ArticlesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article detail and its full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /** In the English articles tab, taps the category, then the row once it shows title; waits for the detail. */
    static View openFromArticlesTab(MainActivity activity, int category, int position, String title) {
        // The list view is taken before the category tap. The wait below reads this same view
        // again, because the test relies on a category change refilling this list rather than
        // replacing it.
        RecyclerView articles = rv(activity, R.id.tab2, R.id.articles_list_rv);
        // A page of the old category answered after the tap would join the new list.
        StubApi.settle();
        // Category 0 is already selected when the tab opens, so it is not tapped again. Any other
        // index selects that category first.
        if (category > 0) row(rv(activity, R.id.tab2, R.id.articles_category_rv), category).performClick();
        // The wait needs both enough rows and the expected title at the position. Without the
        // title check, a row left over from the previous category could be opened by mistake.
        StubApi.idleUntil(() -> articles.getAdapter().getItemCount() > position
                && text(row(articles, position), R.id.article_item_title_tv).equals(title));
        row(articles, position).performClick();
        frames();
        // The detail replaces the list in the same tab2 container, so after the frames the
        // fragment found there is the detail. Its title fills in only once the article call
        // answers, hence the second wait.
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.tab2).getView();
        StubApi.idleUntil(() -> text(root, R.id.article_item_title_tv).equals(title));
        return root;
    }

    static String html(View root) {
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call. This therefore
        // returns the HTML markup the detail passed in, not rendered text.
        return shadowOf((WebView) root.findViewById(R.id.article_item_body_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Hands a link of the text to the movement method the screen installed, as a tap on it does. */
    static void tapLink(TextView tv, String url) {
        Spanned spanned = (Spanned) tv.getText();
        // Only links that exist as URLSpans in the shown text are handed on. If the screen dropped
        // or rewrote a link, the test fails here instead of passing the URL to the handler
        // unchecked.
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (span.getURL().equals(url)) {
                ((TextViewLinkHandler) tv.getMovementMethod()).onLinkClick(url);
                return;
            }
        }
        // Reached when no span carries exactly this URL. The comparison is exact, so a trailing
        // slash or a difference in case also ends here.
        throw new AssertionError("no link " + url);
    }

    @Test
    public void articleFromListShowsEverythingSharesAndDownloads() throws Exception {
        StubApi.start("en");
        MainActivity activity = ArticlesTest.openArticlesTab();
        // Category 0 and position 0 open the first article of the category that is selected by
        // default.
        View root = openFromArticlesTab(activity, 0, 0, "Gulf security after the summit");
        // The title wait inside openFromArticlesTab does not cover the author name, which fills in
        // later.
        StubApi.idleUntil(() -> text(root, R.id.author_item_name_tv).length() > 0);
        // Article 101, then its first author 301.
        assertEquals("Sara Ahmed", text(root, R.id.author_item_name_tv));
        assertEquals("Policy Briefs", text(root, R.id.nav_title_tv));
        assertEquals("12 June 2022", text(root, R.id.article_item_date_tv));
        assertEquals("Gulf security after the summit", text(root, R.id.article_item_title_tv));
        assertEquals("Summary: Gulf security after the summit", text(root, R.id.article_item_summary_tv));
        assertEquals("Photo: the centre", text(root, R.id.article_item_image_caption_tv));
        ImageView image = root.findViewById(R.id.article_item_iv);
        // The image arrives separately from the text, so its drawable is polled before the test
        // goes on.
        StubApi.idleUntil(() -> image.getDrawable() != null);
        String body = html(root);
        // For English the body paragraph carries dir="ltr". The image tag is expected with the API
        // image base URL placed before the site path.
        assertTrue(body, body.contains("<p text-align: justify; dir=\"ltr\">Body text"));
        assertTrue(body, body.contains("><img width=100% height=auto src=\"" + ApiClient.getImageBaseUrl() + "/sites/default/files/img1.png\">"));

        // References: "#a1" stays in the article, another link opens the browser.
        assertEquals(View.VISIBLE, root.findViewById(R.id.references_rl).getVisibility());
        TextView references = root.findViewById(R.id.references_tv);
        tapLink(references, "#a1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapLink(references, "https://example.org/source");
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // check sees only the intent started by the tap just before it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/source", browser.getDataString());

        root.findViewById(R.id.share_iv).performClick();
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT rather
        // than the started intent itself.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the public article link, built from the language and article id 101.
        assertEquals("https://studies.example.org/en/article/101", share.getStringExtra(Intent.EXTRA_TEXT));

        // Download: storage access denied, nothing is fetched; granted, the document lands in Downloads.
        assertEquals(View.VISIBLE, root.findViewById(R.id.download_iv).getVisibility());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "doc1.pdf");
        root.findViewById(R.id.download_iv).performClick();
        // The tap triggers a permission request. The test answers it directly, with one DENIED
        // entry for each of the two requested permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denied download produces no event to wait for, so a fixed pause is used. The file must
        // still be absent after it.
        Thread.sleep(1000);
        assertFalse(saved.exists());
        // Granting both permissions on the shadow application lets the permission checks pass for
        // the second tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        root.findViewById(R.id.download_iv).performClick();
        // The expected size is read from the stub's copy of the file. The wait therefore ends only
        // when the whole document has been written, not when the file first appears.
        long size = Files.size(Paths.get("stubs/data/files/sites/default/files/doc1.pdf"));
        StubApi.idleUntil(() -> saved.length() == size);

        // The image opens full screen in this tab, over the article.
        root.findViewById(R.id.article_item_iv).performClick();
        frames();
        // The full-screen fragment takes over the same tab2 container that the detail occupied.
        Fragment full = activity.getSupportFragmentManager().findFragmentById(R.id.tab2);
        assertTrue(full instanceof AJCSFullScreenImageFragment);
        assertTrue(full.isVisible());
    }

    @Test
    public void fontSizeStaysIn18To24AndIsKeptDownloadHiddenWithoutDocument() {
        // StubApi.start returns the context whose default preferences hold FONT_SIZE.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StubApi.start("en"));
        MainActivity activity = ArticlesTest.openArticlesTab();
        // Article 110 has no document, authors or references.
        View root = openFromArticlesTab(activity, 2, 2, "Library opens to visitors");
        assertEquals(View.INVISIBLE, root.findViewById(R.id.download_iv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.about_author_rl).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.references_rl).getVisibility());

        root.findViewById(R.id.font_change_iv).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.font_change_rl).getVisibility());
        View increase = root.findViewById(R.id.tv_increase_font);
        View decrease = root.findViewById(R.id.tv_decrease_font);
        WebView web = root.findViewById(R.id.article_item_body_webview);
        // Decrease starts disabled because the starting size is the lower bound, 18.
        assertFalse(decrease.isEnabled());
        // Three taps take 18 to 24, so each tap adds 2: 18, 20, 22, 24. At 24, increase becomes
        // disabled.
        for (int i = 0; i < 3; i++) increase.performClick();
        assertFalse(increase.isEnabled());
        assertEquals(24, web.getSettings().getDefaultFontSize());
        assertEquals(24, prefs.getInt("FONT_SIZE", 0));

        // The next article, after a new start, opens at the kept size.
        root = openFromArticlesTab(ArticlesTest.openArticlesTab(), 2, 1, "New research fellows join");
        increase = root.findViewById(R.id.tv_increase_font);
        decrease = root.findViewById(R.id.tv_decrease_font);
        web = root.findViewById(R.id.article_item_body_webview);
        assertFalse(increase.isEnabled());
        assertEquals(24, web.getSettings().getDefaultFontSize());
        // Three taps of 2 take 24 back to 18. There decrease is disabled and increase is enabled
        // again.
        for (int i = 0; i < 3; i++) decrease.performClick();
        assertFalse(decrease.isEnabled());
        assertTrue(increase.isEnabled());
        assertEquals(18, web.getSettings().getDefaultFontSize());
        assertEquals(18, prefs.getInt("FONT_SIZE", 0));
    }

    @Test
    public void arabicHomeArticleImageOpensFullScreenAndBackReturns() {
        StubApi.start("ar");
        // With no tab tapped, the activity shows home, which lives in the tab3 container.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticlesTest.firstHomeCollection(activity).findViewById(R.id.article_item_rl1).performClick();
        frames();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.tab3);
        assertTrue(detail instanceof AJCSArticleDetailFragment);
        View root = detail.getView();
        StubApi.idleUntil(() -> text(root, R.id.article_item_title_tv).length() > 0);
        // Arabic bodies run right to left.
        assertTrue(html(root).contains("<p text-align: justify; dir=\"rtl\">"));

        root.findViewById(R.id.article_item_iv).performClick();
        frames();
        Fragment full = activity.getSupportFragmentManager().findFragmentById(R.id.tab3);
        assertTrue(full instanceof AJCSFullScreenImageFragment);
        // The full-screen fragment receives the image's site path, without the base URL, in its
        // IMAGE_URL argument.
        assertEquals("/sites/default/files/img1.png", full.getArguments().getString("IMAGE_URL"));
        ImageView photo = full.getView().findViewById(R.id.fullscreen_content);
        StubApi.idleUntil(() -> photo.getDrawable() != null);

        full.getView().findViewById(R.id.back_iv).performClick();
        frames();
        // This is an identity check: Back brings back the same detail fragment instance, not a
        // newly built one.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab3) == detail);
    }

    /** A failed article call closes the loading dialog; download waits for the article. */
    @Test
    public void failedArticleClosesLoadingDialogAndDownloadWaitsForTheArticle() throws Exception {
        StubApi.start("en");
        MainActivity activity = ArticlesTest.openArticlesTab();
        // Lets the list's own calls finish against the working URL before the URL is switched.
        StubApi.settle();
        String api = System.getProperty("ajcs.api.url");
        try {
            // Only the path segment is changed, so the host still answers but the article call
            // fails.
            FailedCallTest.useApi(api.replace("/mapi/", "/missing/"));
            row(rv(activity, R.id.tab2, R.id.articles_list_rv), 0).performClick();
            frames();
            StubApi.settle();
        } finally {
            // The working URL is restored even if a step above throws, so later tests are not
            // affected.
            FailedCallTest.useApi(api);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialogue && dialog.isShowing());
        }
        // Exactly one failed call is counted, the article's, and it is dismissed here.
        assertEquals(1, FailedCallTest.cancelErrors());

        // With access granted, a tap on download while no article is there is ignored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.getSupportFragmentManager().findFragmentById(R.id.tab2).getView().findViewById(R.id.download_iv).performClick();
        frames();
        // The detail is still in tab2 and the tap threw nothing. That is what "ignored" means in
        // this test.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab2) instanceof AJCSArticleDetailFragment);
    }
}
