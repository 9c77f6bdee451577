/*
 * Shows one magazine's details fetched from the server and lets the reader share its link, open it
 * in the page-flipping reader, or change the summary text size. onCreateView builds the views,
 * then requests getMagazineDetails with the current language and MAGAZINE_ID. CallApi reports back
 * to onSuccess with that tag, which parses the JSON array and fills the views from its first
 * entry. magazineDetails stays null until that reply arrives, so the read-more and share handlers
 * check it first. The summary size is kept in the FONT_SIZE preference and moves in steps of 2
 * between 18 and 24, and rotation works as in the flipping-book reader.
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
import com.alsatro.ajcenterforstudies.Models.Magazine;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AJCSMagazineDetailFragment extends Fragment implements IResponse, MainActivity.IOnBackPressed {

    Context currentContext;
    AppCompatActivity fm;
    View view;
    private ImageView iv_back, iv_magazineItem, iv_shareArticle;
    private TextView tv_magazineItemDate, tv_magazineItemTitle, tv_magazineSummary, tv_readMore;
    private SharedPreferences sharedPreferences;
    /**
     * Created in onCreateView with this fragment as its IResponse listener, so replies come back
     * to onSuccess, onError and onFailed.
     */
    private CallApi callAPI = null;
    private Gson gson = null;
    private Magazine magazineDetails;
    /**
     * Summary text size in sp, since setTextSize(float) uses sp; loaded from FONT_SIZE and saved
     * back after each change.
     */
    private Integer fontSize;
    private ImageView iv_FontChange;
    private RelativeLayout rl_FontChangeView;
    private TextView tv_increaseFont, tv_decreaseFont;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_magazine_detail, container, false);
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A first visit with nothing saved starts at 18, the lower bound, so only the increase
        // button is enabled.
        fontSize = sharedPreferences.getInt("FONT_SIZE", 18);

        // initUI must run before setFonts and before any populateUI call, because both use the
        // views it looks up.
        initUI();
        setFonts();

        if(getArguments() != null) {
            String magazineID = getArguments().getString("MAGAZINE_ID");
            // The reply arrives later through onSuccess tagged "getMagazineDetails"; without
            // arguments no request is made and the views keep their layout content.
            callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getMagazineDetails(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), magazineID), "getMagazineDetails");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.VISIBLE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.VISIBLE);
        } else {
            ((TabHost) getActivity().findViewById(R.id.tabHost)).getTabWidget().setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String result, String tag) {
        // Only the getMagazineDetails reply is handled; results with any other tag are ignored.
        if (tag.equalsIgnoreCase("getMagazineDetails")) {
            // An empty JSON array means no magazine came back, so the views stay unfilled and
            // magazineDetails stays null; otherwise only the first element is used.
            if (!result.equals("[]")) {

                // Builds the runtime type ArrayList<Magazine> so Gson can parse into a generic
                // list.
                Type listType = TypeToken.getParameterized(ArrayList.class, Magazine.class).getType();
                List<Magazine> magazineList = gson.fromJson(result, listType);
                magazineDetails = magazineList.get(0);
                populateUI();
            }
        }
    }

    @Override
    public void onError(String error, String tag) {

    }

    @Override
    public void onFailed(Throwable error, String tag) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void initUI() {

        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        iv_shareArticle = view.findViewById(R.id.share_iv);
        iv_shareArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl();
            }
        });

        tv_magazineItemDate = view.findViewById(R.id.magazine_item_date_tv);
        tv_magazineItemTitle = view.findViewById(R.id.magazine_item_title_tv);
        tv_magazineSummary = view.findViewById(R.id.magazine_summary_tv);
        iv_magazineItem = view.findViewById(R.id.magazine_item_iv);

        tv_readMore = view.findViewById(R.id.readmore_tv);
        tv_readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until onSuccess has filled in magazineDetails.
                if (magazineDetails == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // These are the keys the flipping-book reader reads: BOOK_TYPE "Magazine" makes it
                // save MAGAZINE_ID along with each visited page.
                bundle.putString("EBOOK_PUBLICATION_URL", magazineDetails.publicationUrl);
                bundle.putString("PREVIOUSTSB", "2");
                bundle.putString("BOOK_TYPE", "Magazine");
                bundle.putString("MAGAZINE_ID", magazineDetails.magazineId);

                Fragment flippingBooksFragment = new AJCSFragmentFlippingBooks();
                flippingBooksFragment.setArguments(bundle);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // For "ar" the reader slides in from the left and this screen leaves to the right,
                // mirroring the direction used for other languages.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                // Replaces whatever is in the tab2 container and records the change on the back
                // stack, so the reader's back icon returns to this screen.
                ft.replace(R.id.tab2, flippingBooksFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        //font views
        tv_magazineSummary.setTextSize(fontSize);

        iv_FontChange = view.findViewById(R.id.font_change_iv);
        iv_FontChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the font panel between VISIBLE and GONE; rl_FontChangeView is looked up
                // further down, and it is set by the time any click arrives.
                if (rl_FontChangeView.getVisibility() == View.VISIBLE) {
                    rl_FontChangeView.setVisibility(View.GONE);
                } else {
                    rl_FontChangeView.setVisibility(View.VISIBLE);
                }
            }
        });

        // For Arabic the font icon is swapped for its "ar" drawable.
        if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
            iv_FontChange.setImageResource(R.drawable.change_font_ar);
        }

        rl_FontChangeView = view.findViewById(R.id.font_change_rl);

        tv_decreaseFont = view.findViewById(R.id.tv_decrease_font);
        tv_decreaseFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After any decrease the text can grow again, so the increase button is re-enabled
                // and turned white.
                tv_increaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_increaseFont.setEnabled(true);

                // For example, 20 becomes 18; the summary resizes, the size is saved, and at 18
                // this button is disabled and greyed to #555555.
                fontSize = fontSize - 2;
                tv_magazineSummary.setTextSize(fontSize);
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
            public void onClick(View view) {
                // After any increase the text can shrink again, so the decrease button is
                // re-enabled and turned white.
                tv_decreaseFont.setTextColor(Color.parseColor("#ffffff"));
                tv_decreaseFont.setEnabled(true);

                // For example, 18 goes to 20, 22 and then 24, where this button is disabled and
                // greyed.
                fontSize = fontSize + 2;
                tv_magazineSummary.setTextSize(fontSize);
                sharedPreferences.edit().putInt("FONT_SIZE", fontSize).commit();

                if (fontSize == 24) {
                    tv_increaseFont.setEnabled(false);
                    tv_increaseFont.setTextColor(Color.parseColor("#555555"));
                }
            }
        });

        // Sets the starting button states from the stored size: 24 disables increase, 18 disables
        // decrease, and sizes in between leave both enabled.
        if (fontSize == 24) {
            tv_increaseFont.setEnabled(false);
            tv_increaseFont.setTextColor(Color.parseColor("#555555"));
        } else if (fontSize == 18) {
            tv_decreaseFont.setEnabled(false);
            tv_decreaseFont.setTextColor(Color.parseColor("#555555"));
        }
    }

    private void setFonts() {
        // Both typefaces are loaded from the assets fonts folder, under file names taken from
        // string resources.
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));

        tv_magazineItemDate.setTypeface(regularTypeface);
        tv_magazineItemTitle.setTypeface(boldTypeface);
        tv_magazineSummary.setTypeface(regularTypeface);
        tv_readMore.setTypeface(boldTypeface);
    }

    private void populateUI() {
        // populateUI is called only from onSuccess, after magazineDetails is set. Html.fromHtml
        // parses the markup in name and description, and toString drops its styling so plain text
        // is shown.
        tv_magazineItemDate.setText(magazineDetails.year);
        tv_magazineItemTitle.setText(Html.fromHtml(magazineDetails.name).toString());
        tv_magazineSummary.setText(Html.fromHtml(magazineDetails.description).toString());
        // The magazine's image path is appended to the image base URL, as on the full-screen image
        // screen.
        Picasso.get().load(ApiClient.getImageBaseUrl() + magazineDetails.image).into(iv_magazineItem);
    }

    private void shareTextUrl() {
        // Nothing is shared until the details have loaded.
        if (magazineDetails == null) {
            return;
        }
        // Sends plain text with the magazine name as subject and its publicationUrl as body, and
        // createChooser lets the user pick the receiving app each time.
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // Asks for the launched activity to be cleared from the task when the task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, magazineDetails.name);
        share.putExtra(Intent.EXTRA_TEXT, magazineDetails.publicationUrl);

        startActivity(Intent.createChooser(share, "Share link!"));
    }
}
