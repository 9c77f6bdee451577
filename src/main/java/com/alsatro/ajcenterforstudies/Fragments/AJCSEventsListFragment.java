/*
 * Lists archived events for one year at a time and loads more pages as the user scrolls. A
 * horizontal list of fixed years picks the year and resets paging to page 0. The vertical list
 * asks for the next page once its last item is fully visible. Every request goes through callAPI
 * with the tag getArchivedEvents, and onSuccess either replaces the list (page 0) or appends to it
 * before populateUI redraws. Tapping an event opens the detail screen with its id in place of this
 * fragment, on the back stack.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.EventsListAdapter;
import com.alsatro.ajcenterforstudies.Adapters.YearsListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Event;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJCSEventsListFragment extends Fragment implements IResponse {

    View view;
    AppCompatActivity fm;
    Context currentContext;

    private CallApi callAPI = null;      // For network connection
    private Gson gson = null;               // For data parsing
    /**
     * True from a load-more request until its reply reaches populateUI. It stops the scroll
     * listener from asking for the same page twice.
     */
    private Boolean isLoading;
    /**
     * currentPage is the zero-based page of the latest request, and currentYearIndex indexes
     * yearsList.
     */
    private Integer currentPage, currentYearIndex;

    /**
     * Null until the first reply. A page 0 reply replaces it, and later pages append to it.
     */
    private ArrayList<Event> eventsList;
    private ArrayList<String> yearsList;

    private RecyclerView eventsListRV, yearsListRV;
    private EventsListAdapter eventsListAdapter;
    private YearsListAdapter yearsAdapter;

    private TextView navigationTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_events_list, container, false);

        callAPI = new CallApi(getContext(), this);
        gson = new Gson();
        isLoading = false;
        currentPage = 0;
        currentYearIndex = 0;
        eventsList = null;

        // Years are hard-coded newest first, so index 0 is "2022" and the first request asks for
        // 2022, page 0.
        yearsList = new ArrayList<>();
        yearsList.add("2022");
        yearsList.add("2021");
        yearsList.add("2020");
        yearsList.add("2019");
        yearsList.add("2018");
        yearsList.add("2017");
        yearsList.add("2016");
        yearsList.add("2015");
        yearsList.add("2014");
        yearsList.add("2013");
        yearsList.add("2012");

        initUI();
        setFonts();
        // The scroll listener is attached to eventsListRV, so initUI must have created it first.
        initScrollListener();

        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        callAPI.callService(apiService.getArchivedEventsByYear( getContext().getResources().getString(R.string.CURRENT_LANGUAGE), yearsList.get(currentYearIndex), currentPage), "getArchivedEvents");

        return view;
    }

    private void initUI() {

        navigationTextView = view.findViewById(R.id.nav_title_tv);

        yearsListRV = view.findViewById(R.id.event_years_rv);
        yearsListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A tap passes the position to the adapter and restarts paging. For example, position 3
        // requests "2019" page 0, and that reply replaces the list.
        yearsAdapter = new YearsListAdapter(getActivity(), yearsList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int id) {
                yearsAdapter.updateData(yearsList, position);
                currentYearIndex = position;
                currentPage = 0;
                ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
                callAPI.callService(apiService.getArchivedEventsByYear( getContext().getResources().getString(R.string.CURRENT_LANGUAGE), yearsList.get(currentYearIndex), currentPage), "getArchivedEvents");
            }
        });
        yearsListRV.setAdapter(yearsAdapter);
        yearsListRV.setHorizontalScrollBarEnabled(true);
        yearsListRV.setNestedScrollingEnabled(true);

        eventsListRV = view.findViewById(R.id.events_list_rv);
        eventsListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is built while eventsList is still null. populateUI passes it each loaded
        // list through updateData.
        eventsListAdapter = new EventsListAdapter(getActivity(), eventsList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int id) {
                Bundle params = new Bundle();
                // position indexes eventsList, the same list last passed to the adapter.
                params.putString("EVENT_ID", eventsList.get(position).eventId);
                params.putString("PREVIOUSTSB", "1");

                Fragment eventDetailsFragment = new AJCSEventsDetailFragment();
                eventDetailsFragment.setArguments(params);
                //call fragment here
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Arabic uses the mirrored pair of slide animations.
                if(getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
                    fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                }
                else{
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                fragmentTransaction.replace(R.id.tab1, eventDetailsFragment);
                // Adding to the back stack lets the detail screen's back button return to this
                // list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        eventsListRV.setAdapter(eventsListAdapter);
        eventsListRV.setNestedScrollingEnabled(true);
    }

    private void setFonts() {
        String regularFontPath = "fonts/" + getResources().getString(R.string.RegularFont);
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), regularFontPath);
        String boldFontPath = "fonts/" + getResources().getString(R.string.BoldFont);
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), boldFontPath);

        navigationTextView.setTypeface(boldFont);
    }

    private void populateUI() {
        // Clearing isLoading here lets the scroll listener request the next page again.
        isLoading = false;
        eventsListAdapter.updateData(eventsList);
    }

    private void loadMore() {
        // For example, once 2022 page 0 has loaded, reaching the bottom requests 2022 page 1,
        // whose rows onSuccess appends.
        currentPage++;
        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        callAPI.callService(apiService.getArchivedEventsByYear( getContext().getResources().getString(R.string.CURRENT_LANGUAGE), yearsList.get(currentYearIndex), currentPage), "getArchivedEvents");
    }

    private void initScrollListener() {
        eventsListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Fires only when the last adapter item is completely on screen. isLoading is
                    // set straight after, so further scroll events wait for the reply.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == eventsList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        isLoading = true;
                    }
                }

            }
        });
    }

    // MARK:- Api call response
    @Override
    public void onSuccess(String body, String tag) {
        // The reply is a JSON object whose rows array holds the events. A body of exactly "{}" is
        // ignored and leaves isLoading as it was.
        if(tag.equalsIgnoreCase("getArchivedEvents") && !body.equals("{}")) {
            try {
                JSONObject obj = new JSONObject(body);
                JSONArray jsonArray = obj.getJSONArray("rows");
                Type listType = TypeToken.getParameterized(ArrayList.class, Event.class).getType();
                ArrayList<Event> tempList = gson.fromJson(jsonArray.toString(), listType);
                // Page 0 comes from the first load or a year tap and replaces the list. Any later
                // page is appended.
                if(currentPage == 0) {
                    eventsList = tempList;
                }
                else {
                    for (Integer i = 0 ; i < tempList.size() ; i++) {
                        eventsList.add(tempList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a JSONException the old list is kept, but populateUI still runs and clears
            // isLoading.
            populateUI();
        }
    }

    /**
     * Error replies and network failures are ignored, so the list and isLoading stay as they were.
     */
    @Override
    public void onError(String body, String tag) {

    }

    @Override
    public void onFailed(Throwable failThrowable, String tag) {

    }
}
