/*
 * Builds a scrolling home screen: a timed top slider, one featured banner, a horizontal list of
 * per-category article rows, single-item panels for the categories whose names match the
 * PUBLICATIONS, PODCAST, INFOGRAPH and DOSSIERS strings, a video playlist panel and one author.
 * The data comes from a chain of tagged network calls, in which each onSuccess branch starts the
 * next step. Each successful response is also written to a per-language JSON file in internal
 * storage. On a first view the cached files are shown before the chain refreshes them; a view
 * rebuilt later reuses the lists still held in the fields. The populate methods share those
 * fields, so the order of calls matters: populateArticleCategoriesRecyclerView has to run before
 * populateUI reads the four panel lists.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alsatro.ajcenterforstudies.Adapters.CategoryArticlesListAdapter;
import com.alsatro.ajcenterforstudies.Adapters.SliderViewPagerAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CircleTransform;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Helpers.DateUtils;
import com.alsatro.ajcenterforstudies.Models.Article;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
import com.alsatro.ajcenterforstudies.Models.Author;
import com.alsatro.ajcenterforstudies.Models.Banner;
import com.alsatro.ajcenterforstudies.Models.HomeImageSlider;
import com.alsatro.ajcenterforstudies.Models.Magazine;
import com.alsatro.ajcenterforstudies.Models.Video;
import com.alsatro.ajcenterforstudies.Models.YoutubePlaylist;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;
import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.NetworkApis.IResponse;
import com.alsatro.ajcenterforstudies.R;
import com.ethanhua.skeleton.SkeletonScreen;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.faltenreich.skeletonlayout.Skeleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IResponse for its own CallApi, so every network step reports back here with the tag
 * it was started with, and onSuccess picks the next step from that tag. The fields outlive the
 * view: when the fragment is replaced and later shown again from the back stack, onCreateView
 * finds the loaded lists still set.
 */
public class AJCSHomeFragment extends Fragment implements IResponse {
    View view;
    Context currentContext;
    AppCompatActivity fm;
    ViewPager mViewPager;
    SliderViewPagerAdapter mViewPagerAdapter;
    CircleIndicator indicator;
    private RelativeLayout rl_publicationdetails,rl_podcasts,rl_infographs,rl_bookreviews,
                           rl_authordetails,rl_bookreviewdetails , rl_infographdetails,
                          rl_podcastdetails,rl_loadingView,rl_videoheader, rl_video;
    private RelativeLayout rl_publicationsheader,rl_authorsheader, rl_podcastheader ,
                           rl_infographheader, rl_bookreviewsheader, rl_banner;
    private LinearLayout ll_shimmer_contaner,ll_header_shimmer_contaner,ll_banner_shimmer_contaner;
    private Skeleton skeleton,rv_skeleton;
    private SkeletonScreen imagesslider_skeleton,categories_skeleton, banner_skeleton;
    private ShimmerFrameLayout shimmer_layout,header_shimmer_layout,banner_shimmer_layout;
    /**
     * currentArticleCategoryIndex is the position in articleCategories whose articles are being
     * fetched during the chain. currentPublicationArticleIndex is the item shown in the
     * publication panel. currentSliderImageIndex is the item in the top text-and-image views;
     * their click listeners read it, so a tap opens the item on screen.
     */
    private Integer currentArticleCategoryIndex,currentPublicationArticleIndex, currentSliderImageIndex;
    /**
     * articleCategories holds every category whose articles are fetched and whose names the panels
     * are matched against. articleCategoriesCopy holds only the categories shown as rows in the
     * horizontal list, in display order. Its positions are the ones that list's clicks index into.
     */
    private ArrayList<ArticleCategory> articleCategories,articleCategoriesCopy;
    private ArrayList<Banner> bannersList;
    private ArrayList<HomeImageSlider> homeSliderArticles;
    private ArrayList<Author> authorsList;
    private ArrayList<Video> videosList;
    private ArrayList<YoutubePlaylist> youtubePlaylists;
    private ArrayList<Magazine> magazinesList;
    /**
     * Maps a category id to its articles, and only categories answering with at least two articles
     * get an entry. It is created once in the constructor, so entries persist across view
     * recreation, and later loads overwrite them rather than clear them.
     */
    HashMap<String,ArrayList<Article>> articlesCollectionHashmap;
    /**
     * Read from the CURRENT_LANGUAGE string resource. It selects the request language, the cache
     * file suffix, the English-only filtering and the direction of the screen transitions.
     */
    private String currentLanguage;
    private RecyclerView categoryArticlesCollectionRV;
    private CategoryArticlesListAdapter categoryArticlesCollectionAdapter;
    private  ArrayList<Article> articlesList,publicationArticlesList,podcastArticlesList, infographArticlesList, bookreviewsArticlesList;
    private  TextView tv_podcastItemTitle,tv_podcastItemDate,tv_infographItemTitle,tv_infographItemDate,tv_sliderTitle,tv_sliderCategory,tv_morebookreviews,
            tv_publicationTitle,tv_podcastTitle,tv_morePodcasts,tv_infographTitle,tv_moreInfograph,tv_bookreviewsTitle,tv_bookreviewsItemTitle,
            tv_publicationItemTitle,tv_publicationYear,tv_banneritemTitle;
    private ImageView iv_nextPublicationItem,iv_previousPublicationItem, iv_podcastItem,iv_infographItem,iv_publicationItem,
            iv_bookreviewsItem,iv_sliderImage;
    private ImageView iv_search,iv_menu;
    private TextView tv_videoTitle,tv_videoItemTitle,tv_videoItemDate;
    private ImageView iv_videoItem;
    private TextView  tv_authorsTitle,tv_authorName,tv_authorDescription,tv_moreAuthors;
    private ImageView iv_authorImage;
    /**
     * Both stay null until onCreateView creates them, so no method that parses data or calls the
     * network may run before the view is created.
     */
    private Gson gson = null;
    private CallApi callAPI = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog progressDialog;
    /** The slider's auto-advance timer, replaced by each populate and cancelled with the view. */
    private Timer sliderTimer;
    /**
     * Only the article map is prepared here; everything that needs a Context waits for
     * onCreateView.
     */
    public AJCSHomeFragment() {
        this.callAPI = null;
        this.gson = null;
        this.articlesCollectionHashmap = new HashMap<>();
    }

