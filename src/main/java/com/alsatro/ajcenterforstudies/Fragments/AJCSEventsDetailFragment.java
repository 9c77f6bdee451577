/*
 * Shows one event fetched by the id passed in the arguments, then renders its HTML body in a
 * WebView with a font size the user can change. onCreateView inflates the layout, reads the saved
 * size, wires the controls in initUI and sends the detail request. onSuccess parses the reply into
 * eventDetail and hands it to populateUI, which fills the header views and loads the rewritten
 * body. The request path and the WebView client share one loading dialog, which the client shows
 * when a page starts and closes when it finishes or fails. The host activity's tab bar is hidden
 * in landscape and shown again in portrait and on pause.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.CustomViews.LoadingDialogue;
import com.alsatro.ajcenterforstudies.Helpers.DateUtils;
import com.alsatro.ajcenterforstudies.Models.EventDetail;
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

public class AJCSEventsDetailFragment extends Fragment implements IResponse {

    /**
     * Inflated root. initUI looks up every child view through it, so it must be set before initUI
     * runs.
     */
    View view;
    AppCompatActivity fm;
    Context currentContext;

    private CallApi callAPI = null;      // For network connection
    private Gson gson = null;               // For data parsing
    /**
     * One instance is shared by the request callbacks and the WebView client, and both open and
     * close it.
     */
    private LoadingDialogue loadingDialog;

    private ImageView iv_shareEvent, iv_back, iv_FontChange;
    private TextView tv_eventDate, tv_eventTitle;
    private ImageView iv_eventImage;
    private TextView tv_eventCaption, tv_eventSummary, tv_eventDescription;
    /**
     * Null until the first non-empty reply arrives, which is why shareTextUrl checks it.
     */
    private EventDetail eventDetail;
    private WebView webview;
    /**
     * Default WebView font size, saved under FONT_SIZE. The step buttons move it by 2 and disable
     * themselves at 18 and 24.
     */
    private Integer fontSize;
    private SharedPreferences sharedPreferences;
    private RelativeLayout rl_FontChangeView;
    private ScrollView mainScrollView;
    private TextView tv_decreaseFont, tv_increaseFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_event_detail, container, false);

        callAPI = new CallApi(getContext(), this);
        gson = new Gson();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // 18 is both the default and the value at which the decrease button turns itself off.
        fontSize = sharedPreferences.getInt("FONT_SIZE", 18);
        loadingDialog = new LoadingDialogue(getContext());

        // initUI must run before setFonts, because setFonts styles the text views that initUI
        // looks up.
        initUI();
        setFonts();

        // Without arguments, no request is sent and the views stay empty.
        if (getArguments() != null) {
            // The dialog opens before the request is sent. The WebView callbacks dismiss it after
            // populateUI loads the body; onError, onFailed and an empty reply dismiss it at once.
            showLoadingDialog(true, "Loading");
            String eventId = getArguments().getString("EVENT_ID");
            ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
            // The reply comes back in onSuccess, onError or onFailed with the tag getEventDetails.
            // The current language code from resources is sent along with the id.
            callAPI.callService(apiService.getEventDetails( getContext().getResources().getString(R.string.CURRENT_LANGUAGE), eventId), "getEventDetails");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is visible it may rotate freely. onPause locks it to portrait again.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Leaving the screen restores portrait and shows the activity's tab bar, undoing any
            // hiding done in onConfigurationChanged.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TabHost mTabHost = getActivity().findViewById(R.id.tabHost);
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            TabHost mTabHost = getActivity().findViewById(R.id.tabHost);
            mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else {
            TabHost mTabHost = getActivity().findViewById(R.id.tabHost);
            mTabHost.getTabWidget().setVisibility(View.GONE);
        }
    }

    private void initUI() {
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack that the list screen added it to.
                getFragmentManager().popBackStackImmediate();
            }
        });

        iv_shareEvent = view.findViewById(R.id.share_iv);
        iv_shareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
            }
        });

        mainScrollView = view.findViewById(R.id.main_scrollview);
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Hide the font size panel on any touch of the content
                    rl_FontChangeView.setVisibility(View.GONE);
                }
                // Returning false lets the scroll view still handle every touch, so scrolling
                // keeps working while the panel is hidden.
                return false;
            }
        });

        tv_eventDate = view.findViewById(R.id.event_item_date_tv);
        tv_eventTitle = view.findViewById(R.id.event_item_title_tv);
        tv_eventSummary = view.findViewById(R.id.event_item_summary_tv);
        iv_eventImage = view.findViewById(R.id.event_item_iv);
        tv_eventCaption = view.findViewById(R.id.event_item_image_caption_tv);
        tv_eventDescription = view.findViewById(R.id.event_item_body_tv);

        iv_FontChange = view.findViewById(R.id.font_change_iv);
        iv_FontChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_FontChangeView.getVisibility() == View.VISIBLE) {
                    rl_FontChangeView.setVisibility(View.GONE);
                } else {
                    rl_FontChangeView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Arabic uses its own icon for the font control.
        if(getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
            iv_FontChange.setImageResource(R.drawable.change_font_ar);
        }

        // The panel is looked up after the listeners above that use it. They only read it when
        // invoked, and by then it is set.
        rl_FontChangeView = view.findViewById(R.id.font_change_rl);
        tv_decreaseFont = view.findViewById(R.id.tv_decrease_font);
        tv_decreaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap lowers the size by 2, applies it to the WebView at once and saves it
                // synchronously with commit. For example, 22 becomes 20, and a further tap to 18
                // disables and greys this button until increase is pressed.
                tv_increaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_increaseFont.setEnabled(true);
                fontSize = fontSize - 2;
                webview.getSettings().setDefaultFontSize(fontSize);
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                if(fontSize == 18){
                    tv_decreaseFont.setEnabled(false);
                    tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        tv_increaseFont = view.findViewById(R.id.tv_increase_font);
        tv_increaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the decrease handler: 18 steps to 20, 22 and 24, and at 24 this button
                // is disabled and greyed.
                tv_decreaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_decreaseFont.setEnabled(true);
                fontSize = fontSize + 2;
                webview.getSettings().setDefaultFontSize(fontSize);
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                if(fontSize == 24){
                    tv_increaseFont.setEnabled(false);
                    tv_increaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        // Sets the starting button states from the saved size, so a size saved at a bound opens
        // with that button already disabled.
        if(fontSize == 24){
            tv_increaseFont.setEnabled(false);
            tv_increaseFont.setTextColor(Color.parseColor("#555555"));
        } else if(fontSize == 18){
            tv_decreaseFont.setEnabled(false);
            tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
        }

        webview = view.findViewById(R.id.event_item_body_webview);
        // JavaScript and DOM storage are enabled for content in the event body. Zoom is off, so
        // the font buttons are the only text resize control.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDefaultFontSize(fontSize);
        webview.setWebViewClient(new WebViewClient() {
            // Every tapped link is handed to GetUrlFromIntent. Returning true keeps the WebView on
            // the event body instead of navigating. This String form is used on older Android
            // versions; the WebResourceRequest form below is used on newer ones.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GetUrlFromIntent(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                GetUrlFromIntent(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Fires when populateUI loads the body, so the dialog stays tied to the page load
                // until onPageFinished or onReceivedError closes it.
                showLoadingDialog(true, "Loading");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadingDialog.dismiss();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }
        });
    }

    private void setFonts() {
        // File names come from string resources and are resolved under the assets fonts folder.
        // createFromAsset throws if the named asset is not there.
        String regularFontPath = "fonts/" + getResources().getString(R.string.RegularFont);
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), regularFontPath);
        String boldFontPath = "fonts/" + getResources().getString(R.string.BoldFont);
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), boldFontPath);
        tv_eventDate.setTypeface(regularFont);
        tv_eventTitle.setTypeface(boldFont);
        tv_eventSummary.setTypeface(regularFont);
        tv_eventCaption.setTypeface(regularFont);
        tv_eventDescription.setTypeface(regularFont);
    }

    private void populateUI() {
        try {
            // The input and output patterns are the same, so the date is only reformatted. A
            // ParseException leaves the date view unchanged.
            tv_eventDate.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", eventDetail.createdDate));
        } catch (ParseException e) {
        }
        // fromHtml decodes entities and drops tags, giving plain text for the title.
        tv_eventTitle.setText(Html.fromHtml(eventDetail.name).toString());
        tv_eventSummary.setText("");
        // imageUrl is appended to the image base URL to form the full address.
        Picasso.get().load(ApiClient.getImageBaseUrl() +  eventDetail.imageUrl).into(iv_eventImage);
        tv_eventCaption.setText(eventDetail.mediaCaption);

        String regularfontFileName = getResources().getString(R.string.RegularFont);
        String fontFamily =getResources().getString(R.string.font_family);

        // The plain description view is hidden but keeps its layout space, and the body is shown
        // only in the WebView.
        tv_eventDescription.setVisibility(View.INVISIBLE);
        webview.setVisibility(View.VISIBLE);
        String direction = "ltr";
        if(getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
            direction = "rtl";
        }
        // Each replace inserts a dir attribute right after the tag name, and for most tags also
        // the text-align words. With rtl, for example, <p>x</p> becomes <p text-align: justify;
        // dir="rtl">x</p>. The second <table replace runs after the first one has added
        // attributes, so it wraps the rewritten table in a horizontally scrolling div, which the
        // </table> replace then closes. Paths under /sites/default are made absolute because the
        // page loads with an empty base URL. Images are also set to full width, and &amp;t=1s is
        // removed.
        String modifiedBody = eventDetail.body
                .replace("<p", "<p text-align: justify; dir=\""+direction+"\"")
                .replace("<span", "<span text-align: justify; dir=\""+direction+"\"")
                .replace("<h1", "<h1 text-align: justify; dir=\""+direction+"\"")
                .replace("<h2", "<h2 text-align: justify; dir=\""+direction+"\"")
                .replace("<table", "<table text-align: justify; dir=\""+direction+"\"")
                .replace( "<tr", "<tr text-align: justify; dir=\""+direction+"\"")
                .replace("<td", "<td style=\"min-width:150px;\" text-align: justify; dir=\""+direction+"\"")
                .replace( "<ul", "<ul text-align: justify; dir=\""+direction+"\"")
                .replace( "<li", "<li text-align: justify; dir=\""+direction+"\"")
                .replace("<table", "<div dir=\""+direction+"\" style=\"width: 100%; padding: 10px; margin-bottom: 15px; overflow-y: hidden; -webkit-scrollbar: 100px; -webkit-scrollbar-thumb: background: #41617D; border: 1px solid #ddd; min-height: 0.01%; overflow-x: auto;\"><table")
                .replace("</table>", "</table></div>")
                .replace("/sites/default", ApiClient.getImageBaseUrl()  + "/sites/default")
                .replace("<img ", "<img width=100% height=auto ")
                .replace("&amp;t=1s","");

        String head = "<head><style>" +
                "@font-face {font-family: 'ALJAZEERA' ;src: url('file:///android_asset/fonts/"+regularfontFileName+"');}" +
                "body {font-family: '"+fontFamily+"';} " +
                "table { width: 100%; margin-bottom: 15px; overflow-y: hidden; " +
                "-webkit-overflow-scrolling: auto; border: 1px solid #8a6d3b; min-height: 0.01%; overflow-x: scroll; }" +
                " </style></head>";
        String postData = "<html>" + head + "<body style=\"font-family: ALJAZEERA; text-align: justify;\">" + modifiedBody + "</body></html>";
        // The base and history URLs are empty strings. Tapped links still go through the
        // WebViewClient set in initUI.
        webview.loadDataWithBaseURL("", postData, "text/html", "utf-8", "");
    }

    /**
     * When isShow is true, shows the dialog with the message, or hides its text view if the
     * message is empty. When isShow is false, dismisses it. Any exception is printed and
     * swallowed.
     */
    private void showLoadingDialog(boolean isShow,String message)
    {
        try
        {
            if (loadingDialog!=null)
            {
                if (isShow && !loadingDialog.isShowing())
                {
                    loadingDialog.show();
                    if (message.isEmpty())
                    {
                        loadingDialog.textView.setVisibility(View.GONE);
                    }
                    else
                    {
                        loadingDialog.setMessage(message);
                    }
                }
                else
                {
                    loadingDialog.dismiss();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void shareTextUrl() {
        // Nothing is shared until the event has loaded.
        if (eventDetail == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen share activity from this task
        // when the task is reset from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, eventDetail.name);
        share.putExtra(Intent.EXTRA_TEXT, eventDetail.eventUrl);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * A URL that no installed app handles is ignored.
     */
    public void GetUrlFromIntent(String url) {
        // Opens the URL in whichever app handles ACTION_VIEW for it. It is called for every link
        // tapped in the body.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }


    // MARK:- Api call response
    @Override
    public void onSuccess(String body, String tag) {
        // The response is a JSON array. "[]" means no event and leaves the screen unfilled, with
        // the loading dialog closed; only the first element is shown.
        if(tag.equalsIgnoreCase("getEventDetails") && !body.equals("[]")) {
            // TypeToken keeps EventDetail as the element type at runtime, so Gson builds
            // EventDetail objects rather than maps.
            Type listType = TypeToken.getParameterized(ArrayList.class, EventDetail.class).getType();
            ArrayList<EventDetail> detail = gson.fromJson(body, listType);
            eventDetail = detail.get(0);
            populateUI();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onError(String body, String tag) {
        // Nothing is retried, and the screen stays empty.
        loadingDialog.dismiss();
    }

    @Override
    public void onFailed(Throwable failThrowable, String tag) {
        loadingDialog.dismiss();
    }
}
