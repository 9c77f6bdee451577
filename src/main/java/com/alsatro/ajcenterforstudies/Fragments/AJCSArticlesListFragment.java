/*
 * Shows a horizontal strip of article categories above a vertically paged list of articles for the
 * chosen category, loaded through CallApi with this fragment as the IResponse callback.
 * onCreateView asks for the categories. onSuccess then filters them, picks the starting category
 * and asks for page 0, and it routes each later articles response by a tag that embeds the
 * category id. Tapping a category resets paging and asks again, scrolling to the last fully
 * visible article asks for the next page, and tapping an article pushes AJCSArticleDetailFragment
 * onto the back stack. currentCategoryIndex, currentPage, isLoading and the two lists are state
 * shared by all these callbacks.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Adapters.ArticlesListAdapter;
import com.alsatro.ajcenterforstudies.Adapters.CategoriesListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Article;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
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

public class AJCSArticlesListFragment extends Fragment implements IResponse, MainActivity.IOnBackPressed {
    Context currentContext;
    AppCompatActivity fm;
    View view;
    private RecyclerView categoriesListRV;
    private RecyclerView articlesListRV;
    private CategoriesListAdapter categoriesAdapter;
    private ArticlesListAdapter articlesListAdapter;

    /**
     * Both lists stay null until their first response arrives. The adapters are built with these
     * null values in initUI and receive the real lists later through updateData.
     */
    private ArrayList<ArticleCategory> articleCategoriesList;
    private ArrayList<Article> articlesList;
    /**
     * Index into articleCategoriesList of the selected category. Every articles request and tag is
     * built from it.
     */
    private Integer currentCategoryIndex;
    /**
     * Last page of the current category that has been merged into articlesList. It is 0 both
     * before and after the first page arrives.
     */
    private Integer currentPage;
    /**
     * True while a next-page request is outstanding. The scroll listener reads it so that it does
     * not send a second request.
     */
    private Boolean isLoading;

    private CallApi callAPI = null;
    private Gson gson = null;
    private ImageView iv_back;
    private FrameLayout topNavigationView;

    /**
     * Set only from the ARTICLE_CATEGORY_ID argument when the categories response arrives.
     */
    private String selectedCategoryId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_articles_list, container, false);

        // Responses come back to this fragment's onSuccess, onError or onFailed, matched by the
        // tag passed to callService.
        this.callAPI = new CallApi(getContext(), this);
        this.gson = new Gson();
        this.currentCategoryIndex = 0;
        this.currentPage = 0;
        this.isLoading = false;
        this.articlesList = null;
        // initUI must run before initScrollListener, which attaches to the articlesListRV created
        // there.
        initUI();
        setFonts();
        initScrollListener();

        // Load Page Data!
        this.callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticleCategories(getContext().getResources().getString(R.string.CURRENT_LANGUAGE)),
                "getCategories");
        return view;
    }


    private void initUI(){

        topNavigationView = view.findViewById(R.id.nav_view);
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous back-stack entry at once rather than scheduling the pop.
                getFragmentManager().popBackStackImmediate();
            }
        });
        // The back arrow and top bar show only when the arguments carry SHOW_BACK as true.
        // getBoolean yields false for a missing key, so arguments without it hide them, as does
        // having no arguments.
        if (this.getArguments() != null) {
            Boolean showBackButton = getArguments().getBoolean("SHOW_BACK");
            if(!showBackButton){
                iv_back.setVisibility(View.GONE);
                topNavigationView.setVisibility(View.GONE);
            }
        } else {
            iv_back.setVisibility(View.GONE);
            topNavigationView.setVisibility(View.GONE);
        }

        categoriesListRV = view.findViewById(R.id.articles_category_rv);
        categoriesListRV.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL , false));
        categoriesAdapter = new CategoriesListAdapter(getActivity(), articleCategoriesList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                // The tapped position is passed to the adapter with the same list, and it then
                // becomes currentCategoryIndex for every later request.
                categoriesAdapter.updateData(articleCategoriesList, position);
                categoriesListRV.getLayoutManager().scrollToPosition(position);
                currentCategoryIndex = position;
                // Choosing a category restarts paging at page 0 and empties the list (still null
                // before the first page has arrived). The next response then takes the replace
                // branch in onSuccess instead of appending.
                currentPage = 0;
                if (articlesList != null)
                    articlesList.removeAll(articlesList);
                // Asks for page 0 of the new category. The tag ends with the category id, which is
                // how onSuccess recognises the answer.
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticlesListByCategory(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), articleCategoriesList.get(currentCategoryIndex).categoryId, currentPage),
                        "getArticlesByCategory" + articleCategoriesList.get(currentCategoryIndex).categoryId);
            }
        });
        categoriesListRV.setAdapter(categoriesAdapter);
        categoriesListRV.setHorizontalScrollBarEnabled(true);
        categoriesListRV.setNestedScrollingEnabled(true);

        articlesListRV = view.findViewById(R.id.articles_list_rv);
        articlesListRV.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        // Opening an article passes its id and the current category name. The detail goes into
        // tab3 when SHOW_BACK is true, into tab2 when there are no arguments, and otherwise into
        // the container that holds this list.
        articlesListAdapter = new ArticlesListAdapter(getActivity(), articlesList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int type) {
                Bundle bundle = new Bundle();
                // position indexes articlesList, the same list handed to the adapter through
                // populateUI.
                bundle.putString("ARTICLE_ID", articlesList.get(position).articleId);
                bundle.putString("PREVIOUSTSB", "2");
                bundle.putString("CATEGORY_NAME", articleCategoriesList.get(currentCategoryIndex).name);

                Fragment detailFragment = new AJCSArticleDetailFragment();
                detailFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Slide animations are mirrored by language: "ar" uses left_in/right_out, and
                // every other language uses right_in/left_out.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")){
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                if (getArguments() != null) {
                    Boolean showBackButton = getArguments().getBoolean("SHOW_BACK");
                    if(showBackButton){
                        transaction.replace(R.id.tab3, detailFragment);
                    } else {
                        transaction.replace(getId(), detailFragment);
                    }
                } else {
                    transaction.replace(R.id.tab2, detailFragment);
                }
                // Putting the transaction on the back stack lets a later pop bring this list back.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        articlesListRV.setAdapter(articlesListAdapter);
        articlesListRV.setNestedScrollingEnabled(true);
    }

    private void setFonts(){
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
    }

    /**
     * Called after every articles response that parses. It clears the paging guard and hands the
     * list to the adapter. On the first page articlesList is a new object, so it has to be passed
     * again after being replaced.
     */
    private void populateUI(){
        this.isLoading = false;
        this.articlesListAdapter.updateData(articlesList);
    }

    private void initScrollListener(){
        articlesListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // Fires once the last article is fully visible. Example: with 10 articles
                    // loaded, scrolling until position 9 is completely on screen asks for page
                    // currentPage + 1.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == articlesList.size() - 1) {
                        loadMore();
                        // isLoading stays true until populateUI runs or the request fails. This
                        // blocks repeated requests while a page is outstanding.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore(){
        // The first request uses page 0, so each further load asks for the page after the last
        // one received, 1, 2, and so on for the current category. currentPage advances only when
        // that page arrives, so a failed page is asked for again.
        this.callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticlesListByCategory(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), articleCategoriesList.get(currentCategoryIndex).categoryId, currentPage + 1),
                "getArticlesByCategory" + articleCategoriesList.get(currentCategoryIndex).categoryId);
    }

    @Override
    public void onSuccess(String response, String tag) {
        if(tag.equalsIgnoreCase("getCategories")){
            // An empty JSON array leaves the categories null and asks for no articles.
            if(!response.equals("[]")) {
                ArrayList<ArticleCategory> tempList = gson.fromJson(response, TypeToken.getParameterized(ArrayList.class, ArticleCategory.class).getType());
                this.articleCategoriesList = new ArrayList<>();
                // In English only the four categories named here are kept, in the order the server
                // sends them. Other languages keep the full list.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("en")) {
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).name.equalsIgnoreCase("Policy Briefs") || tempList.get(i).name.equalsIgnoreCase("Analyses") || tempList.get(i).name.equalsIgnoreCase("News") || tempList.get(i).name.equalsIgnoreCase("Publications")){
                            articleCategoriesList.add(tempList.get(i));
                        }
                    }
                } else {
                    this.articleCategoriesList =tempList;
                }
                // A category id in the arguments selects that category. If none matches,
                // currentCategoryIndex keeps its previous value, which is 0 on a fresh view.
                if (this.getArguments() !=null && this.getArguments().getString("ARTICLE_CATEGORY_ID") !=null){
                    selectedCategoryId =  this.getArguments().getString("ARTICLE_CATEGORY_ID");
                    for (int j=0; j<articleCategoriesList.size(); j++){
                        if (articleCategoriesList.get(j).categoryId.equals(selectedCategoryId)) {
                            currentCategoryIndex = j;
                            break;
                        }
                    }
                }
                // The adapter gets the filtered list and the selected index, and the strip scrolls
                // so that category is in view.
                categoriesAdapter.updateData(articleCategoriesList, currentCategoryIndex);
                categoriesListRV.getLayoutManager().scrollToPosition(currentCategoryIndex);

                // Asks for currentPage of the selected category, which is page 0 on a fresh view,
                // and so starts the articles flow.
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticlesListByCategory(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), articleCategoriesList.get(currentCategoryIndex).categoryId, currentPage),
                        "getArticlesByCategory" + articleCategoriesList.get(currentCategoryIndex).categoryId);
            }

        } else if(tag.equalsIgnoreCase("getArticlesByCategory" + articleCategoriesList.get(currentCategoryIndex).categoryId)){
            // The tag carries the category id, so a late answer for a category chosen before the
            // current one does not get here.
            try {
                // Only the rows array of the response object is read. On a JSONException the trace
                // is printed and the list stays as it was.
                JSONObject jObj = new JSONObject(response);
                JSONArray articlesArray =jObj.getJSONArray("rows");
                ArrayList<Article> tempList = gson.fromJson(articlesArray.toString(), TypeToken.getParameterized(ArrayList.class, Article.class).getType());
                // Articles from later pages are appended to the existing list, and currentPage
                // moves on to the page received. An empty or null list is replaced by the new page.
                if(articlesList != null && articlesList.size() > 0){
                    // Example: page 0 brings 10 articles into an empty list, so currentPage stays
                    // 0. Scrolling then asks for page 1, whose articles are appended here, and
                    // currentPage becomes 1.
                    currentPage = currentPage + 1;
                    for(Integer i=0; i < tempList.size(); i++){
                        articlesList.add(tempList.get(i));
                    }
                } else {
                    this.articlesList = tempList;
                }
                populateUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String tag) {
        // No page is outstanding any more, so the scroll listener may ask for it again.
        this.isLoading = false;
    }

    @Override
    public void onFailed(Throwable t, String tag) {
        // A failed call is treated like an error response, so scrolling can ask for the same page
        // again.
        this.isLoading = false;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
