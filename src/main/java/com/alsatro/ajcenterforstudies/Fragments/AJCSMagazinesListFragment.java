/*
 * Shows a year-filtered, paged list of magazines and, when a last-read magazine id is saved in the
 * default shared preferences, a row that reopens that magazine in the reader. onCreateView resets
 * the state, wires up the views and requests page 0 of the first year. Every request goes through
 * CallApi with a service tag, and onSuccess, onError and onFailed route the replies on that tag. A
 * list reply replaces the list (page 0) or extends it, then either fetches the last-read
 * magazine's details or goes straight to populateUI. Scrolling to the end requests the next page,
 * gated by isLoading, and picking a year starts again at page 0.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.MagazinesListAdapter;
import com.alsatro.ajcenterforstudies.Adapters.YearsListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Magazine;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResponse so that it can be passed to CallApi as its listener for the replies handled
 * below.
 */
public class AJCSMagazinesListFragment extends Fragment implements IResponse {

    /**
     * The inflated layout, kept so initUI can look up its child views.
     */
    View view;

    /**
     * Null until the first list reply. Page 0 replies replace it, later pages append to it, and
     * list clicks index into it by adapter position.
     */
    private ArrayList<Magazine> magazinesList;
    private ArrayList<String> yearsList;

    private RecyclerView magazinesListRV;
    private RecyclerView yearsListRV;
    private MagazinesListAdapter magazineListAdapter;
    private YearsListAdapter yearsAdapter;

    private CallApi callAPI = null;
    private Gson gson = null;

    private RelativeLayout rl_lastread;
    private TextView tv_lastreadMagazineTitle;
    private ImageView iv_lastreadMagazineImage;
    private TextView navigationTextView;
    /**
     * Set only from a non-empty getMagazineDetails reply and never cleared; while it is null the
     * last-read row stays hidden.
     */
    private Magazine lastreadMagazine;

    /**
     * Zero-based page of the selected year; loadMore steps it up and a year tap resets it to 0.
     */
    private Integer currentPage;
    /**
     * Index into yearsList of the selected year, where 0 is the first entry, "2022".
     */
    private Integer currentYearIndex;

    private Boolean isLoading;

    AppCompatActivity fm;
    Context currentContext;

