/*
 * Shows a publication URL from the fragment arguments in a WebView and records the reader's place
 * as they move through it. onCreateView reads BOOK_TYPE and, for "Magazine" or "EBook", the
 * matching id. It then wires the back icon and the WebView before loading EBOOK_PUBLICATION_URL.
 * Each history update in the WebView writes the book id and current URL to the default shared
 * preferences, so bookType and the id must be set before any page loads. While resumed the screen
 * may rotate freely and landscape hides the activity's tab bar; pausing locks portrait and shows
 * the tab bar again.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.R;

public class AJCSFragmentFlippingBooks extends Fragment implements MainActivity.IOnBackPressed {

    Context currentContext;
    AppCompatActivity fm;
    View view;
    private ImageView iv_back;
    private WebView webview;
    /**
     * Read from the BOOK_TYPE argument and compared case-insensitively with "Magazine" and
     * "EBook"; any other value stores no id and saves no reading position.
     */
    String bookType;
    String magazineId;
    String ebookId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_flipping_books, container, false);

        if (getArguments() != null) {
            bookType = getArguments().getString("BOOK_TYPE");
            // BOOK_TYPE is compared without a null check, so any arguments given to this fragment
            // must carry it.
            if (bookType.equalsIgnoreCase("Magazine")) {
                magazineId = getArguments().getString("MAGAZINE_ID");
            }else if(bookType.equalsIgnoreCase("EBook")){
                ebookId = getArguments().getString("EBOOK_ID");
            }
        }

        // initUI must run before populateUI, because populateUI loads into the webview field that
        // initUI looks up.
        initUI();
        setFonts();
        populateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Lets the activity follow the sensor only while this reader is in front; onPause puts
            // portrait back.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Leaving the reader restores portrait and makes the tab bar visible, whatever
            // orientation it was hidden in.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.VISIBLE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the activity's tab widget and landscape removes it from layout with GONE.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.VISIBLE);
        } else {
            ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void initUI(){
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the back stack at once, returning to the screen that
                // added it, such as the magazine detail screen, which uses addToBackStack.
                getFragmentManager().popBackStackImmediate();
            }
        });

        webview = view.findViewById(R.id.webview);
        // JavaScript and DOM storage are switched on for the publication page and zoom is switched
        // off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view,
                                        WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // Remembers the last read book and page
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload){
                // Runs for every URL the WebView adds to its history, so the saved page is always
                // the latest one visited. Each commit writes synchronously, and the id and the
                // page go in two separate edits under keys taken from string resources.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                if(bookType.equalsIgnoreCase("Magazine")) {
                    sharedPreferences.edit().putString(getString(R.string.LAST_READ_MAGAZINE_ID), magazineId).commit();
                    sharedPreferences.edit().putString(getString(R.string.LAST_READ_MAGAZINE_PAGE), url).commit();
                }else if(bookType.equalsIgnoreCase("EBook")){
                    sharedPreferences.edit().putString(getString(R.string.LAST_READ_EBOOK_ID), ebookId).commit();
                    sharedPreferences.edit().putString(getString(R.string.LAST_READ_EBOOK_PAGE), url).commit();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                 // Returning true tells the WebView the app has handled the navigation, so links
                 // followed inside the page do not load in it.
                 return true;
            }
        });
    }

    private void setFonts(){
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
    }

    private void populateUI(){
        if(getArguments() != null){
            // EBOOK_PUBLICATION_URL is read whatever BOOK_TYPE is; the magazine detail screen puts
            // its publicationUrl under this key.
            String publicationURL = getArguments().getString("EBOOK_PUBLICATION_URL");
            webview.loadUrl(publicationURL);
        }
    }
}
