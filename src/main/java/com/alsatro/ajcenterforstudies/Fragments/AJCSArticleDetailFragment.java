/*
 * Shows one article fetched from the server: date, title, summary, image, an HTML body rendered in
 * a WebView, and an optional author card and reference list. onCreateView builds the views, shows
 * the loading dialog and requests the article by the ARTICLE_ID argument. onSuccess parses the
 * reply and, when the article lists authors, requests the first author before calling populateUI;
 * otherwise it calls populateUI at once. The reader's font size is kept in shared preferences and
 * stepped by 2 between 18 and 24. While resumed, the screen may rotate, and the activity's tab bar
 * is hidden in landscape.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.CustomViews.LoadingDialogue;
import com.alsatro.ajcenterforstudies.Helpers.CircleTransform;
import com.alsatro.ajcenterforstudies.Helpers.DateUtils;
import com.alsatro.ajcenterforstudies.Helpers.DownloadTask;
import com.alsatro.ajcenterforstudies.Models.ArticleDetail;
import com.alsatro.ajcenterforstudies.Models.Author;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;

public class AJCSArticleDetailFragment extends Fragment implements IResponse, MainActivity.IOnBackPressed {

    /**
     * Stays null until the first getArticleDetails response arrives, so the share, download and
     * image handlers rely on that response having been parsed.
     */
    private ArticleDetail articleDetails;
    /**
     * Set only when the article has author IDs and the author request succeeds; populateUI reads
     * it only in that case.
     */
    private Author authorDetails;
    private ImageView iv_back, iv_shareArticle, iv_downloadArticle, iv_FontChange,
            iv_articleImage;
    private TextView tv_navigationTitle, tv_articleDate, tv_articleTitle, tv_articleSummary,
            tv_articleCaption, tv_articleDescription;
    private RelativeLayout rl_FontChangeView, rl_aboutAuthor, rl_references;
    private ImageView iv_articleAuthor;
    private TextView tv_about_author_title, tv_authorName, tv_authorDescription;
    private TextView tv_articleReferences, tv_refrencesTitle;
    private TextView tv_increaseFont, tv_decreaseFont;
    private WebView webview;

    AppCompatActivity fm;
    Context currentContext;
    View view;
    /**
     * Current WebView default font size, mirrored to the FONT_SIZE preference on every change.
     */
    private Integer fontSize;
    private SharedPreferences sharedPreferences;

    private ScrollView sv_main;

    private CallApi callAPI = null;
    private Gson gson = null;
    private LoadingDialogue loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_article_detail, container, false);

        callAPI = new CallApi(getContext(), this);
        gson = new Gson();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // 18 is used when nothing is stored, and it is also the size at which the decrease button
        // disables itself.
        fontSize = sharedPreferences.getInt("FONT_SIZE", 18);

        loadingDialog = new LoadingDialogue(getContext());
        // The dialog stays up until the WebView finishes loading or reports an error, or a
        // request fails.
        showLoadingDialog(true, "Loading");
        initUI();
        setFonts();

        // The tag "getArticleDetails" must match the string checked in onSuccess, which routes the
        // reply by that tag.
        if (getArguments() != null) {
            String articleId = getArguments().getString("ARTICLE_ID");
            ApiEndPoints articleApi = ApiClient.getClient().create(ApiEndPoints.class);
            String currentLanguage = getContext().getResources().getString(R.string.CURRENT_LANGUAGE);
            callAPI.callService(articleApi.getArticleDetails(currentLanguage, articleId), "getArticleDetails");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the screen rotate while this fragment is in front; onPause locks it back to
        // portrait.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shows the tab bar again, since onConfigurationChanged hides it while in landscape.
        TabHost tabHost = getActivity().findViewById(R.id.tabHost);
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is shown only in portrait
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            TabHost tabHost = getActivity().findViewById(R.id.tabHost);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else {
            TabHost tabHost = getActivity().findViewById(R.id.tabHost);
            tabHost.getTabWidget().setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The document is fetched only once the article has arrived and the user has granted
        // storage access (the first permission asked for, WRITE_EXTERNAL_STORAGE).
        if (articleDetails != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The document path from the article is appended to the image base URL to form the
            // download address.
            new DownloadTask(getActivity(), ApiClient.getImageBaseUrl() + articleDetails.documents);
        }
    }

    private void initUI() {
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack at once, returning to whatever screen
                // opened it.
                getFragmentManager().popBackStackImmediate();
            }
        });

        tv_navigationTitle = view.findViewById(R.id.nav_title_tv);

        iv_shareArticle = view.findViewById(R.id.share_iv);
        iv_downloadArticle = view.findViewById(R.id.download_iv);
        iv_shareArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
            }
        });
        iv_downloadArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1. The grant result comes back through onRequestPermissionsResult,
                // which checks only the first entry.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1);
            }
        });
        iv_FontChange = view.findViewById(R.id.font_change_iv);
        iv_FontChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the font-size panel; rl_FontChangeView is assigned below, which is in
                // time because the click can only happen after initUI returns.
                if (rl_FontChangeView.getVisibility() == View.VISIBLE)
                    rl_FontChangeView.setVisibility(View.GONE);
                else
                    rl_FontChangeView.setVisibility(View.VISIBLE);
            }
        });

        // Arabic builds swap in a different icon for the font button.
        if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar"))
            iv_FontChange.setImageResource(R.drawable.change_font_ar);
        rl_FontChangeView = view.findViewById(R.id.font_change_rl);
        tv_decreaseFont = view.findViewById(R.id.tv_decrease_font);
        tv_decreaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any decrease makes room to grow again, so the increase button is re-enabled
                // first.
                tv_increaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_increaseFont.setEnabled(true);
                // Each press moves the size by 2 and saves it at once with commit. For example, 20
                // becomes 18, which matches the floor and disables this button.
                fontSize = fontSize - 2;
                webview.getSettings().setDefaultFontSize(fontSize);
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                if (fontSize == 18) {
                    tv_decreaseFont.setEnabled(false);
                    tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        tv_increaseFont = view.findViewById(R.id.tv_increase_font);
        tv_increaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the decrease handler. For example, 22 becomes 24, which matches the
                // ceiling and disables this button.
                tv_decreaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_decreaseFont.setEnabled(true);
                fontSize = fontSize + 2;
                webview.getSettings().setDefaultFontSize(fontSize);
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                if (fontSize == 24) {
                    tv_increaseFont.setEnabled(false);
                    tv_increaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });
        // Sets the starting state of the buttons from the stored size: 24 disables plus, 18
        // disables minus, and sizes in between leave both enabled.
        if (fontSize == 24) {
            tv_increaseFont.setEnabled(false);
            tv_increaseFont.setTextColor(Color.parseColor("#555555"));
        } else if (fontSize == 18) {
            tv_decreaseFont.setEnabled(false);
            tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
        }


        sv_main = view.findViewById(R.id.main_scrollview);
        sv_main.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Any touch down or up on the article hides the font panel. Returning false lets
                // the ScrollView still handle the touch and scroll.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
                    rl_FontChangeView.setVisibility(View.GONE);
                return false;
            }

        });
        tv_articleDate = view.findViewById(R.id.article_item_date_tv);
        tv_articleTitle = view.findViewById(R.id.article_item_title_tv);
        tv_articleSummary = view.findViewById(R.id.article_item_summary_tv);
        iv_articleImage = view.findViewById(R.id.article_item_iv);
        tv_articleCaption = view.findViewById(R.id.article_item_image_caption_tv);

        tv_articleDescription = view.findViewById(R.id.article_item_body_tv);
        iv_articleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle imageargs = new Bundle();
                // Passes the image path as received from the article, without the image base URL
                // that populateUI prepends when loading the thumbnail.
                imageargs.putString("IMAGE_URL", articleDetails.image);
                Fragment fullScreenImageFragment = new AJCSFullScreenImageFragment();
                fullScreenImageFragment.setArguments(imageargs);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The slide direction is mirrored for Arabic, so the new screen enters from the
                // reading side.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                // The image fragment replaces the container that holds this article and goes on
                // the back stack, so Back returns to the article.
                transaction.replace(getId(), fullScreenImageFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        webview = view.findViewById(R.id.article_item_body_webview);
        // JavaScript and DOM storage are enabled so embedded scripts in the article body can run;
        // zoom is off so the font buttons control text size.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);
        // Starts the WebView at the stored size, before any HTML is loaded.
        webview.getSettings().setDefaultFontSize(fontSize);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Links containing "#a" are treated as reference anchors and scroll the outer
                // ScrollView to the references block. Any other link is handed to another app.
                // Returning true stops the WebView from navigating itself.
                if (urlNewString.contains("#a"))
                    sv_main.smoothScrollTo(0, rl_references.getTop());
                else
                    GetUrlFromIntent(urlNewString);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Same routing as the string overload, for platform versions that pass a request
                // object instead of a URL.
                if (request.getUrl().toString().contains("#a"))
                    sv_main.smoothScrollTo(0, rl_references.getTop());
                else
                    GetUrlFromIntent(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Because showLoadingDialog shows only when the dialog is not already up, and
                // dismisses otherwise, this call toggles whatever state the dialog is in.
                showLoadingDialog(true, "Loading");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the dialog once the body has rendered, ending the wait started in
                // onCreateView.
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Also dismisses on a load error, so a broken resource does not leave the dialog
                // up.
                loadingDialog.dismiss();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A history update to an "#a" anchor or to the base64 data URL scrolls to the
                // references, covering anchor jumps that do not pass through
                // shouldOverrideUrlLoading.
                if (url.contains("#a") || url.contains("data:text/html;charset=utf-8;base64,")) {
                    sv_main.smoothScrollTo(0, rl_references.getTop());
                }
            }

        });

        rl_aboutAuthor = view.findViewById(R.id.about_author_rl);
        tv_about_author_title = view.findViewById(R.id.about_author_title_tv);
        iv_articleAuthor = view.findViewById(R.id.author_item_iv);
        tv_authorName = view.findViewById(R.id.author_item_name_tv);
        tv_authorDescription = view.findViewById(R.id.author_item_description_tv);

        rl_references = view.findViewById(R.id.references_rl);
        tv_refrencesTitle = view.findViewById(R.id.references_title_tv);
        tv_articleReferences = view.findViewById(R.id.references_tv);

    }

    private void setFonts() {
        Typeface tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface tfMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));

        tv_navigationTitle.setTypeface(tfMedium);
        tv_articleDate.setTypeface(tfRegular);
        tv_articleTitle.setTypeface(tfMedium);
        tv_articleSummary.setTypeface(tfRegular);
        tv_articleCaption.setTypeface(tfRegular);
        tv_articleDescription.setTypeface(tfRegular);

        tv_about_author_title.setTypeface(tfMedium);
        tv_authorName.setTypeface(tfMedium);
        tv_authorDescription.setTypeface(tfMedium);

        tv_articleReferences.setTypeface(tfRegular);
        tv_refrencesTitle.setTypeface(tfMedium);
    }

    /**
     * Needs articleDetails to be set and, when authorIds is non-empty, authorDetails as well. It
     * is called only from onSuccess, after those replies are parsed.
     */
    private void populateUI() {
        if (getArguments() != null) {
            if (getArguments().getString("CATEGORY_NAME") != null)
                tv_navigationTitle.setText(getArguments().getString("CATEGORY_NAME"));
        }
        try {
            // Input and output patterns are the same. On a ParseException the date view simply
            // keeps its layout text.
            String articleDate = DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", articleDetails.created);
            tv_articleDate.setText(articleDate);
        } catch (ParseException e) {
            ;
        }

        // INVISIBLE hides the download icon but keeps its space, so the other toolbar icons do not
        // shift.
        if (articleDetails.documents.isEmpty())
            iv_downloadArticle.setVisibility(View.INVISIBLE);

        // Html.fromHtml followed by toString drops the markup and entities, leaving plain text.
        tv_articleTitle.setText(Html.fromHtml(articleDetails.title).toString());
        tv_articleSummary.setText(Html.fromHtml(articleDetails.summary).toString());
        Picasso.get().load(ApiClient.getImageBaseUrl() + articleDetails.image).into(iv_articleImage);
        tv_articleCaption.setText(articleDetails.mediaCaption);

        String fontName = getResources().getString(R.string.RegularFont);
        String fontFamily = getResources().getString(R.string.font_family);

        // The body goes into the WebView. The TextView stays INVISIBLE, so it still takes up
        // layout space.
        tv_articleDescription.setVisibility(View.INVISIBLE);
        webview.setVisibility(View.VISIBLE);

        String textdirection;
        if (getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar"))
            textdirection = "rtl";
        else
            textdirection = "ltr";

        String bodyHTML = articleDetails.bodyHTML;

        // Each listed opening tag gets a dir attribute set to rtl or ltr, plus the bare tokens
        // "text-align: justify;". For example, in Arabic `<p class="x">` becomes `<p text-align:
        // justify; dir="rtl" class="x">`.
        bodyHTML = bodyHTML.replace("<p", "<p text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<span", "<span text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<h1", "<h1 text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<h2", "<h2 text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<table", "<table text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<tr", "<tr text-align: justify; dir=\"" + textdirection + "\"");
        // Table cells also get a 150px minimum width, so wide tables overflow sideways instead of
        // squeezing their columns.
        bodyHTML = bodyHTML.replace("<td", "<td style=\"min-width:150px;\" text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<ul", "<ul text-align: justify; dir=\"" + textdirection + "\"");
        bodyHTML = bodyHTML.replace("<li", "<li text-align: justify; dir=\"" + textdirection + "\"");

        // Wraps every table in a div that scrolls horizontally. The earlier "<table" replacement
        // left the tag name first, so this match still finds it.
        bodyHTML = bodyHTML.replace("<table", "<div dir=\"" + textdirection + "\" style=\"width: 100%; padding: 10px; margin-bottom: 15px; overflow-y: hidden; -webkit-scrollbar: 100px; -webkit-scrollbar-thumb: background: #41617D; border: 1px solid #ddd; min-height: 0.01%; overflow-x: auto;\"><table");
        // Closes the wrapper div opened for each table.
        bodyHTML = bodyHTML.replace("</table>", "</table></div>");
        // The page is loaded with an empty base URL, so site-relative paths would not resolve. For
        // example, "/sites/default/files/a.jpg" becomes the image base URL followed by
        // "/sites/default/files/a.jpg".
        bodyHTML = bodyHTML.replace("/sites/default", ApiClient.getImageBaseUrl() + "/sites/default");
        // Scales every image to the WebView width and keeps its aspect ratio.
        bodyHTML = bodyHTML.replace("<img ", "<img width=100% height=auto ");
        // Removes every occurrence of the literal "&amp;t=1s" from the body.
        bodyHTML = bodyHTML.replace("&amp;t=1s", "");


        // Registers the bundled regular font under the family name ALJAZEERA. The body's inline
        // style names that family and, being inline, takes precedence over the body rule that uses
        // the font_family resource.
        String customCss = "<head><style>@font-face {font-family: 'ALJAZEERA' ;src: url('file:///android_asset/fonts/" + fontName + "');}body {font-family: '" + fontFamily + "';} " + "table { width: 100%; margin-bottom: 15px; overflow-y: hidden; -webkit-overflow-scrolling: auto; border: 1px solid #8a6d3b; min-height: 0.01%; overflow-x: scroll; } " + "</style></head>";
        String myHtmlString = "<html>" + customCss + "<body style=\"font-family: ALJAZEERA; text-align: justify;\">" + bodyHTML + "</body></html>";

        // The HTML is loaded directly with an empty base URL and an empty history URL, so only
        // absolute links and paths resolve.
        webview.loadDataWithBaseURL("", myHtmlString, "text/html", "utf-8", "");


        // The author card is shown only when the article lists author IDs. authorDetails was
        // fetched for the first ID in onSuccess.
        if (articleDetails.authorIds.length() > 0) {
            rl_aboutAuthor.setVisibility(View.VISIBLE);

            Picasso.get().
                    load(ApiClient.getImageBaseUrl() + authorDetails.imageUrl)
                    .placeholder(R.drawable.person_thumb)
                    .resize(100, 100)
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(iv_articleAuthor);

            tv_authorName.setText(Html.fromHtml(authorDetails.name).toString());
            tv_authorDescription.setText(Html.fromHtml(authorDetails.description).toString());

        } else {
            rl_aboutAuthor.setVisibility(View.GONE);
        }

        if (articleDetails.references.length() > 0) {
            rl_references.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument
                // form.
                tv_articleReferences.setText(Html.fromHtml(articleDetails.references, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv_articleReferences.setText(Html.fromHtml(articleDetails.references));
            }
            // Links in the references follow the same "#a" rule as the WebView, so an anchor
            // scrolls back to the top of the references block instead of opening externally.
            tv_articleReferences.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (url.contains("#a"))
                        sv_main.smoothScrollTo(0, rl_references.getTop());
                    else
                        GetUrlFromIntent(url);
                }
            });
        } else {
            rl_references.setVisibility(View.GONE);
        }


    }

    private void shareTextUrl() {
        // Shares the article title as the subject and the article URL as the text, through a
        // system chooser.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, articleDetails.title);
        share.putExtra(Intent.EXTRA_TEXT, articleDetails.articleUrl);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Opens any URL with ACTION_VIEW, leaving it to whichever installed app handles that URI.
     */
    public void GetUrlFromIntent(String url) {
        Intent secondeintent = new Intent(android.content.Intent.ACTION_VIEW);
        secondeintent.setData(Uri.parse(url));
        startActivity(secondeintent);
    }

    /**
     * Any call that does not show the dialog dismisses it, including a call with status true while
     * the dialog is already showing. An empty message hides the dialog's text view. Exceptions are
     * only printed, so a detached context cannot crash the caller.
     */
    private void showLoadingDialog(boolean status, String message) {
        try {
            if (loadingDialog != null) {
                if (status && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                    if (message.isEmpty()) {
                        loadingDialog.textView.setVisibility(View.GONE);
                    } else {
                        loadingDialog.setMessage(message);
                    }
                } else
                    loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        // A reply of "[]" means no article was found, and nothing further happens. Otherwise only
        // the first element of the parsed array is used.
        if (tag.equalsIgnoreCase("getArticleDetails")) {
            if (!response.equals("[]")) {
                Type type = TypeToken.getParameterized(ArrayList.class, ArticleDetail.class).getType();
                ArrayList<ArticleDetail> articleDetails = gson.fromJson(response, type);
                this.articleDetails = articleDetails.get(0);

                if (this.articleDetails.authorIds.length() > 0) {
                    String authorId = this.articleDetails.authorIds;
                    // Author IDs are comma-separated, and only the first is fetched. For example,
                    // "12,34" requests author "12".
                    if (this.articleDetails.authorIds.contains(",")) {
                        String[] stringArray = this.articleDetails.authorIds.split(",");
                        authorId = stringArray[0];
                    }
                    ApiEndPoints authorApi = ApiClient.getClient().create(ApiEndPoints.class);
                    String currentLanguage = getContext().getResources().getString(R.string.CURRENT_LANGUAGE);

                    // The author reply comes back through this same method under the
                    // "getAuthorDetails" tag, and populateUI runs only after that reply.
                    callAPI.callService(authorApi.getAuthorDetails(currentLanguage, authorId), "getAuthorDetails");
                } else {
                    populateUI();
                }
            }

        } else if (tag.equalsIgnoreCase("getAuthorDetails")) {
            // An empty author array leaves populateUI uncalled, so the article views stay
            // unfilled.
            if (!response.equals("[]")) {
                Type type = TypeToken.getParameterized(ArrayList.class, Author.class).getType();
                ArrayList<Author> authorDetails = gson.fromJson(response, type);
                this.authorDetails = authorDetails.get(0);

                populateUI();
            }
        }
    }

    @Override
    public void onError(String responseMsg, String tag) {
        // Only the dialog is dismissed. populateUI is not called, so the screen keeps its empty
        // layout.
        showLoadingDialog(false, "");
    }

    @Override
    public void onFailed(Throwable throwable, String tag) {
        // A failed request is handled like an error response: only the dialog is dismissed.
        showLoadingDialog(false, "");
    }

    @Override
    public boolean onBackPressed() {

        // Returns true on every back press, whatever state the article is in.
        return true;
    }
}