    public AJCSMagazinesListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_magazines, container, false);
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();

        // Years are listed newest first, so index 0 selects "2022" and a year tap at position n
        // selects yearsList.get(n).
        currentYearIndex = 0;
        yearsList = new ArrayList<>();
        yearsList.add("2022");
        yearsList.add("2021");
        yearsList.add("2020");
        yearsList.add("2019");
        yearsList.add("2018");
        yearsList.add("2017");

        currentPage = 0;
        isLoading = false;
        magazinesList = null;

        // initUI must run first, because setFonts and initScrollListener use the views and
        // RecyclerView it looks up.
        initUI();
        setFonts();
        initScrollListener();

        // Requests page 0 of the selected year in the app's language; the reply comes back to
        // onSuccess under the "getMagazines" tag.
        callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class)
                        .getMagazinesList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE),
                                yearsList.get(currentYearIndex),
                                currentPage),
                "getMagazines");

        return view;
    }

    private void initUI() {
        navigationTextView = view.findViewById(R.id.nav_title_tv);
        rl_lastread = view.findViewById(R.id.last_read_rl);
        tv_lastreadMagazineTitle = view.findViewById(R.id.magazine_item_title_tv);
        iv_lastreadMagazineImage = view.findViewById(R.id.magazine_item_iv);

        yearsListRV = view.findViewById(R.id.magazine_years_rv);
        yearsListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        yearsAdapter = new YearsListAdapter(getActivity(), yearsList, 1,
                new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position, int index) {
                        // Highlights the tapped year, then resets the page so that the reply
                        // replaces the list instead of appending to it. Example: tapping position
                        // 2 requests page 0 of "2020".
                        yearsAdapter.updateData(yearsList, position);
                        currentYearIndex = position;
                        currentPage = 0;

                        //Call APIs
                        callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class)
                                        .getMagazinesList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE),
                                                yearsList.get(currentYearIndex),
                                                currentPage),
                                "getMagazines");
                    }
                });
        yearsListRV.setAdapter(yearsAdapter);
        yearsListRV.setHorizontalScrollBarEnabled(true);
        yearsListRV.setNestedScrollingEnabled(true);

        magazinesListRV = view.findViewById(R.id.magazines_list_rv);
        magazinesListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with the still-null list; populateUI hands it the loaded list later.
        magazineListAdapter = new MagazinesListAdapter(getActivity(),
                magazinesList,
                1,
                new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position, int index) {

                        // Open Magazine
                        Bundle bundle = new Bundle();
                        // position is the adapter position, which matches magazinesList because
                        // the adapter is only ever given this list.
                        bundle.putString("MAGAZINE_ID", magazinesList.get(position).magazineId);
                        bundle.putString("PREVIOUSTSB", "2");

                        Fragment newFragment = new AJCSMagazineDetailFragment();
                        newFragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                        // For language "ar" the enter and exit slide animations are swapped.
                        if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                            transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                        } else {
                            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                        }

                        // Replacing the tab2 container and adding the change to the back stack
                        // lets Back return to this list.
                        transaction.replace(R.id.tab2, newFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
        magazinesListRV.setAdapter(magazineListAdapter);
        magazinesListRV.setNestedScrollingEnabled(true);
    }

    private void setFonts() {
        // Typefaces load from the assets folder at "fonts/" plus a file name held in string
        // resources; only the bold one is applied to a view.
        Typeface regularCustomFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldCustomFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        tv_lastreadMagazineTitle.setTypeface(boldCustomFont);
        navigationTextView.setTypeface(boldCustomFont);
    }

    private void populateUI() {
        // Clearing isLoading allows the next page request; a failed page request clears it too.
        isLoading = false;
        // Runs after every list reply, whether or not details arrived, so the list is shown even
        // when the last-read row stays hidden.
        magazineListAdapter.updateData(magazinesList);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The last-read row needs the saved magazine's details, which a "[]" or failed details
        // reply leaves unset.
        if (sharedPreferences.contains(getString(R.string.LAST_READ_MAGAZINE_ID)) && lastreadMagazine != null) {
            rl_lastread.setVisibility(View.VISIBLE);
            // Html.fromHtml turns any markup in the stored name into plain text for the title.
            tv_lastreadMagazineTitle.setText(Html.fromHtml(lastreadMagazine.name).toString());
            // The image path from the reply is joined to the API image base URL before loading.
            Picasso.get()
                    .load(ApiClient.getImageBaseUrl() + lastreadMagazine.image)
                    .into(iv_lastreadMagazineImage);
        } else {
            rl_lastread.setVisibility(View.GONE);
        }

        // The listener is set in every case, but a GONE row takes no clicks, so lastreadMagazine
        // is non-null whenever this runs.
        rl_lastread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open last read magazine in the reader
                Bundle bundle = new Bundle();
                // Opens at the saved page URL, or at an empty string when none was saved.
                bundle.putString("EBOOK_PUBLICATION_URL", sharedPreferences.getString(getString(R.string.LAST_READ_MAGAZINE_PAGE), ""));
                bundle.putString("PREVIOUSTSB", "2");
                bundle.putString("BOOK_TYPE", "Magazine");
                bundle.putString("MAGAZINE_ID", lastreadMagazine.magazineId);

                Fragment newFragment = new AJCSFragmentFlippingBooks();
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }

                transaction.replace(R.id.tab2, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    private void loadMore() {
        // Example: with page 0 shown, the first scroll to the bottom sends page 1 of the same
        // year, and onSuccess appends its rows because currentPage is no longer 0.
        currentPage++;
        callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class)
                        .getMagazinesList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE),
                                yearsList.get(currentYearIndex),
                                currentPage),
                "getMagazines");
    }

    private void initScrollListener() {
        magazinesListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // isLoading blocks repeat requests while onScrolled keeps firing at the bottom; it
                // is set after loadMore queues the call and cleared by its reply or failure.
                if (!isLoading) {
                    // The bottom is reached when the last fully visible position equals the last
                    // index; with 10 rows that is position 9.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == magazinesList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(String response, String service) {
        // The tag passed to callService tells which request this reply belongs to.
        if (service.equalsIgnoreCase("getMagazines")) {
            // A "{}" reply is skipped entirely, so neither the list nor the UI is touched.
            if (!response.equals("{}")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Rows sit in the reply's "rows" array and are mapped to Magazine objects with
                    // Gson.
                    JSONArray rowsList = jsonObject.getJSONArray("rows");

                    ArrayList<Magazine> requestList = gson.fromJson(rowsList.toString(), new TypeToken<ArrayList<Magazine>>() {
                    }.getType());
                    // Page 0, from the first load or a year tap, discards the old rows; any other
                    // page adds its rows after the existing ones, in reply order.
                    if (currentPage == 0) {
                        magazinesList = requestList;
                    } else {
                        for (Integer i = 0; i < requestList.size(); i++) {
                            magazinesList.add(requestList.get(i));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The list stays as it was, and the
                    // last-read step below still runs.
                    e.printStackTrace();
                }

                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Every list reply, not only the first, fetches the saved magazine's details again
                // before populateUI runs.
                if (sharedPreferences.contains(getString(R.string.LAST_READ_MAGAZINE_ID))) {
                    String lastreadMagazineId = sharedPreferences.getString(getString(R.string.LAST_READ_MAGAZINE_ID), "");

                    callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class)
                                    .getMagazineDetails(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), lastreadMagazineId),
                            "getMagazineDetails");
                } else {
                    populateUI();
                }

            }
        } else if (service.equalsIgnoreCase("getMagazineDetails")) {
            // A "[]" details reply (the magazine is gone) leaves lastreadMagazine unset, and the
            // list is shown without the last-read row.
            if (!response.equals("[]")) {
                // The details reply is a JSON array, and only its first element is used.
                ArrayList<Magazine> magazineList = gson.fromJson(response, new TypeToken<ArrayList<Magazine>>() {
                }.getType());
                lastreadMagazine = magazineList.get(0);
            }
            populateUI();
        }

    }

    /**
     * A failed details request still shows the loaded list. A failed page request clears
     * isLoading, so scrolling to the end requests the next page. currentPage is not stepped back,
     * because the error dialog's Retry sends the failed page's request again and its rows must
     * still be appended.
     */
    @Override
    public void onError(String response, String service) {
        // The error body is dropped, and the error is handled exactly like a failure.
        onFailed(null, service);
    }

    @Override
    public void onFailed(Throwable error, String service) {
        // A failed details request still shows the list, and lastreadMagazine keeps any value it
        // had before.
        if (service.equalsIgnoreCase("getMagazineDetails")) {
            populateUI();
        } else {
            isLoading = false;
        }
    }
}
