/*
 * Shows one e-book fetched by the EBOOK_ID argument: its title, a plain-text summary and the cover
 * image, with sharing and a read-more link that opens AJCSFragmentFlippingBooks in tab4. The
 * summary text size comes from the FONT_SIZE entry in the default shared preferences, or 18 if
 * none is stored. Buttons move it in steps of 2 between 18 and 24, and each change is written back
 * at once. ebookDetails is null until onSuccess fills it, and the share and read-more handlers
 * wait for it. While the screen is resumed the activity may rotate freely, and its tab widget is
 * hidden in landscape and shown again in portrait or on pause.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Models.Ebook;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AJCSEBookDetailFragment extends Fragment implements IResponse, MainActivity.IOnBackPressed {
    Context currentContext;
    AppCompatActivity fm;
    View view;
    private ImageView iv_back;
    private ImageView iv_shareArticle;
    private ImageView iv_FontChange;
    private RelativeLayout rl_FontChangeView;
    private TextView tv_ebookItemDate;
    private TextView tv_ebookItemTitle;
    private TextView tv_ebookSummary;
    private ImageView iv_ebookItem;
    private TextView tv_readMore;

    /**
     * Filled only by onSuccess, so it is null until the details response arrives, or for good if
     * it never does.
     */
    private Ebook ebookDetails;
    private SharedPreferences sharedPreferences;
    /**
     * Summary text size. The buttons keep it between 18 and 24 by disabling themselves at exactly
     * those values.
     */
    private Integer fontSize;
    private TextView tv_increaseFont;
    private TextView tv_decreaseFont;

    private CallApi callAPI = null;
    private Gson gson = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_ebook_detail, container, false);

        this.callAPI = new CallApi(getContext(), this);
        this.gson = new Gson();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Read before initUI, which applies it to the summary and sets the buttons' enabled state.
        this.fontSize = this.sharedPreferences.getInt("FONT_SIZE", 18);
        initUI();
        // setFonts uses the text views found in initUI, so it must come after it.
        setFonts();
        // Without arguments no request is made and the view stays unfilled.
        if (this.getArguments() != null) {
            String ebookId = getArguments().getString("EBOOK_ID");
            // Load Page Data!
            this.callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getEBooksDetails(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), ebookId),
                    "getBookDetails");
        }

        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is resumed the activity follows the sensor in all orientations, and
        // onPause locks it back to portrait.
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The tab widget may have been hidden in landscape, so it is shown again whenever this
        // screen leaves the foreground.
        TabHost tabHost = getActivity().findViewById(R.id.tabHost);
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the activity's tab widget, and landscape or any other orientation hides
        // it.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            TabHost tabHost = getActivity().findViewById(R.id.tabHost);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
        } else {
            TabHost tabHost = getActivity().findViewById(R.id.tabHost);
            tabHost.getTabWidget().setVisibility(View.GONE);
        }
    }

    private void initUI(){
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        iv_shareArticle = view.findViewById(R.id.share_iv);
        iv_shareArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextUrl();
            }
        });

        // E-book detail
        tv_ebookItemDate = view.findViewById(R.id.ebook_item_date_tv);
        tv_ebookItemTitle = view.findViewById(R.id.ebook_item_title_tv);
        tv_ebookSummary = view.findViewById(R.id.ebook_summary_tv);
        iv_ebookItem = view.findViewById(R.id.ebook_item_iv);
        tv_readMore = view.findViewById(R.id.readmore_tv);
        tv_readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read-more link uses the ebookDetails filled in by onSuccess, and does nothing
                // until they have loaded.
                if (ebookDetails == null)
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("EBOOK_PUBLICATION_URL", ebookDetails.publicationUrl);
                bundle.putString("PREVIOUSTSB", "4");
                bundle.putString("BOOK_TYPE", "EBook");
                bundle.putString("EBOOK_ID", ebookDetails.ebookId);

                Fragment detailFragment = new AJCSFragmentFlippingBooks();
                detailFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                // The flipping-book screen always replaces tab4 and goes on the back stack, so
                // popping it returns to this detail.
                transaction.replace(R.id.tab4, detailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        tv_ebookSummary.setTextSize(this.fontSize);

        iv_FontChange = this.view.findViewById(R.id.font_change_iv);
        iv_FontChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rl_FontChangeView is assigned further down in initUI. The listener reads the
                // field only when clicked, by which time it is set.
                if(rl_FontChangeView.getVisibility() == View.VISIBLE){
                    rl_FontChangeView.setVisibility(View.GONE);
                } else
                    rl_FontChangeView.setVisibility(View.VISIBLE);
            }
        });
        // Arabic uses its own font-change icon, and other languages keep the one from the layout.
        if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
            iv_FontChange.setImageResource(R.drawable.change_font_ar);
        }

        rl_FontChangeView = this.view.findViewById(R.id.font_change_rl);
        tv_decreaseFont = this.view.findViewById(R.id.tv_decrease_font);
        tv_decreaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping down always leaves room to go up again, so the increase button is
                // re-enabled and turned white.
                tv_increaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_increaseFont.setEnabled(true);
                fontSize = fontSize - 2;
                tv_ebookSummary.setTextSize(fontSize);

                // commit writes the preference synchronously, so a detail screen opened next reads
                // the new size.
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                // Example: 20 - 2 gives 18, which disables this button and greys it, so the size
                // cannot go lower.
                if(fontSize == 18){
                    tv_decreaseFont.setEnabled(false);
                    tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });
        tv_increaseFont = this.view.findViewById(R.id.tv_increase_font);
        tv_increaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_decreaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_decreaseFont.setEnabled(true);
                fontSize = fontSize + 2;
                tv_ebookSummary.setTextSize(fontSize);

                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();
                // Example: starting from 18, the presses give 20, 22 and 24, and reaching 24
                // disables this button.
                if(fontSize == 24){
                    tv_increaseFont.setEnabled(false);
                    tv_increaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });
        // Restores the button states for a stored size at either bound. Any other value leaves
        // both buttons enabled.
        if(this.fontSize == 24){
            tv_increaseFont.setEnabled(false);
            tv_increaseFont.setTextColor(Color.parseColor("#555555"));
        } else
            if(this.fontSize == 18){
                tv_decreaseFont.setEnabled(false);
                tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
            }
    }

    private void setFonts(){
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        tv_ebookItemDate.setTypeface(regularFont);
        tv_ebookItemTitle.setTypeface(boldFont);
        tv_ebookSummary.setTypeface(regularFont);
        tv_readMore.setTypeface(boldFont);
    }

    private void populateUI() {
        // No date is read from the e-book, so the date line is cleared.
        tv_ebookItemDate.setText("");
        // Html.fromHtml parses markup in the name and description, and toString keeps only their
        // plain text.
        tv_ebookItemTitle.setText(Html.fromHtml(ebookDetails.name).toString());
        tv_ebookSummary.setText(Html.fromHtml(ebookDetails.description).toString());
        // The cover URL is the API image base URL with the e-book's image path appended, and
        // Picasso loads it into the image view.
        Picasso.get().load(ApiClient.getImageBaseUrl() + ebookDetails.image).into(iv_ebookItem);
    }

    private void shareTextUrl() {
        // Nothing is shared until the details have loaded.
        if (ebookDetails == null)
            return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // The e-book's name becomes the share subject and its url the shared text. The chooser
        // lets the user pick the app to send it with.
        share.putExtra(Intent.EXTRA_SUBJECT, ebookDetails.name);
        share.putExtra(Intent.EXTRA_TEXT, ebookDetails.url);
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    @Override
    public void onSuccess(String response, String tag) {
        if(tag.equalsIgnoreCase("getBookDetails")){
            // An empty array leaves ebookDetails null. Otherwise only the first e-book in the list
            // is shown.
            if(!response.equals("[]")) {
                ArrayList<Ebook> tempList = gson.fromJson(response, TypeToken.getParameterized(ArrayList.class, Ebook.class).getType());
                this.ebookDetails = tempList.get(0);
                populateUI();
            }
        }
    }

    @Override
    public void onError(String error, String tag) {

    }

    @Override
    public void onFailed(Throwable t, String tag) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
