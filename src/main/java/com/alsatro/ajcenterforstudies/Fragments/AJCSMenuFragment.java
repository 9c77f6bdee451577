/*
 * Builds the app's menu screen: a list of article categories followed by fixed rows, a language
 * switch and links to social networks. When the view is created, the categories come from a cached
 * JSON file in the app's files directory, named after the current language. When that file reads
 * as empty, they are requested through CallApi, and onSuccess fills the list the same way.
 * Category rows are placed first, so a row's position also indexes articleCategories, and the
 * click handler relies on that. Tapping a row opens a web page, switches the activity's tab, or
 * puts a new fragment into the tab3 container.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Adapters.MenuItemsListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AJCSMenuFragment extends Fragment implements View.OnClickListener, IResponse, MainActivity.IOnBackPressed {


    private ImageView iv_cross;
    View view;
    Context currentContext;
    AppCompatActivity fm;
    private LinearLayout ll_language;
    private ImageView iv_facebook, iv_twitter, iv_instagram, iv_soundcloud, iv_youtube, iv_whatsapp, iv_telegram;
    private TextView tv_languageChange;
    private RecyclerView menuItemsListRV;
    private CallApi callAPI = null;
    private Gson gson = null;
    private MenuItemsListAdapter menuListAdapter;
    /**
     * Backing list for the adapter, holding the labels of every row in display order: categories
     * first, then the fixed rows.
     */
    private ArrayList<String> menuItemsList;
    /**
     * Categories whose names fill the first rows of menuItemsList, index for index; the category
     * click branch looks them up by row position.
     */
    private ArrayList<ArticleCategory> articleCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();

        // This must exist before initUI, because initUI builds the adapter around this same list,
        // and the later updates fill it.
        menuItemsList = new ArrayList<>();
        initUI();
        setFonts();
        // The file name carries the language code from resources, for example
        // "article_categories_en.json". A missing file reads as an empty string, which sends the
        // code to the network request instead.
        if (readFromFile("article_categories_" + getContext().getResources().getString(R.string.CURRENT_LANGUAGE) + ".json").length() != 0) {
            String categories = readFromFile("article_categories_" + getContext().getResources().getString(R.string.CURRENT_LANGUAGE) + ".json");
            // TypeToken.getParameterized builds the runtime type ArrayList<ArticleCategory>, so
            // Gson can produce typed elements from the JSON array.
            ArrayList<ArticleCategory> allCategories = gson.fromJson(categories, TypeToken.getParameterized(ArrayList.class, ArticleCategory.class).getType());
            articleCategories = new ArrayList<>();
            for (int index = 0; index < allCategories.size(); index++) {
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("en")) {

                    // The English menu only shows these categories
                    if (allCategories.get(index).name.equalsIgnoreCase("Policy Briefs")
                            || allCategories.get(index).name.equalsIgnoreCase("Analyses")
                            || allCategories.get(index).name.equalsIgnoreCase("News")
                            || allCategories.get(index).name.equalsIgnoreCase("Publications")
                    ) {
                        // Adding the category and its label together keeps both lists aligned, so
                        // the row at position 2 is articleCategories.get(2).
                        articleCategories.add(allCategories.get(index));
                        menuItemsList.add(allCategories.get(index).name);
                    }
                } else {
                    // For languages other than English, the whole list is assigned on every pass.
                    // After the loop, articleCategories holds every category in file order, and
                    // row i matches category i.
                    articleCategories = allCategories;
                    menuItemsList.add(articleCategories.get(index).name);
                }

            }
            if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                menuItemsList.add(getContext().getString(R.string.ANNUAL_REPORTS));
            }
            menuItemsList.add(getContext().getString(R.string.EVENT));
            menuItemsList.add(getContext().getString(R.string.CONTACT_US));
            menuItemsList.add(getContext().getString(R.string.PRIVACY_POLICY));
            menuItemsList.add(getContext().getString(R.string.COOKIE_POLICY));

            // Hands the filled list to the adapter so the rows appear. The network path ends with
            // the same call.
            menuListAdapter.updateData(menuItemsList, 0);
        } else {
            // The request carries the current language code and the tag "getCategories", which
            // onSuccess checks before it builds the rows.
            callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticleCategories(getContext().getResources().getString(R.string.CURRENT_LANGUAGE)), "getCategories");

        }
        return view;
    }

    private void initUI() {
        iv_cross = view.findViewById(R.id.iv_cross);
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the last back-stack entry at once, so the screen under the menu returns.
                getFragmentManager().popBackStackImmediate();
            }
        });
        ll_language = view.findViewById(R.id.language_ll);
        ll_language.setOnClickListener(this);
        tv_languageChange = view.findViewById(R.id.language_title_tv);
        iv_facebook = view.findViewById(R.id.iv_facebook);
        iv_twitter = view.findViewById(R.id.iv_twitter);
        iv_instagram = view.findViewById(R.id.iv_instagram);
        iv_soundcloud = view.findViewById(R.id.iv_soundcloud);
        iv_youtube = view.findViewById(R.id.iv_youtube);
        iv_whatsapp = view.findViewById(R.id.iv_whatsapp);
        iv_telegram = view.findViewById(R.id.iv_telegram);
        iv_facebook.setOnClickListener(this);
        iv_twitter.setOnClickListener(this);
        iv_instagram.setOnClickListener(this);
        iv_soundcloud.setOnClickListener(this);
        iv_youtube.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_telegram.setOnClickListener(this);
        menuItemsListRV = view.findViewById(R.id.menu_items_list_rv);
        menuItemsListRV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // At this point the list is still empty; rows show only after updateData runs on either
        // the cached path or the network path.
        menuListAdapter = new MenuItemsListAdapter(getActivity(), menuItemsList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                // Rows are told apart by their text, compared ignoring case, in this order. Only a
                // row that matches none of the fixed labels reaches the final branch, where its
                // position is used as a category index.
                if (menuItemsList.get(position).equalsIgnoreCase(getContext().getString(R.string.CONTACT_US))) {
                    GetUrlFromIntent(getContext().getString(R.string.CONTACT_US_URL));
                } else if (menuItemsList.get(position).equalsIgnoreCase(getContext().getString(R.string.PRIVACY_POLICY))) {
                    GetUrlFromIntent(getContext().getString(R.string.PRIVACY_POLICY_URL));
                } else if (menuItemsList.get(position).equalsIgnoreCase(getContext().getString(R.string.COOKIE_POLICY))) {
                    GetUrlFromIntent(getContext().getString(R.string.COOKIE_POLICY_URL));
                } else if (menuItemsList.get(position).equalsIgnoreCase(getContext().getString(R.string.EVENT))) {
                    // Looks up the TabHost in the host activity's layout and moves to its first
                    // tab.
                    TabHost tabHost = getActivity().findViewById(R.id.tabHost);
                    tabHost.setCurrentTab(0);
                } else if (menuItemsList.get(position).equalsIgnoreCase(getContext().getString(R.string.ANNUAL_REPORTS))) {
                    Fragment annualReportsFragment = new AJCSAnnualReportsFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Arabic uses a different pair of enter and exit animations from every other
                    // language.
                    if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                        transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                    } else {
                        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                    }
                    transaction.replace(R.id.tab3, annualReportsFragment);
                    // Adding the transaction to the back stack lets the cross button, or a back
                    // press, bring this menu back.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Fragment articlesListFragment = new AJCSArticlesListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SHOW_BACK", true);
                    articlesListFragment.setArguments(bundle);
                    // The category is found by row position, which holds only because category
                    // rows come before every fixed row.
                    bundle.putString("ARTICLE_CATEGORY_ID", articleCategories.get(position).categoryId);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                        transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                    } else {
                        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                    }
                    transaction.replace(R.id.tab3, articlesListFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        menuItemsListRV.setAdapter(menuListAdapter);
        menuItemsListRV.setNestedScrollingEnabled(true);

    }

    private void setFonts() {
        // Loads the typeface from the assets "fonts/" folder, using a file name taken from a
        // string resource. Only the language label gets it.
        Typeface languageTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.OppositeBoldFont));
        tv_languageChange.setTypeface(languageTypeface);
    }

    public void GetUrlFromIntent(String url) {
        // ACTION_VIEW with the parsed URI lets the system choose an app that can open the address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void populateUI() {
    }

    @Override
    public void onClick(View v) {
        // The language row flips the stored choice. English switches to "ar", and any other
        // current language switches to "en".
        if (v.equals(ll_language)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            if (getContext().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("en")) {
                // commit() writes synchronously. The choice must be on disk before triggerRebirth
                // ends the process.
                sp.edit().putString("CHOOSE_LANGUAGE", "ar").commit();
            } else {
                sp.edit().putString("CHOOSE_LANGUAGE", "en").commit();
            }
            triggerRebirth(getActivity());

        } else if (v.equals(iv_facebook)) {
            GetUrlFromIntent("https://www.facebook.com/examplecenter");
        } else if (v.equals(iv_twitter)) {
            GetUrlFromIntent("https://twitter.com/examplecenter");
        } else if (v.equals(iv_instagram)) {
            GetUrlFromIntent("https://www.instagram.com/examplecenter");
        } else if (v.equals(iv_soundcloud)) {
            GetUrlFromIntent("https://soundcloud.com/examplecenter");
        } else if (v.equals(iv_youtube)) {
            GetUrlFromIntent("https://www.youtube.com/user/examplecenter?sub_confirmation=1");
        } else if (v.equals(iv_whatsapp)) {
            GetUrlFromIntent("https://wa.me/15555550100");
        } else if (v.equals(iv_telegram)) {
            GetUrlFromIntent("https://t.me/examplecenter");
        }
    }

    // Restarts the app from its launcher activity and kills the current process
    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent's component names the entry activity. makeRestartActivityTask then
        // builds an intent that starts it as the root of a fresh task.
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        // Ending the process means the next start reads the stored preferences again from scratch.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Only responses carrying the tag passed in onCreateView's request are handled.
        if (tag.equalsIgnoreCase("getCategories")) {
            // An empty JSON array adds no category rows, but the fixed rows below still follow.
            if (!response.equals("[]")) {
                ArrayList<ArticleCategory> allCategories = gson.fromJson(response, TypeToken.getParameterized(ArrayList.class, ArticleCategory.class).getType());
                articleCategories = new ArrayList<>();
                for (int index = 0; index < allCategories.size(); index++) {
                    if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("en")) {

                        // The English menu only shows these categories
                        if (allCategories.get(index).name.equalsIgnoreCase("Policy Briefs")
                                || allCategories.get(index).name.equalsIgnoreCase("Analyses")
                                || allCategories.get(index).name.equalsIgnoreCase("News")
                                || allCategories.get(index).name.equalsIgnoreCase("Publications")
                        ) {
                            articleCategories.add(allCategories.get(index));
                            menuItemsList.add(allCategories.get(index).name);
                        }
                    } else {
                        articleCategories = allCategories;
                        menuItemsList.add(articleCategories.get(index).name);
                    }

                }
            }
            // As on the cached path, only the Arabic menu gets the annual reports row, after the
            // categories and before the fixed rows.
            if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                menuItemsList.add(getContext().getString(R.string.ANNUAL_REPORTS));
            }
            // These rows always come last, after every category row and the optional annual
            // reports row, so positions below them stay valid category indexes.
            menuItemsList.add(getContext().getString(R.string.EVENT));
            menuItemsList.add(getContext().getString(R.string.CONTACT_US));
            menuItemsList.add(getContext().getString(R.string.PRIVACY_POLICY));
            menuItemsList.add(getContext().getString(R.string.COOKIE_POLICY));

            menuListAdapter.updateData(menuItemsList, 0);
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
        // Every back press reports true to the activity's back handling.
        return true;
    }

    /**
     * Writes the string's bytes over any existing file of that name in the app's files directory.
     * Exceptions are ignored, so a failed write leaves no sign.
     */
    private void writeToFile(String filename, String data) {
        File path = getContext().getFilesDir();
        File file = new File(path, filename);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(data.getBytes());
            } finally {
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    private String readFromFile(String filename) {
        File path = getContext().getFilesDir();
        File file = new File(path, filename);
        // The buffer is sized to the file's length. A missing file has length 0, so the method
        // returns "" and onCreateView falls through to the network request.
        byte[] content = new byte[(int) file.length()];

        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                // A single read fills the buffer. If opening or reading throws, the exception is
                // swallowed and the untouched buffer is still turned into a String.
                stream.read(content);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
        }


        return new String(content);
    }
}
