/*
 * Shows a vertically scrolling list of authors from the getAuthorsList endpoint, one page at a
 * time. onCreateView wires the views and the scroll listener, then requests page 0. onSuccess
 * parses the "rows" array, replaces or extends authorsList, and populateUI hands the list to the
 * adapter. currentPage and isLoading are shared by the scroll listener, loadMore and onSuccess.
 * The listener sets isLoading when it requests a page and only populateUI clears it, so scrolling
 * cannot start a second page request while one is outstanding.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.AuthorsListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Author;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists authors page by page, loading the next page when the list is scrolled to its end. A tap
 * opens the author's url in whichever app handles ACTION_VIEW for it.
 */
public class AJCSAuthorsListFragment extends Fragment implements IResponse {
    View view;
    private CallApi callAPI = null;
    private Gson gson = null;

    private RecyclerView authorsListRV;
    private AuthorsListAdapter authorsListAdapter;
    private ArrayList<Author> authorsList;

    /**
     * Zero-based number of the last page requested; onSuccess reads it to decide whether the
     * answer replaces or extends the list.
     */
    private Integer currentPage;
    /**
     * True while a page request started by the scroll listener is outstanding; while it is true,
     * scrolling makes no further loadMore calls.
     */
    private Boolean isLoading;

    private ImageView iv_back;
    private TextView navigationTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_authors_list, container, false);

        // CallApi reports back to this fragment, so every answer arrives in onSuccess, onError or
        // onFailed with the tag given at the call.
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();
        currentPage = 0;
        isLoading = false;

        // initUI must run before setFonts and initScrollListener, because both use views that it
        // looks up.
        initUI();
        setFonts();
        initScrollListener();

        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        // The first request goes out with currentPage 0, so onSuccess replaces the list with its
        // answer instead of appending to it.
        callAPI.callService(apiService.getAuthorsList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), currentPage), "getAuthorsList");

        return view;
    }

    private void initUI() {
        navigationTextView = view.findViewById(R.id.nav_title_tv);

        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack at once, returning to the screen that opened this list.
                getFragmentManager().popBackStackImmediate();
            }
        });

        authorsListRV = view.findViewById(R.id.authors_list_rv);
        authorsListRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // authorsList is still null here; the adapter gets the real list through updateData.
        authorsListAdapter = new AuthorsListAdapter(getActivity(), authorsList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                // position indexes authorsList, which is the list the adapter was last given
                // through updateData, so the tapped row and the author match.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authorsList.get(position).url));
                startActivity(browserIntent);
            }
        });
        authorsListRV.setAdapter(authorsListAdapter);
        authorsListRV.setNestedScrollingEnabled(true);
    }

    private void setFonts() {
        // The font file is named by a string resource and read from assets/fonts/.
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        navigationTextView.setTypeface(boldFont);
    }

    private void populateUI() {
        // Clearing isLoading re-arms the scroll listener for the next page.
        isLoading = false;
        authorsListAdapter.updateData(authorsList);
    }

    private void loadMore() {
        // The page is advanced before the request, so when the answer arrives currentPage is
        // nonzero and onSuccess appends. For example, after page 0 the first loadMore asks for
        // page 1.
        currentPage = currentPage + 1;
        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        callAPI.callService(apiService.getAuthorsList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), currentPage), "getAuthorsList");
    }

    private void initScrollListener() {
        authorsListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // The next page is requested when the last row is fully on screen: with 20
                    // authors, position 19 fully visible gives 19 == 20 - 1.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == authorsList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        // Set after loadMore, which only enqueues the call; the answer arrives
                        // later, so the flag is already set before onSuccess can clear it.
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(String response, String tag) {
        // This fragment sends only this one tag; answers under any other tag are ignored.
        if (tag.equalsIgnoreCase("getAuthorsList")) {
            try {
                JSONObject jObj = new JSONObject(response);
                JSONArray authorsArray = jObj.getJSONArray("rows");
                // The parameterized TypeToken gives Gson the element type, so each entry becomes
                // an Author whose fields are filled from the JSON keys of the same names.
                ArrayList<Author> tempList = gson.fromJson(authorsArray.toString(), TypeToken.getParameterized(ArrayList.class, Author.class).getType());
                // Page 0 replaces the list and later pages append to it.
                if (currentPage == 0) {
                    authorsList = tempList;
                } else {
                    for (Integer i = 0; i < tempList.size(); i++) {
                        authorsList.add(tempList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a JSONException as well, so isLoading is still cleared and the adapter
            // gets the list unchanged.
            populateUI();
        }
    }

    /**
     * Nothing changes here; CallApi shows its own error dialogue. isLoading keeps its value, so
     * scrolling requests no further page until a later onSuccess clears it.
     */
    @Override
    public void onError(String error, String tag) {

    }

    /**
     * As in onError, CallApi's dialogue reports the failure and the paging state is left
     * untouched.
     */
    @Override
    public void onFailed(Throwable t, String tag) {

    }
}
