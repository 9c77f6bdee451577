/*
 * Shows a paged list of e-books fetched from a server, plus a banner for the book read last.
 * onCreateView builds the views and adapter, installs a scroll listener and requests page 0
 * through CallApi, which reports back through the IResponse callbacks under the tag "getBooks".
 * onSuccess turns the reply's "rows" array into Ebook objects, replacing the list for page 0 and
 * appending for later pages, then populateUI hands the list to the adapter and shows the banner
 * when a saved last-read id matches a loaded book. Scrolling to the last fully visible row asks
 * for the next page, and isLoading keeps one page request in flight at a time. Tapping a row or
 * the banner swaps the R.id.tab4 container for a detail or reader fragment.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.EBooksListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJCSEBooksListFragment extends Fragment implements IResponse {
    View view;
    Context currentContext;
    private CallApi callAPI = null;
    private Gson gson = null;

    private RecyclerView ebooksListRV;
    private ArrayList<Ebook> ebooksList;

    /**
     * Zero-based index of the page most recently requested; while it is 0 a successful reply
     * replaces ebooksList instead of appending to it.
     */
    private Integer currentPage;
    /**
     * True from a scroll-triggered request until its reply or failure arrives; the scroll listener
     * requests nothing while it is set.
     */
    private Boolean isLoading;

    private EBooksListAdapter eBooksListAdapter;

    private RelativeLayout rl_lastread;
    private TextView tv_lastreadBookTitle;
    private ImageView iv_lastreadBookImage;
    private Integer selectedEBookIndex;
    /**
     * Book from ebooksList whose id matches the saved last-read id; the banner's click listener
     * reads its ebookId.
     */
    private Ebook lastreadEbook;
    private TextView navigationTextView;
    AppCompatActivity fm;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_ebooks, container, false);

        // Passing this fragment as the listener routes replies for every request made through
        // callAPI to onSuccess, onError and onFailed.
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();

        selectedEBookIndex = 0;

        currentPage = 0;
        isLoading = false;
        // The adapter is built around this null list, and populateUI later hands it the parsed
        // books through updateData.
        ebooksList = null;

        // initUI must run first, because setFonts and initScrollListener use the views it looks
        // up.
        initUI();
        setFonts();
        initScrollListener();

        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        // The CURRENT_LANGUAGE string resource is sent with the page number, and the "getBooks"
        // tag is what onSuccess checks before parsing the reply.
        callAPI.callService(apiService.getEBooksList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), currentPage), "getBooks");

        return view;
    }

    private void initUI(){
        navigationTextView = view.findViewById(R.id.nav_title_tv);

        rl_lastread = view.findViewById(R.id.last_read_rl);
        tv_lastreadBookTitle = view.findViewById(R.id.ebook_item_title_tv);
        iv_lastreadBookImage = view.findViewById(R.id.ebook_item_iv);

        ebooksListRV = view.findViewById(R.id.ebook_list_rv);
        ebooksListRV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The click listener reads the ebooksList field at tap time, so it sees rows appended by
        // later pages.
        eBooksListAdapter = new EBooksListAdapter(getActivity(), ebooksList, 1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int id) {
                Bundle bundle = new Bundle();
                bundle.putString("EBOOK_ID", ebooksList.get(position).ebookId);
                bundle.putString("PREVIOUSTSB", "4");
                Fragment ebookDetailFragment = new AJCSEBookDetailFragment();
                ebookDetailFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The animation pair depends on whether CURRENT_LANGUAGE equals "ar", ignoring
                // case; the banner click makes the same choice.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                fragmentTransaction.replace(R.id.tab4, ebookDetailFragment);
                // Putting the transaction on the back stack lets Back bring this list back in
                // place of the detail screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        ebooksListRV.setAdapter(eBooksListAdapter);
        ebooksListRV.setNestedScrollingEnabled(true);
    }

    private void setFonts() {
        // Both fonts come from the assets/fonts/ folder, with file names read from string
        // resources; the regular font is loaded but not applied.
        Typeface mRegularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface mBoldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        tv_lastreadBookTitle.setTypeface(mBoldFont);
        navigationTextView.setTypeface(mBoldFont);
    }

    private void populateUI(){
        isLoading = false;
        eBooksListAdapter.updateData(ebooksList);
        // Declared final so the banner's click listener below can read the same preferences when
        // tapped.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // ebooksList is still null when the first page reply could not be read.
        if(sharedPreferences.contains(getString(R.string.LAST_READ_EBOOK_ID)) && ebooksList != null) {
            rl_lastread.setVisibility(View.VISIBLE);
            String lastReadEbookId = sharedPreferences.getString(getString(R.string.LAST_READ_EBOOK_ID),"");
            // Linear search, case-insensitive on ebookId, stopping at the first match. With a
            // saved id of "12" and books "7", "12", "30" loaded, the book at index 1 is taken.
            for(int i = 0 ; i < ebooksList.size() ; i++){
                if(ebooksList.get(i).ebookId.equalsIgnoreCase(lastReadEbookId)){
                    lastreadEbook = ebooksList.get(i);
                    break;
                }
            }
            // The last read book may not be among the loaded pages yet
            if (lastreadEbook != null) {
                tv_lastreadBookTitle.setText(Html.fromHtml(lastreadEbook.name).toString());
                // The image path stored on the book is appended to the API client's image base
                // URL, and Picasso loads the result into the banner.
                String ebookImageURL = ApiClient.getImageBaseUrl() + lastreadEbook.image;
                Picasso.get().load(ebookImageURL).into(iv_lastreadBookImage);
            } else {
                rl_lastread.setVisibility(View.GONE);
            }
        } else {
            rl_lastread.setVisibility(View.GONE);
        }

        // The listener is attached on each call, even when the banner was just hidden.
        rl_lastread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle2 = new Bundle();
                // The reader gets the saved last-read page URL, or an empty string when none was
                // stored.
                String lastReadEbookPageURL = sharedPreferences.getString(getString(R.string.LAST_READ_EBOOK_PAGE),"");
                bundle2.putString("EBOOK_PUBLICATION_URL", lastReadEbookPageURL);
                bundle2.putString("PREVIOUSTSB","4");
                bundle2.putString("BOOK_TYPE","EBook");
                bundle2.putString("EBOOK_ID", lastreadEbook.ebookId);

                Fragment flippingBooksFragment = new AJCSFragmentFlippingBooks();
                flippingBooksFragment.setArguments(bundle2);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                fragmentTransaction.replace(R.id.tab4, flippingBooksFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onSuccess(String response, String apiName) {
        // Replies under another tag, and a reply that is exactly "{}", are ignored: the list is
        // not touched and populateUI is not called.
        if(apiName.equalsIgnoreCase("getBooks") && !response.equals("{}")) {
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                JSONArray jsonArray = responseJsonObject.getJSONArray("rows");

                // Gson needs the runtime type ArrayList<Ebook>, which plain ArrayList.class cannot
                // express, so TypeToken.getParameterized builds it.
                ArrayList<Ebook> eBooksPerPageList = gson.fromJson(jsonArray.toString(), TypeToken.getParameterized(ArrayList.class, Ebook.class).getType());
                // For example, page 0 with 10 rows sets ebooksList to those 10, and page 1 with 10
                // more appends them, giving 20.
                if(currentPage == 0) {
                    ebooksList = eBooksPerPageList;
                } else {
                    for(Integer i = 0 ; i < eBooksPerPageList.size() ; i++){
                        ebooksList.add(eBooksPerPageList.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so isLoading is cleared and the list redraws with
            // the books already held, or stays empty if that was the first page.
            populateUI();
        }
    }

    /**
     * A failed page request clears isLoading, so scrolling to the end requests the next page.
     * currentPage is not stepped back, because the error dialog's Retry sends the failed page's
     * request again and its rows must still be appended.
     */
    @Override
    public void onError(String error, String apiName) {
        isLoading = false;
    }

    @Override
    public void onFailed(Throwable t, String apiName) {
        isLoading = false;
    }

    private void loadMore(){
        // The page number goes up before the request, so the reply sees currentPage above 0 and
        // appends its rows.
        currentPage = currentPage + 1;
        ApiEndPoints apiService = ApiClient.getClient().create(ApiEndPoints.class);
        callAPI.callService(apiService.getEBooksList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE), currentPage), "getBooks");
    }

    private void initScrollListener() {
        ebooksListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // With 20 books loaded, reaching the bottom makes position 19, which equals 20
                    // - 1, the last fully visible row, and that triggers the next page.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == ebooksList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        // Blocks repeated triggers from later scroll events while a page is in
                        // flight; populateUI, onError and onFailed clear it again.
                        isLoading = true;
                    }
                }
            }
        });
    }
}
