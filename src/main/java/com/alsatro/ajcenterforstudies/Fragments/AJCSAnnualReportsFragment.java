/*
 * Lists annual reports and opens one in a page-flipping viewer when tapped. onCreateView builds
 * the UI and asks CallApi to fetch the list, tagging the request "getAnnualReports". CallApi
 * reports back through the IResponse methods, and onSuccess turns the JSON "rows" array into
 * AnnualReport objects. Only a non-empty result causes populateUI to attach an adapter. Each item
 * tap replaces the tab3 container with AJCSFragmentFlippingBooks, passing that report's URL and id
 * as arguments. onFailed and onError have empty bodies.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Adapters.AnnualReportsListAdapter;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.AnnualReport;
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

import retrofit2.Call;

public class AJCSAnnualReportsFragment extends Fragment implements IResponse {

    private CallApi callAPI = null;
    private Gson gson = null;
    private Boolean isLoading = false;
    private TextView navigationTitle;
    private ImageView iv_back;
    /**
     * Stays null until the first successful response and then backs both the adapter and the item
     * click lookups.
     */
    private ArrayList<AnnualReport> annualReportsList = null;
    private RecyclerView annualReportsListRV;
    private AnnualReportsListAdapter annualReportsAdapter;


    View view;

    AppCompatActivity activity;
    Context currentContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_annual_reports, container, false);
        callAPI = new CallApi(getContext(), this);
        gson = new Gson();
        isLoading = false;
        initUI();
        // The request carries the language code from the CURRENT_LANGUAGE resource, and the second
        // argument is passed as 0.
        Call annualReportsCall = ApiClient.getClient().create(ApiEndPoints.class).getAnnualReportsList(getContext().getResources().getString(R.string.CURRENT_LANGUAGE),0);
        // This identifier comes back unchanged in onSuccess, which uses it to pick the parsing
        // branch.
        callAPI.callService(annualReportsCall, "getAnnualReports");
        return view;
    }

    private void initUI() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        navigationTitle = view.findViewById(R.id.nav_title_tv);
        navigationTitle.setTypeface(myTypeface);
        iv_back = view.findViewById(R.id.back_iv);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pops this fragment off the back stack right away, so the screen it replaced
                // comes back.
                getFragmentManager().popBackStackImmediate();
            }
        });
        isLoading = false;
        annualReportsListRV = view.findViewById(R.id.annual_reports_list_rv);
        annualReportsListRV.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL, false));
    }


    @Override
    public void onSuccess(String response, String identifier) {
        // The identifier is matched ignoring case, and responses with any other identifier are
        // ignored.
        if (identifier.equalsIgnoreCase("getAnnualReports")) {
            try {
                JSONObject mainObj = new JSONObject(response);
                JSONArray rowsArr = mainObj.getJSONArray("rows");
                // Generic type arguments are erased at runtime, so Gson receives an explicit
                // ArrayList<AnnualReport> type. Without it, the rows would be parsed into plain
                // maps.
                Type listType = TypeToken.getParameterized(ArrayList.class, AnnualReport.class).getType();
                annualReportsList = gson.fromJson(rowsArr.toString(), listType);
                // When "rows" is empty, no adapter is set and the RecyclerView stays blank.
                if (annualReportsList.size() > 0) {
                    populateUI();
                }

            } catch (JSONException e) {
                // A response that is not a JSON object, or that has no "rows" array, ends here and
                // is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(Throwable t, String identifier) {
    }

    @Override
    public void onError(String message, String identifier) {
    }

    private void populateUI() {
         // The adapter receives the same list that onItemClick indexes, so a position from the
         // adapter maps straight to a report.
         annualReportsAdapter = new AnnualReportsListAdapter(getActivity(), annualReportsList,1, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int Flag) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("EBOOK_PUBLICATION_URL", annualReportsList.get(position).reportUrl);
                bundle2.putString("PREVIOUSTSB", "3");
                bundle2.putString("BOOK_TYPE", "Report");
                bundle2.putString("MAGAZINE_ID", annualReportsList.get(position).reportId);
                AJCSFragmentFlippingBooks mfragment = new AJCSFragmentFlippingBooks();
                mfragment.setArguments(bundle2);
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // When the language resource is "ar", the enter and exit animation pair is
                // swapped. For example, "ar" uses left_in with right_out, and any other value uses
                // right_in with left_out.
                if (getContext().getResources().getString(R.string.CURRENT_LANGUAGE).equalsIgnoreCase("ar")) {
                    fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
                }
                // The viewer is put into the tab3 container and the transaction is recorded on the
                // back stack. Going back therefore returns to this list instead of leaving the
                // tab.
                fragmentTransaction.replace(R.id.tab3, mfragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        annualReportsListRV.setAdapter(annualReportsAdapter);
        annualReportsListRV.setNestedScrollingEnabled(true);
    }

}
