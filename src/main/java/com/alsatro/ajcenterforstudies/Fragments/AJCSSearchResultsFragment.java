/*
 * Searches articles through the getSearchResults endpoint, shows the results as a paged list, and
 * opens an article's detail screen in the tab3 container when a row is tapped. Nothing is
 * requested when the view is created. The first request comes from search(), which runs on the
 * keyboard's search action or a tap on the search icon. search() stores the keywords and resets
 * currentPage to 0, loadMore() asks for the next page of the same keywords, and onSuccess replaces
 * or extends articlesList before populateUI passes it to the adapter. isLoading is set by search()
 * and by the scroll listener, and cleared only in populateUI. While it is set, scrolling cannot
 * request another page.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.ArticlesListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Article;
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
 * Searches articles by the typed keywords and lists the results page by page. A new search
 * starts again at page 0, and the next page loads when the last row becomes fully visible.
 */
public class AJCSSearchResultsFragment extends Fragment implements IResponse {
    View view;
    private CallApi callAPI = null;
    private Gson gson = null;

    private RecyclerView searchResultsRV;
    private ArticlesListAdapter articlesListAdapter;
    private ArrayList<Article> articlesList;

    /**
     * Zero-based page of the last request; 0 means the next answer replaces the list.
     */
    private Integer currentPage;
    private Boolean isLoading;
    /**
     * Keywords of the current search, kept so that later pages are asked for with the same query
     * even if the text box is edited in between.
     */
    private String keywords;

    private EditText et_keywords;
    private ImageView iv_search;
    private ImageView iv_back;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_search_results, container, false);

        callAPI = new CallApi(getContext(), this);
        gson = new Gson();
        currentPage = 0;
        isLoading = false;

        initUI();
        setFonts();
        initScrollListener();

        // Returns without a network call; the list stays empty until the first search.
        return view;
    }

    private void initUI() {
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        et_keywords = view.findViewById(R.id.search_keywords_et);
        et_keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is consumed; other actions
                // return false, so the EditText handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        iv_search = view.findViewById(R.id.search_iv);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        searchResultsRV = view.findViewById(R.id.search_results_rv);
        searchResultsRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // articlesList is still null here; the adapter gets the real list through updateData.
        articlesListAdapter = new ArticlesListAdapter(getActivity(), articlesList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                Bundle bundle = new Bundle();
                // position indexes articlesList, the list last given to the adapter, so the id
                // belongs to the tapped row.
                bundle.putString("ARTICLE_ID", articlesList.get(position).articleId);
                bundle.putString("PREVIOUSTSB", "3");

                Fragment detailFragment = new AJCSArticleDetailFragment();
                detailFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // When CURRENT_LANGUAGE is "ar", the slide animations run in the opposite
                // direction.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                // The detail screen replaces whatever the tab3 container holds, and addToBackStack
                // lets Back undo the replace and return here.
                transaction.replace(R.id.tab3, detailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        searchResultsRV.setAdapter(articlesListAdapter);
        searchResultsRV.setNestedScrollingEnabled(true);
    }

    private void setFonts() {
        // Only the keyword box gets the regular font, read from assets/fonts/ under the name held
        // in a string resource.
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        et_keywords.setTypeface(regularFont);
    }

    private void populateUI() {
        // Clearing isLoading re-arms the scroll listener for the next page.
        isLoading = false;
        articlesListAdapter.updateData(articlesList);
    }

    /**
     * Starts a new search for the typed keywords: paging restarts at page 0 and the list is
     * emptied. isLoading is set so the emptied list does not ask for page 1 before page 0 is in.
     */
    private void search() {
        keywords = et_keywords.getText().toString();
        currentPage = 0;
        isLoading = true;
        if (articlesList != null) {
            // Passing the list to its own removeAll empties it in place, and the adapter is told
            // at once so old results vanish before the new answer arrives. The null check skips
            // this before the first answer, when no list exists yet.
            articlesList.removeAll(articlesList);
            articlesListAdapter.updateData(articlesList);
        }
        // currentPage is 0 here, so onSuccess replaces the list with this answer; the tag routes
        // the answer there.
        callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getSearchResults(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), keywords, currentPage),
                "getSearchResults");
    }

    private void loadMore() {
        // The page advances before the request, so onSuccess appends. The stored keywords are
        // sent, not the current text of the box.
        currentPage = currentPage + 1;
        callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getSearchResults(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), keywords, currentPage),
                "getSearchResults");
    }

    private void initScrollListener() {
        searchResultsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // For example, with 10 results shown after page 0, position 9 becoming fully
                    // visible gives 9 == 10 - 1 and requests page 1.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == articlesList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        // Set after loadMore because loadMore only enqueues the call; the answer
                        // arrives later, and populateUI clears the flag.
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(String response, String tag) {
        if (tag.equalsIgnoreCase("getSearchResults")) {
            try {
                JSONObject jObj = new JSONObject(response);
                JSONArray articlesArray = jObj.getJSONArray("rows");
                // TypeToken.getParameterized supplies the element type, so the entries become
                // Article objects and not generic maps.
                ArrayList<Article> tempList = gson.fromJson(articlesArray.toString(), TypeToken.getParameterized(ArrayList.class, Article.class).getType());
                // Page 0 replaces the list and later pages append to it.
                if (currentPage == 0) {
                    articlesList = tempList;
                } else {
                    for (Integer i = 0; i < tempList.size(); i++) {
                        articlesList.add(tempList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a JSONException as well, clearing isLoading and showing the list as it
            // was.
            populateUI();
        }
    }

    /**
     * Nothing is done here; CallApi already shows its error dialogue. isLoading keeps its value,
     * so scrolling asks for no more pages until a later answer reaches onSuccess.
     */
    @Override
    public void onError(String error, String tag) {

    }

    /**
     * As in onError, the paging state is left as it was.
     */
    @Override
    public void onFailed(Throwable t, String tag) {

    }
}