    /**
     * Creates the API client and Gson before initUI so the listeners built there can use them.
     * setFonts runs after initUI because it styles views that initUI looks up. With categories
     * already in memory the view is filled at once. Otherwise the loading chain starts at the
     * slider step, after any cached data has been shown.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_home, container, false);
        currentContext = getContext();
        callAPI = new CallApi(currentContext, this);
        gson = new Gson();

        // Both indices restart at 0 for each new view, so the publication panel and the chain
        // begin at their first item.
        currentArticleCategoryIndex = 0;
        currentPublicationArticleIndex =0;

        initUI();
        setFonts();
        initProgressDialog();

        mViewPager = view.findViewById(R.id.viewPagerMain);
        indicator = view.findViewById(R.id.indicator);

        currentLanguage = getContext().getResources().getString(R.string.CURRENT_LANGUAGE);

        // articleCategories stays null until a categories response or the cache sets it. While it
        // is null or empty the network chain is started; otherwise the kept data is shown without
        // a request.
        if (articleCategories == null || articleCategories.size() == 0) {
            // commit() writes the flag synchronously, so it is set before the first request
            // leaves. It stays true until a playlist step, cached or fetched, sets it back to
            // false.
            PreferenceManager.getDefaultSharedPreferences(currentContext).edit().putBoolean("HOME_LOADING", true).commit();
            // The author file is written late in the chain, after the slider, banner and category
            // files, so its presence is taken as a sign that those earlier caches were written
            // too. A file that does not exist reads as an empty string.
            if(readFromFile("random_author_" + currentLanguage + ".json").length() != 0) {
                getDataFromCache();
            }
            // The refresh spinner shows during the network load even when cached content is
            // already on screen; populateUI, onError and onFailed turn it off.
            swipeRefreshLayout.setRefreshing(true);
            callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getHomeSliderImagesList(currentLanguage) , "getSliderList");
        }
        else {
            populateUI();
        }
        return view;
    }

    /**
     * Rebuilds the sections from the per-language JSON files that onSuccess writes, parsing them
     * the same way the network chain does, then calls populateUI. Every file except the slider
     * file is read only when it is non-empty, so sections whose step never finished are left out.
     */
    private void getDataFromCache() {
        if(header_shimmer_layout != null) {
            header_shimmer_layout.stopShimmer();
            ll_header_shimmer_contaner.setVisibility(View.GONE);
        }

        String responseString = readFromFile("home_images_slider_" + currentLanguage + ".json");
        // TypeToken.getParameterized builds the ArrayList<HomeImageSlider> type at runtime,
        // because Gson cannot recover the element type from ArrayList.class alone.
        Type type = TypeToken.getParameterized(ArrayList.class, HomeImageSlider.class).getType();
        homeSliderArticles = gson.fromJson(responseString, type);

        populateHomeImagesSlider();

        // Banners are optional here. Without the file, the banner is hidden later, when populateUI
        // calls populateFeaturedBannerView with an empty or null list.
        if(readFromFile("home_banner_" + currentLanguage + ".json").length() != 0) {
            String responseString2 = readFromFile("home_banner_" + currentLanguage + ".json");
            Type type2 = TypeToken.getParameterized(ArrayList.class, Banner.class).getType();
            bannersList = gson.fromJson(responseString2, type2);

            populateFeaturedBannerView();
        }

        if(readFromFile("article_categories_" + currentLanguage + ".json").length() != 0) {
            String responseString3 = readFromFile("article_categories_" + currentLanguage + ".json");
            Type type3 = TypeToken.getParameterized(ArrayList.class, ArticleCategory.class).getType();
            ArrayList<ArticleCategory> tempArticleCategories = gson.fromJson(responseString3, type3);
            articleCategories = new ArrayList<>();
            articleCategoriesCopy = new ArrayList<>();
            // In English only four named categories are kept. Publications goes into
            // articleCategories so it can feed its own panel, but it is left out of the row-list
            // copy.
            if(currentLanguage.equalsIgnoreCase("en")) {
                for(int i=0;i<tempArticleCategories.size();i++) {
                    if(tempArticleCategories.get(i).name.equalsIgnoreCase("Policy Briefs") ||
                        tempArticleCategories.get(i).name.equalsIgnoreCase("Analyses") ||
                        tempArticleCategories.get(i).name.equalsIgnoreCase("News") ||
                        tempArticleCategories.get(i).name.equalsIgnoreCase("Publications")) {
                        articleCategories.add(tempArticleCategories.get(i));
                        if(!tempArticleCategories.get(i).name.equalsIgnoreCase("Publications"))
                            articleCategoriesCopy.add(tempArticleCategories.get(i));
                    }
                }
                // List.sort needs API level 24 (N); below it, both lists keep the server's order.
                // categoryId is compared as a string, so "12" sorts before "9".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    articleCategories.sort((t1, t2) -> t1.categoryId.compareTo(t2.categoryId));
                    articleCategoriesCopy.sort((t1, t2) -> t1.categoryId.compareTo(t2.categoryId));
                }
            }
            else {
                // In Arabic every category stays in articleCategories, so articles are fetched for
                // all of them, while only the seven listed names are considered for the row list.
                articleCategories = tempArticleCategories;
                ArrayList<ArticleCategory> tempArticleCategoriesAr = new ArrayList<>();
                for(int i=0;i<tempArticleCategories.size();i++) {
                    if(tempArticleCategories.get(i).name.equalsIgnoreCase("تقدير موقف") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("ورقات تحليلية") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("أخبار المركز") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("دراسات إعلامية") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("ملفات بحثية") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("قضايا") ||
                            tempArticleCategories.get(i).name.equalsIgnoreCase("تعليقات  الباحثين")) {
                        tempArticleCategoriesAr.add(tempArticleCategories.get(i));
                    }
                }

                // Adds the Arabic home categories to the copy in a fixed display order
                Integer adjacentIndex=0;
                // Each outer pass scans for the one name that adjacentIndex expects next and adds
                // at most that one. With all five present, five passes fill the copy and any later
                // passes add nothing. If the name for step 0 is absent, no later name is ever
                // added. The two listed names that have no step never reach the copy.
                for(int i=0;i<tempArticleCategoriesAr.size();i++) {
                    for (int j = 0; j < tempArticleCategoriesAr.size(); j++) {
                        if(adjacentIndex == 0 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("ورقات تحليلية")) {
                            articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                            adjacentIndex += 1;
                            break;
                        }
                        else if(adjacentIndex == 1 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("تقدير موقف")) {
                            articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                            adjacentIndex += 1;
                            break;
                        }
                        else if(adjacentIndex == 2 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("تعليقات  الباحثين")) {
                            articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                            adjacentIndex += 1;
                            break;
                        }
                        else if(adjacentIndex == 3 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("دراسات إعلامية")) {
                            articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                            adjacentIndex += 1;
                            break;
                        }
                        else if(adjacentIndex == 4 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("أخبار المركز")) {
                            articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                            adjacentIndex += 1;
                            break;
                        }
                    }
                }
            }
            // Loads cached articles for every category in the unfiltered server list, by id. A
            // category without a file reads as an empty string, which JSONObject rejects with a
            // JSONException that is only printed, so that category is skipped.
            for (int i = 0; i < tempArticleCategories.size(); i++) {
                if(readFromFile("article_categories_" + currentLanguage + ".json").length() != 0) {
                    String responseStringArticles = readFromFile("category_articles" + tempArticleCategories.get(i).categoryId + "_" + currentLanguage + ".json");
                    try {
                        JSONObject jsonObject = new JSONObject(responseStringArticles);
                        // A category response is an object whose "rows" array holds the articles.
                        // The array is serialized again so Gson can parse it as a list.
                        JSONArray jsonArticlesArray = jsonObject.getJSONArray("rows");
                        Type type2 = TypeToken.getParameterized(ArrayList.class, Article.class).getType();
                        ArrayList<Article> tempList = gson.fromJson(jsonArticlesArray.toString(), type2);
                        // A category with fewer than two articles stays out of the map, as it does
                        // on the network path.
                        if(tempList.size() > 1) {
                            articlesCollectionHashmap.put(tempArticleCategories.get(i).categoryId, tempList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after the map is filled, so the row adapter and the four panel lists see the
            // cached articles.
            populateArticleCategoriesRecyclerView();
        }

        if(readFromFile("home_banner_" + currentLanguage + ".json").length() != 0) {
            String responseString2 = readFromFile("home_banner_" + currentLanguage + ".json");
            Type type2 = TypeToken.getParameterized(ArrayList.class, Banner.class).getType();
            bannersList = gson.fromJson(responseString2, type2);

            populateFeaturedBannerView();
        }

        // Only the author list is read here; populateUI below uses it to fill the author panel and
        // make it visible.
        if(readFromFile("random_author_" + currentLanguage + ".json").length() != 0) {
            String responseStringAuthor = readFromFile("random_author_" + currentLanguage + ".json");
            Type typeAuthor = TypeToken.getParameterized(ArrayList.class, Author.class).getType();
            authorsList = gson.fromJson(responseStringAuthor, typeAuthor);
        }

        // The video file holds an object with a "rows" array, unlike the author and playlist
        // files, which hold plain arrays.
        if(readFromFile("videos_list_" + currentLanguage + ".json").length() != 0) {
            String responseStringVideos = readFromFile("videos_list_" + currentLanguage + ".json");
            try {
                JSONObject jsonVideosObject = new JSONObject(responseStringVideos);
                JSONArray jsonVideosArray = jsonVideosObject.getJSONArray("rows");
                Type type3 = TypeToken.getParameterized(ArrayList.class, Video.class).getType();
                videosList = gson.fromJson(jsonVideosArray.toString(), type3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(readFromFile("youtube_playlist_" + currentLanguage + ".json").length() != 0) {
            String responseStringPlaylist = readFromFile("youtube_playlist_" + currentLanguage + ".json");
            Type typePlaylist = TypeToken.getParameterized(ArrayList.class, YoutubePlaylist.class).getType();
            youtubePlaylists = gson.fromJson(responseStringPlaylist, typePlaylist);

            // The flag is cleared only when the playlist cache exists, since that is the last file
            // the chain writes.
            PreferenceManager.getDefaultSharedPreferences(currentContext).edit().putBoolean("HOME_LOADING", false).commit();
        }

        // Fills the panels from whatever was read; fields whose files were absent keep their
        // earlier values.
        populateUI();
    }

    /**
     * Stores the attaching Context, so currentContext is set even before onCreateView replaces it
     * with getContext().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider timer updates this view, so it stops with it. The slider is populated again,
        // with a new timer, when the view is created again.
        if(sliderTimer != null) sliderTimer.cancel();
    }

    /**
     * Builds a spinner dialog that cannot be cancelled, titled with the app name and showing the
     * LOADING text. The chain dismisses it after the last category's articles arrive.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(currentContext);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.LOADING));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    /**
     * Shows the content sections and fills them from the current fields; it must run on the main
     * thread and after initUI. Section visibility is reset on every call, so the English hiding
     * below has to come after the general show step.
     */
    private void populateUI() {
        swipeRefreshLayout.setRefreshing(false);
        rl_loadingView.setVisibility(View.GONE);
        rl_publicationdetails.setVisibility(View.VISIBLE);
        rl_infographs.setVisibility(View.VISIBLE);
        rl_podcasts.setVisibility(View.VISIBLE);
        rl_video.setVisibility(View.VISIBLE);
        rl_bookreviews.setVisibility(View.VISIBLE);
        // The author panel stays hidden until an author has loaded.
        rl_authordetails.setVisibility(authorsList != null ? View.VISIBLE : View.GONE);
        // In English the podcast, infographic, dossier and video panels are always hidden,
        // overriding the show step above.
        if(currentLanguage.equalsIgnoreCase("en")) {
            rl_podcasts.setVisibility(View.GONE);
            rl_infographs.setVisibility(View.GONE);
            rl_bookreviews.setVisibility(View.GONE);
            rl_video.setVisibility(View.GONE);
        }

        // The null checks let a layout without these shimmer views pass. Each placeholder is
        // stopped and its container removed.
        if(shimmer_layout != null) {
            shimmer_layout.stopShimmer();
            ll_shimmer_contaner.setVisibility(View.GONE);
        }
        if(header_shimmer_layout != null) {
            header_shimmer_layout.stopShimmer();
            ll_header_shimmer_contaner.setVisibility(View.GONE);
        }
        if(banner_shimmer_layout != null) {
            banner_shimmer_layout.stopShimmer();
            ll_banner_shimmer_contaner.setVisibility(View.GONE);
        }

        populateHomeImagesSlider();
        populateFeaturedBannerView();
        // This call rebuilds the four panel lists. It has to come before the size checks below,
        // which would otherwise read lists that may still be null.
        populateArticleCategoriesRecyclerView();
        populatePublicationsView();
        // Each single-item panel shows only the first article of its list. An empty list leaves
        // the panel's text and image as the layout set them.
        if(podcastArticlesList.size() > 0) {
            tv_podcastItemTitle.setText(Html.fromHtml(podcastArticlesList.get(0).title).toString());
            // Image paths from the server are appended to ApiClient.getImageBaseUrl() before
            // Picasso loads them into the view.
            Picasso.get().load(ApiClient.getImageBaseUrl() + podcastArticlesList.get(0).image).into(iv_podcastItem);
            try {
                // The date is parsed and written back with the same pattern. If the stored value
                // does not match that pattern, the ParseException is ignored and the date view
                // keeps its text.
                tv_podcastItemDate.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", podcastArticlesList.get(0).created));
            } catch (ParseException ignored) { }
        }

        if(infographArticlesList.size() > 0) {
            tv_infographItemTitle.setText(Html.fromHtml(infographArticlesList.get(0).title).toString());
            Picasso.get().load(ApiClient.getImageBaseUrl() + infographArticlesList.get(0).image).into(iv_infographItem);
            try {
                tv_infographItemDate.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", infographArticlesList.get(0).created));
            } catch (ParseException ignored) { }
        }

        // The first playlist whose URL contains "/playlist" is preferred. With three entries where
        // only the third contains it, index 2 is used; with none, entry 0. The click listener in
        // initUI repeats this search, so a tap opens the same entry.
        if(youtubePlaylists != null && youtubePlaylists.size() > 0) {
            Integer playlistIndex = 0;
            for(Integer i=0;i<youtubePlaylists.size();i++) {
                if(youtubePlaylists.get(i).playlistUrl.contains("/playlist")) {
                    playlistIndex = i;
                    break;
                }
            }
            tv_videoItemTitle.setText(Html.fromHtml(youtubePlaylists.get(playlistIndex).name).toString());
            Picasso.get().load(ApiClient.getImageBaseUrl() + youtubePlaylists.get(playlistIndex).thumbnailImage).into(iv_videoItem);
            try {
                tv_videoItemDate.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", youtubePlaylists.get(playlistIndex).createdDate));
            } catch (ParseException ignored) { }
        }

        if(bookreviewsArticlesList.size() > 0) {
            tv_bookreviewsItemTitle.setText(Html.fromHtml(bookreviewsArticlesList.get(0).title).toString());
            Picasso.get().load(ApiClient.getImageBaseUrl() + bookreviewsArticlesList.get(0).image).into(iv_bookreviewsItem);
        }

        // Only the first author is shown, and none before the author step has answered.
        if(authorsList == null) return;
        Author author = authorsList.get(0);
        tv_authorName.setText(author.name);
        tv_authorDescription.setText(Html.fromHtml(author.description).toString());
        // The author image is resized to 168 by 168 pixels and center-cropped before
        // CircleTransform is applied, with person_thumb shown until it loads.
        Picasso.get().load(ApiClient.getImageBaseUrl() + author.imageUrl).placeholder(R.drawable.person_thumb).resize(168, 168).centerCrop().transform(new CircleTransform()).into(iv_authorImage);
    }

    /** Shows the publication at the index in the publications panel. */
    private void showPublication(int index) {
        try {
            tv_publicationItemTitle.setText(Html.fromHtml(publicationArticlesList.get(index).title).toString());
            // Only the year is shown: the stored date is parsed with the day-month-year pattern
            // and printed as yyyy in the English locale.
            tv_publicationYear.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "yyyy", publicationArticlesList.get(index).created, Locale.ENGLISH));
            Picasso.get().load(ApiClient.getImageBaseUrl() + publicationArticlesList.get(index).image).into(iv_publicationItem);
        } catch (ParseException ignored) { }
    }

    /**
     * Shows item 0 and wires the arrows only when the list has items. The arrows and the panel
     * click in initUI share currentPublicationArticleIndex, so the detail that opens is the
     * publication on screen.
     */
    private void populatePublicationsView() {
        if(publicationArticlesList != null && publicationArticlesList.size() > 0) {
            showPublication(0);

            iv_nextPublicationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    // The bound check keeps get() inside the list. With 4 items, a press at index
                    // 3 makes it 4, which fails the check, so the index wraps to 0 and item 0 shows.
                    currentPublicationArticleIndex += 1;
                    if(currentPublicationArticleIndex >= publicationArticlesList.size()) {
                        currentPublicationArticleIndex = 0;
                    }
                    showPublication(currentPublicationArticleIndex);
                }
            });

            iv_previousPublicationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    // With 4 items, a press at index 0 makes it -1, which fails the check, so the
                    // index wraps to 3 and item 3 shows.
                    currentPublicationArticleIndex -= 1;
                    if(currentPublicationArticleIndex < 0) {
                        currentPublicationArticleIndex = publicationArticlesList.size() - 1;
                    }
                    showPublication(currentPublicationArticleIndex);
                }
            });
        }
    }

    /**
     * Splits the loaded articles into the four panel lists by matching category names against
     * localized string resources. Each list starts empty, so a category that is not present, or
     * has no list in the map (one article or none), leaves its panel without an item.
     */
    private void populateArticleCategoriesRecyclerView() {
        // Removes the placeholder rows that initUI put over the list.
        categories_skeleton.hide();
        // The adapter gets the copy, not articleCategories, so its row positions match the
        // articleCategoriesCopy lookups in the click listener.
        categoryArticlesCollectionAdapter.updateData(articlesCollectionHashmap, articleCategoriesCopy);
        publicationArticlesList = new ArrayList<>();
        podcastArticlesList = new ArrayList<>();
        infographArticlesList = new ArrayList<>();
        bookreviewsArticlesList = new ArrayList<>();
        for(int i=0;i<articleCategories.size();i++) {
            // A category without a map entry is skipped, so its panel list stays the empty list
            // created above and is never null.
            if (!articlesCollectionHashmap.containsKey(articleCategories.get(i).categoryId)) continue;
            // The names are compared with localized string resources, so a panel fills only when
            // the server's category name equals that string in the current language, case ignored.
            if (articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.PUBLICATIONS))) {
                publicationArticlesList = articlesCollectionHashmap.get(articleCategories.get(i).categoryId);
            }
            else if (articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.PODCAST))) {
                podcastArticlesList = articlesCollectionHashmap.get(articleCategories.get(i).categoryId);
            }
            else if (articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.INFOGRAPH))) {
                infographArticlesList = articlesCollectionHashmap.get(articleCategories.get(i).categoryId);
            }
            else if (articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.DOSSIERS))) {
                bookreviewsArticlesList = articlesCollectionHashmap.get(articleCategories.get(i).categoryId);
            }
        }
    }

    /**
     * Shows the first banner's name, or hides the banner when the list is null or empty. It runs
     * with or without data, so the skeleton is always removed.
     */
    private void populateFeaturedBannerView() {
        banner_skeleton.hide();

        if(bannersList != null && bannersList.size() > 0) {
            tv_banneritemTitle.setText(bannersList.get(0).name);
            rl_banner.setVisibility(View.VISIBLE);
        } else {
            rl_banner.setVisibility(View.GONE);
        }

        // The listener is attached even when the banner is hidden. A GONE view takes no taps, so
        // bannersList has an item whenever the listener fires.
        rl_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Banner banner = bannersList.get(0);
                // The article id is the last path segment of the banner URL. Java's split drops
                // trailing empty strings, so "a/b/123" gives "123" and "a/b/" gives "b".
                String[] separatedURL = banner.url.split("/");
                if(separatedURL.length > 0) {
                    String lastValue = separatedURL[separatedURL.length - 1];
                    Bundle bundle=new Bundle();
                    bundle.putString("ARTICLE_ID", lastValue);
                    bundle.putString("PREVIOUSTSB", "3");
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });
    }

    /** The id of the loaded category with the name (case ignored), or "" when none matches. */
    private String categoryIdOf(String name) {
        if(articleCategories != null) {
            for(int i=0;i<articleCategories.size();i++) {
                if(articleCategories.get(i).name.equalsIgnoreCase(name)) {
                    return articleCategories.get(i).categoryId;
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds the top slider and starts its auto-advance timer in place of any earlier one.
     * homeSliderArticles must hold at least one item, since item 0 is read directly.
     */
    private void populateHomeImagesSlider() {
        if(header_shimmer_layout != null) {
            header_shimmer_layout.stopShimmer();
            ll_header_shimmer_contaner.setVisibility(View.GONE);
        }
        // A new adapter is built on each call, bound to the homeSliderArticles list current at
        // that time.
        mViewPagerAdapter = new SliderViewPagerAdapter(currentContext, homeSliderArticles, new CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // Type 1 leads to the item's category and any other type to its article. When the
                // category name matches no loaded category, the item is treated as an event, and
                // the event detail opens with the item's articleId as EVENT_ID.
                if (type == 1) {
                    HomeImageSlider slider = homeSliderArticles.get(position);
                    String categoryId = categoryIdOf(slider.cateory);
                    if(categoryId.isEmpty()) {
                        Bundle bundle=new Bundle();
                        bundle.putString("EVENT_ID", slider.articleId);
                        bundle.putString("PREVIOUSTSB", "3");
                        Fragment eventDetailFragment = new AJCSEventsDetailFragment();
                        eventDetailFragment.setArguments(bundle);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        if (currentLanguage.equalsIgnoreCase("ar")) {
                            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                        } else {
                            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                        }
                        ft.replace(R.id.tab3, eventDetailFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else {
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("SHOW_BACK", true);
                        bundle.putString("ARTICLE_CATEGORY_ID", categoryId);
                        navigateToArticlesListFragment(bundle);
                    }
                } else {
                    HomeImageSlider slider = homeSliderArticles.get(position);
                    Bundle bundle=new Bundle();
                    bundle.putString("ARTICLE_ID", slider.articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });

        mViewPager.setAdapter(mViewPagerAdapter);
        indicator.setViewPager(mViewPager);
        // Registering the indicator's observer lets its dots follow later changes to the adapter's
        // data set.
        mViewPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        // The index restarts at 0 and item 0 is written to the separate top views, which the timer
        // below then advances. These views are not the ViewPager's pages.
        currentSliderImageIndex = 0;

        HomeImageSlider slider = homeSliderArticles.get(currentSliderImageIndex);
        tv_sliderCategory.setText(slider.cateory);
        tv_sliderTitle.setText(Html.fromHtml(slider.title).toString());
        Picasso.get().load(ApiClient.getImageBaseUrl() + slider.imageUrl).into(iv_sliderImage);

        // Advances the top slider every six seconds, updating the views on the main thread
        if(sliderTimer != null) sliderTimer.cancel();
        sliderTimer = new Timer();
        // With a delay of 0 the first step is posted at once, so item 1 replaces item 0 almost
        // immediately. With three items the views then show 2, 0, 1 and so on, every 6000 ms. With
        // one item the index wraps back to 0 on every step.
        sliderTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and views may only be touched on the
                // main thread, so the step is posted to the main looper. The index is advanced
                // there too, within the list the slider holds at that moment.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentSliderImageIndex += 1;
                        if(currentSliderImageIndex >= homeSliderArticles.size()) {
                            currentSliderImageIndex = 0;
                        }
                        HomeImageSlider slider = homeSliderArticles.get(currentSliderImageIndex);
                        tv_sliderCategory.setText(slider.cateory);
                        tv_sliderTitle.setText(Html.fromHtml(slider.title).toString());
                        Picasso.get().load(ApiClient.getImageBaseUrl() + slider.imageUrl).into(iv_sliderImage);
                    }
                });
            }
        }, 0, 6000);
    }

    /**
     * Looks up every view, installs all click listeners and the placeholder states, and must run
     * before setFonts and any populate method. The listeners read the fields when tapped, not when
     * installed, so they see whatever the latest load left there.
     */
    private void initUI() {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull restarts the whole chain from the slider step. Nothing is cleared first, so each
        // section keeps its content until its step replaces it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getHomeSliderImagesList(currentLanguage) , "getSliderList");
            }
        });

        iv_search = view.findViewById(R.id.search_button);
        iv_menu = view.findViewById(R.id.menu_button);
        // The search and menu buttons open their screens in the same container, with the same
        // back-stack entry and transitions, as the navigate methods below.
        iv_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment searchResultsFragment = new AJCSSearchResultsFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (currentLanguage.equalsIgnoreCase("ar")) {
                    ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                ft.replace(R.id.tab3, searchResultsFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        iv_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment menuFragment = new AJCSMenuFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (currentLanguage.equalsIgnoreCase("ar")) {
                    ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                ft.replace(R.id.tab3, menuFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        tv_sliderCategory = view.findViewById(R.id.slider_article_category_tv);
        tv_sliderTitle = view.findViewById(R.id.slider_artcile_title_tv);
        iv_sliderImage = view.findViewById(R.id.top_slider_iv);

        // Tapping the category line uses categoryIdOf directly, so an unmatched name opens the
        // articles list with an empty category id instead of an event.
        tv_sliderCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeImageSlider slider = homeSliderArticles.get(currentSliderImageIndex);
                Bundle bundle=new Bundle();
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putString("ARTICLE_CATEGORY_ID", categoryIdOf(slider.cateory));
                navigateToArticlesListFragment(bundle);
            }
        });

        // The image tap opens the article of the item the timer last showed.
        iv_sliderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeImageSlider slider = homeSliderArticles.get(currentSliderImageIndex);
                Bundle bundle=new Bundle();
                bundle.putString("ARTICLE_ID", slider.articleId);
                bundle.putString("PREVIOUSTSB", "3");
                navigateToArticleDetailsFragment(bundle);
            }
        });

        rl_banner = view.findViewById(R.id.banner_rl);
        tv_banneritemTitle = view.findViewById(R.id.banner_item_tv);
        tv_banneritemTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // The banner placeholder stays until populateFeaturedBannerView hides it.
        banner_skeleton = com.ethanhua.skeleton.Skeleton.bind(rl_banner).load(R.layout.banner_skeleton).show();

        categoryArticlesCollectionRV = view.findViewById(R.id.articles_category_rv);
        categoryArticlesCollectionRV.setLayoutManager(new LinearLayoutManager(currentContext, RecyclerView.HORIZONTAL, false));
        // The adapter gets articleCategories, which is null on the first view.
        // populateArticleCategoriesRecyclerView later gives it the map and the copy through
        // updateData.
        categoryArticlesCollectionAdapter = new CategoryArticlesListAdapter(currentContext, articlesCollectionHashmap, articleCategories, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type) {
                // Type 0 is the row's header tap, which opens the category's list. A positive type
                // is a 1-based article position, so type 3 opens articles.get(2) of that row.
                if(type > 0) {
                    ArticleCategory category = articleCategoriesCopy.get(position);
                    ArrayList<Article> articles = articlesCollectionHashmap.get(category.categoryId);
                    Bundle bundle=new Bundle();
                    bundle.putString("ARTICLE_ID", articles.get(type - 1).articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    bundle.putString("CATEGORY_NAME", category.name);
                    navigateToArticleDetailsFragment(bundle);
                } else {
                    ArticleCategory category = articleCategoriesCopy.get(position);
                    Bundle bundle=new Bundle();
                    bundle.putString("ARTICLE_CATEGORY_ID", category.categoryId);
                    bundle.putBoolean("SHOW_BACK", true);
                    navigateToArticlesListFragment(bundle);
                }
            }
        });

        categoryArticlesCollectionRV.setAdapter(categoryArticlesCollectionAdapter);
        categoryArticlesCollectionRV.setHorizontalScrollBarEnabled(true);
        categoryArticlesCollectionRV.setNestedScrollingEnabled(true);
        // The skeleton is bound over the list with this adapter and shows the category placeholder
        // layout, in light gray with a 1000 ms shimmer, until it is hidden.
        categories_skeleton = com.ethanhua.skeleton.Skeleton.bind(categoryArticlesCollectionRV).adapter(categoryArticlesCollectionAdapter).load(R.layout.category_articles_collection_skeleton).color(R.color.light_gray).duration(1000).show();

        rl_publicationsheader = view.findViewById(R.id.publications_header_rl);
        rl_publicationdetails = view.findViewById(R.id.publications_rl);
        tv_publicationTitle = view.findViewById(R.id.publications_title_tv);
        iv_publicationItem = view.findViewById(R.id.publication_item_iv);
        tv_publicationItemTitle = view.findViewById(R.id.publication_item_title_tv);
        tv_publicationYear = view.findViewById(R.id.publication_year_tv);
        iv_nextPublicationItem = view.findViewById(R.id.next_publication_item_iv);
        iv_previousPublicationItem = view.findViewById(R.id.previous_publication_item_iv);
        // Each header looks up its category id by the localized name when tapped. When no category
        // matches, the list opens with an empty id.
        rl_publicationsheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoryId = "";
                for(int i=0;i<articleCategories.size();i++) {
                    if(articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.PUBLICATIONS))) {
                        categoryId = articleCategories.get(i).categoryId;
                        break;
                    }
                }
                Bundle bundle=new Bundle();
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putString("ARTICLE_CATEGORY_ID", categoryId);
                navigateToArticlesListFragment(bundle);
            }
        });
        // Opens the publication currently shown, found by the shared index; when the list is empty
        // the tap does nothing.
        rl_publicationdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(publicationArticlesList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICLE_ID", publicationArticlesList.get(currentPublicationArticleIndex).articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });

        // rl_podcasts and rl_podcastdetails both find podcast_rl, so they are the same view:
        // visibility set through one also applies to the click target set through the other.
        rl_podcasts = view.findViewById(R.id.podcast_rl);
        rl_podcastheader = view.findViewById(R.id.podcast_header_rl);
        rl_podcastdetails = view.findViewById(R.id.podcast_rl);
        tv_podcastTitle = view.findViewById(R.id.podcast_title_tv);
        tv_morePodcasts = view.findViewById(R.id.tv_morepodcasts);
        iv_podcastItem = view.findViewById(R.id.podcast_iv);
        tv_podcastItemTitle = view.findViewById(R.id.podcast_item_title_tv);
        tv_podcastItemDate = view.findViewById(R.id.podcast_date_tv);
        rl_podcastheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoryId = "";
                for(int i=0;i<articleCategories.size();i++) {
                    if(articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.PODCAST))) {
                        categoryId = articleCategories.get(i).categoryId;
                        break;
                    }
                }
                Bundle bundle=new Bundle();
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putString("ARTICLE_CATEGORY_ID", categoryId);
                navigateToArticlesListFragment(bundle);
            }
        });
        // Only the first podcast can be opened, matching the single item that populateUI shows.
        rl_podcastdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(podcastArticlesList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICLE_ID", podcastArticlesList.get(0).articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    bundle.putString("CATEGORY_NAME", getString(R.string.PODCAST));
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });

        rl_infographs = view.findViewById(R.id.infograph_rl);
        rl_infographheader = view.findViewById(R.id.infograph_header_rl);
        rl_infographdetails = view.findViewById(R.id.infograph_detail_rl);
        tv_infographTitle = view.findViewById(R.id.infograph_title_tv);
        tv_moreInfograph = view.findViewById(R.id.tv_moreinfographs);
        iv_infographItem = view.findViewById(R.id.infograph_iv);
        tv_infographItemTitle = view.findViewById(R.id.infograph_item_title_tv);
        tv_infographItemDate = view.findViewById(R.id.infograph_date_tv);
        rl_infographheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoryId = "";
                for(int i=0;i<articleCategories.size();i++) {
                    if(articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.INFOGRAPH))) {
                        categoryId = articleCategories.get(i).categoryId;
                        break;
                    }
                }
                Bundle bundle=new Bundle();
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putString("ARTICLE_CATEGORY_ID", categoryId);
                navigateToArticlesListFragment(bundle);
            }
        });
        rl_infographdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infographArticlesList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICLE_ID", infographArticlesList.get(0).articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    bundle.putString("CATEGORY_NAME", getString(R.string.INFOGRAPH));
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });

        rl_video = view.findViewById(R.id.video_rl);
        rl_videoheader = view.findViewById(R.id.video_header_rl);
        tv_videoTitle = view.findViewById(R.id.video_title_tv);
        iv_videoItem = view.findViewById(R.id.video_iv);
        tv_videoItemTitle = view.findViewById(R.id.video_item_title_tv);
        tv_videoItemDate = view.findViewById(R.id.video_date_tv);
        // Opens the chosen playlist URL outside the app with ACTION_VIEW. Taps before the playlist
        // step has data do nothing.
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(youtubePlaylists == null || youtubePlaylists.size() == 0) return;
                Integer playlistIndex = 0;
                for(Integer i=0;i<youtubePlaylists.size();i++) {
                    if(youtubePlaylists.get(i).playlistUrl.contains("/playlist")) {
                        playlistIndex = i;
                        break;
                    }
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubePlaylists.get(playlistIndex).playlistUrl));
                startActivity(browserIntent);
            }
        });

        rl_bookreviews = view.findViewById(R.id.bookreviews_rl);
        rl_bookreviewsheader = view.findViewById(R.id.bookreviews_header_rl);
        rl_bookreviewdetails = view.findViewById(R.id.bookreviews_detail_rl);
        tv_bookreviewsTitle = view.findViewById(R.id.bookreviews_title_tv);
        tv_morebookreviews = view.findViewById(R.id.tv_morebookreviews);
        iv_bookreviewsItem = view.findViewById(R.id.bookreviews_iv);
        tv_bookreviewsItemTitle = view.findViewById(R.id.bookreviews_item_title_tv);
        rl_bookreviewsheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String categoryId = "";
                for(int i=0;i<articleCategories.size();i++) {
                    if(articleCategories.get(i).name.equalsIgnoreCase(currentContext.getResources().getString(R.string.DOSSIERS))) {
                        categoryId = articleCategories.get(i).categoryId;
                        break;
                    }
                }
                Bundle bundle=new Bundle();
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putString("ARTICLE_CATEGORY_ID", categoryId);
                navigateToArticlesListFragment(bundle);
            }
        });
        rl_bookreviewdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bookreviewsArticlesList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ARTICLE_ID", bookreviewsArticlesList.get(0).articleId);
                    bundle.putString("PREVIOUSTSB", "3");
                    navigateToArticleDetailsFragment(bundle);
                }
            }
        });

        // requireContext throws if the fragment is not attached; while onCreateView runs it is
        // attached.
        if(requireContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("en")) {
            rl_podcasts.setVisibility(View.GONE);
            rl_infographs.setVisibility(View.GONE);
            rl_bookreviews.setVisibility(View.GONE);
            rl_video.setVisibility(View.GONE);
        }

        rl_authorsheader = view.findViewById(R.id.authors_header_rl);
        rl_authordetails = view.findViewById(R.id.authors_rl);
        rl_authorsheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAuthorsListFragment();
            }
        });
        rl_authordetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rl_authordetails stays hidden until populateUI runs with authorsList read.
                GetUrlFromIntent(authorsList.get(0).url);
            }
        });
        tv_authorsTitle = view.findViewById(R.id.authors_title_tv);
        tv_moreAuthors = view.findViewById(R.id.tv_moreauthors);
        tv_authorName = view.findViewById(R.id.authors_item_title_tv);
        tv_authorDescription = view.findViewById(R.id.authors_description_tv);
        iv_authorImage = view.findViewById(R.id.authors_iv);

        // Until populateUI runs, the loading view is shown and every content panel is hidden.
        rl_loadingView = view.findViewById(R.id.loading_rl);
        rl_loadingView.setVisibility(View.VISIBLE);
        rl_publicationdetails.setVisibility(View.GONE);
        rl_infographs.setVisibility(View.GONE);
        rl_podcasts.setVisibility(View.GONE);
        rl_video.setVisibility(View.GONE);
        rl_bookreviews.setVisibility(View.GONE);
        rl_authordetails.setVisibility(View.GONE);

        ll_shimmer_contaner = view.findViewById(R.id.ll_categories_shimmer_contaner);
        shimmer_layout = view.findViewById(R.id.categories_shimmer_layout);
        ll_header_shimmer_contaner = view.findViewById(R.id.ll_header_shimmer_container);
        header_shimmer_layout = view.findViewById(R.id.header_shimmer_layout);
        ll_banner_shimmer_contaner = view.findViewById(R.id.ll_banner_shimmer_container);
        banner_shimmer_layout = view.findViewById(R.id.banner_shimmer_layout);
        // Only the header placeholder is made visible; the banner and category shimmers are
        // started with their containers hidden.
        if(header_shimmer_layout != null) {
            header_shimmer_layout.startShimmer();
            ll_header_shimmer_contaner.setVisibility(View.VISIBLE);
        }
        if(banner_shimmer_layout != null) {
            banner_shimmer_layout.startShimmer();
            ll_banner_shimmer_contaner.setVisibility(View.GONE);
        }
        if(shimmer_layout != null) {
            shimmer_layout.startShimmer();
            ll_shimmer_contaner.setVisibility(View.GONE);
        }
    }

    /**
     * Typeface.createFromAsset reads "fonts/" plus the file name in the RegularFont or BoldFont
     * string, and throws when that asset does not exist. Titles get the bold face; dates,
     * descriptions and the "more" labels get the regular one.
     */
    private void setFonts() {
        Typeface font_regular = Typeface.createFromAsset(currentContext .getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface font_bold = Typeface.createFromAsset(currentContext.getAssets(), "fonts/" +  getResources().getString(R.string.BoldFont));
        tv_sliderTitle.setTypeface(font_regular);
        tv_sliderCategory.setTypeface(font_bold);
        tv_banneritemTitle.setTypeface(font_bold);
        tv_publicationItemTitle.setTypeface(font_bold);
        tv_publicationTitle.setTypeface(font_bold);
        tv_publicationYear.setTypeface(font_regular);
        tv_podcastTitle.setTypeface(font_bold);
        tv_morePodcasts.setTypeface(font_regular);
        tv_podcastItemTitle.setTypeface(font_bold);
        tv_podcastItemDate.setTypeface(font_regular);
        tv_infographTitle.setTypeface(font_bold);
        tv_moreInfograph.setTypeface(font_regular);
        tv_infographItemTitle.setTypeface(font_bold);
        tv_infographItemDate.setTypeface(font_regular);
        tv_videoTitle.setTypeface(font_bold);
        tv_videoItemTitle.setTypeface(font_bold);
        tv_videoItemDate.setTypeface(font_regular);
        tv_bookreviewsTitle.setTypeface(font_bold);
        tv_morebookreviews.setTypeface(font_regular);
        tv_bookreviewsItemTitle.setTypeface(font_bold);
        tv_authorsTitle.setTypeface(font_bold);
        tv_moreAuthors.setTypeface(font_regular);
        tv_authorName.setTypeface(font_bold);
        tv_authorDescription.setTypeface(font_regular);
    }

    /**
     * Each navigate method replaces the tab3 container and adds the transaction to the back stack,
     * so Back returns to this fragment with its fields intact. Arabic uses the left_in/right_out
     * pair and other languages the right_in/left_out pair.
     */
    private void navigateToArticleDetailsFragment(Bundle bundle) {
        Fragment articleDetailFragment = new AJCSArticleDetailFragment();
        articleDetailFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(currentLanguage.equalsIgnoreCase("ar")) {
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        }
        else {
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        }
        ft.replace(R.id.tab3, articleDetailFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    private void navigateToArticlesListFragment(Bundle bundle) {
        Fragment articlesListFragment = new AJCSArticlesListFragment();
        articlesListFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(currentLanguage.equalsIgnoreCase("ar"))
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        else
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        ft.replace(R.id.tab3, articlesListFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Unlike the other two navigate methods, this one passes no arguments to the authors list.
     */
    private void navigateToAuthorsListFragment() {
        Fragment authorsListFragment = new AJCSAuthorsListFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(currentLanguage.equalsIgnoreCase("ar"))
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        else
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        ft.replace(R.id.tab3, authorsListFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hands the URL to whatever app can view it. startActivity throws ActivityNotFoundException
     * when no app can.
     */
    public void GetUrlFromIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Advances the load chain in this order: slider, banners, categories, the articles of each
     * category one at a time, random author, videos, playlists, then populateUI. A "[]" response
     * for the slider, categories or author ends the chain at that step as onError does. Banners,
     * videos and playlists go on to the next step regardless.
     */
    @Override
    public void onSuccess(String response, String tag) {
        // "[]" is compared as exact text, so an empty array written with whitespace is treated as
        // data.
        if (tag.equalsIgnoreCase("getSliderList")) {
            if (!response.equals("[]")) {
                // Each successful step writes the raw response before parsing it. On the next
                // fresh start, getDataFromCache parses those files the same way.
                writeToFile("home_images_slider_" + currentLanguage + ".json", response);
                Type type = TypeToken.getParameterized(ArrayList.class, HomeImageSlider.class).getType();
                homeSliderArticles = gson.fromJson(response, type);
                // The flag is set here again because a pull to refresh starts at this step without
                // passing through onCreateView.
                PreferenceManager.getDefaultSharedPreferences(currentContext).edit().putBoolean("HOME_LOADING", true).commit();
                populateHomeImagesSlider();
                // The banner request is sent only after the slider is shown; a "[]" slider answer
                // stops the chain before the banners.
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getBannersList(currentLanguage), "getBanners");
            } else {
                onError(response, tag);
            }
        } else if (tag.equalsIgnoreCase("getBanners")) {
            if (!response.equals("[]")) {
                writeToFile("home_banner_" + currentLanguage + ".json", response);
                Type type = TypeToken.getParameterized(ArrayList.class, Banner.class).getType();
                bannersList = gson.fromJson(response, type);
            }
            // Runs even for "[]", so the banner skeleton is removed and the banner hidden when no
            // banner comes back.
            populateFeaturedBannerView();
            callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticleCategories(currentLanguage), "getCategories");
        } else if (tag.equalsIgnoreCase("getCategories")) {
            if (!response.equals("[]")) {
                writeToFile("article_categories_" + currentLanguage + ".json", response);
                Type type = TypeToken.getParameterized(ArrayList.class, ArticleCategory.class).getType();
                ArrayList<ArticleCategory> tempArticleCategories = gson.fromJson(response, type);
                articleCategories = new ArrayList<>();
                articleCategoriesCopy = new ArrayList<>();
                // Same selection as the cached path: four named categories in English, and in
                // Arabic all categories with the five-step row order.
                if(currentLanguage.equalsIgnoreCase("en")) {
                    for(int i=0;i<tempArticleCategories.size();i++) {
                        if(tempArticleCategories.get(i).name.equalsIgnoreCase("Policy Briefs") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("Analyses") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("News") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("Publications")) {
                            articleCategories.add(tempArticleCategories.get(i));
                            if(!tempArticleCategories.get(i).name.equalsIgnoreCase("Publications"))
                                articleCategoriesCopy.add(tempArticleCategories.get(i));
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        articleCategories.sort((t1, t2) -> t1.categoryId.compareTo(t2.categoryId));
                        articleCategoriesCopy.sort((t1, t2) -> t1.categoryId.compareTo(t2.categoryId));
                    }
                }
                else {
                    articleCategories = tempArticleCategories;
                    ArrayList<ArticleCategory> tempArticleCategoriesAr = new ArrayList<>();
                    for(int i=0;i<tempArticleCategories.size();i++) {
                        if(tempArticleCategories.get(i).name.equalsIgnoreCase("تقدير موقف") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("ورقات تحليلية") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("أخبار المركز") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("دراسات إعلامية") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("ملفات بحثية") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("قضايا") ||
                                tempArticleCategories.get(i).name.equalsIgnoreCase("تعليقات  الباحثين")) {
                            tempArticleCategoriesAr.add(tempArticleCategories.get(i));
                        }
                    }

                    // Adds the Arabic home categories to the copy in a fixed display order
                    Integer adjacentIndex=0;
                    for(int i=0;i<tempArticleCategoriesAr.size();i++) {
                        for (int j = 0; j < tempArticleCategoriesAr.size(); j++) {
                            if(adjacentIndex == 0 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("ورقات تحليلية")) {
                                articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                                adjacentIndex += 1;
                                break;
                            }
                            else if(adjacentIndex == 1 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("تقدير موقف")) {
                                articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                                adjacentIndex += 1;
                                break;
                            }
                            else if(adjacentIndex == 2 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("تعليقات  الباحثين")) {
                                articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                                adjacentIndex += 1;
                                break;
                            }
                            else if(adjacentIndex == 3 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("دراسات إعلامية")) {
                                articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                                adjacentIndex += 1;
                                break;
                            }
                            else if(adjacentIndex == 4 && tempArticleCategoriesAr.get(j).name.equalsIgnoreCase("أخبار المركز")) {
                                articleCategoriesCopy.add(tempArticleCategoriesAr.get(j));
                                adjacentIndex += 1;
                                break;
                            }
                        }
                    }
                }

                // The article fetches start at the first category and run strictly one at a time;
                // each answer triggers the next request.
                currentArticleCategoryIndex = 0;
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticlesListByCategory(currentLanguage, articleCategories.get(currentArticleCategoryIndex).categoryId, 0), "getArticlesByCategory");
            } else {
                onError(response, tag);
            }
        } else if (tag.equalsIgnoreCase("getArticlesByCategory")) {
            // A JSON error only skips this category, because the index still advances below.
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArticlesArray = jsonObject.getJSONArray("rows");
                Type type = TypeToken.getParameterized(ArrayList.class, Article.class).getType();
                ArrayList<Article> tempList = gson.fromJson(jsonArticlesArray.toString(), type);
                // The file is written only when the map gets an entry, so every article file on
                // disk matches an entry the map held.
                if(tempList.size() > 1) {
                    articlesCollectionHashmap.put(articleCategories.get(currentArticleCategoryIndex).categoryId, tempList);
                    writeToFile("category_articles" + articleCategories.get(currentArticleCategoryIndex).categoryId + "_" + currentLanguage + ".json", response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            currentArticleCategoryIndex += 1;
            // Example: with four categories, the answers at indices 0 to 3 each request the next.
            // After index 3 the index is 4, equal to the size, so the row list is filled and the
            // author step begins.
            if(currentArticleCategoryIndex < articleCategories.size()) {
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getArticlesListByCategory(currentLanguage, articleCategories.get(currentArticleCategoryIndex).categoryId, 0), "getArticlesByCategory");
            } else {
                progressDialog.dismiss();
                populateArticleCategoriesRecyclerView();
                // The author is requested only after the rows are filled, so a failing author step
                // still leaves the category rows on screen.
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getRandomAuthor(currentLanguage), "getRandomAuthor");
            }
        } else if (tag.equalsIgnoreCase("getRandomAuthor")) {
            if (!response.equals("[]")) {
                Type type = TypeToken.getParameterized(ArrayList.class, Author.class).getType();
                authorsList = gson.fromJson(response, type);
                writeToFile("random_author_" + currentLanguage + ".json", response);
                // Videos are fetched only after a non-empty author answer.
                callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getVideosList(currentLanguage), "getVideosList");
            } else {
                onError(response, tag);
            }
        } else if (tag.equalsIgnoreCase("getVideosList")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArticlesArray = jsonObject.getJSONArray("rows");
                Type type = TypeToken.getParameterized(ArrayList.class, Video.class).getType();
                videosList = gson.fromJson(jsonArticlesArray.toString(), type);
                writeToFile("videos_list_" + currentLanguage + ".json", response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The playlist step follows whether or not the video response parsed.
            callAPI.callService(ApiClient.getClient().create(ApiEndPoints.class).getYoutubePlaylists(currentLanguage), "getYouTubePlaylist");
        } else if (tag.equalsIgnoreCase("getYouTubePlaylist")) {
            if (!response.equals("[]")) {
                Type type = TypeToken.getParameterized(ArrayList.class, YoutubePlaylist.class).getType();
                youtubePlaylists = gson.fromJson(response, type);
                writeToFile("youtube_playlist_" + currentLanguage + ".json", response);
            }
            // The chain ends here: the flag is cleared, and populateUI shows the panels, including
            // the author panel, since authorsList is set by now.
            PreferenceManager.getDefaultSharedPreferences(currentContext).edit().putBoolean("HOME_LOADING", false).commit();
            populateUI();
        }
    }

    /**
     * A network error, or an empty answer the chain cannot go on from, ends the chain at the
     * failing step. Whatever was already loaded stays on screen, and only the loading indicators
     * are stopped.
     */
    @Override
    public void onError(String response, String tag) {
        if(shimmer_layout != null) {
            shimmer_layout.stopShimmer();
            ll_shimmer_contaner.setVisibility(View.GONE);
        }
        if(header_shimmer_layout != null) {
            header_shimmer_layout.stopShimmer();
            ll_header_shimmer_contaner.setVisibility(View.GONE);
        }
        if(banner_shimmer_layout != null) {
            banner_shimmer_layout.stopShimmer();
            ll_banner_shimmer_contaner.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends the chain the same way as onError, stopping the placeholders and the refresh spinner;
     * the throwable is not used.
     */
    @Override
    public void onFailed(Throwable throwable, String tag) {
        if(shimmer_layout != null) {
            shimmer_layout.stopShimmer();
            ll_shimmer_contaner.setVisibility(View.GONE);
        }
        if(header_shimmer_layout != null) {
            header_shimmer_layout.stopShimmer();
            ll_header_shimmer_contaner.setVisibility(View.GONE);
        }
        if(banner_shimmer_layout != null) {
            banner_shimmer_layout.stopShimmer();
            ll_banner_shimmer_contaner.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Overwrites the named file in the app's internal files directory with the text encoded in the
     * default charset, the same charset readFromFile decodes with. Exceptions are swallowed, so a
     * cache write never interrupts the load chain.
     */
    private void writeToFile(String fileName, String data) {
        File path = currentContext.getFilesDir();
        File file = new File(path, fileName);
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(data.getBytes());
            } finally {
                stream.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the whole file as text, or an empty string when the file does not exist:
     * File.length() is 0 for such a file, and the FileNotFoundException is caught. Callers test
     * length() != 0 on the result to decide whether a cache is present.
     */
    private String readFromFile(String fileName) {
        File path = currentContext.getFilesDir();
        File file = new File(path, fileName);
        int length = (int) file.length();

        byte[] data_bytes = new byte[length];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(data_bytes);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
        }
        return new String(data_bytes);
    }
}
