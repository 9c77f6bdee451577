/*
 * Shows annual reports in a RecyclerView, one row per report with a title, a year and a picture.
 * The constructor or updateData supplies the list, which getItemCount and onBindViewHolder read,
 * and a tap on a row goes to the CustomItemClickListener with that row's adapter position. Every
 * row has view type 1 and the magazine row layout, so each holder that onBindViewHolder receives
 * is a ReportsViewHolder.
 */
package com.alsatro.ajcenterforstudies.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.AnnualReport;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AnnualReportsListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private CustomItemClickListener listener;
    /**
     * Kept by reference as given; null counts as zero rows in getItemCount.
     */
    private ArrayList<AnnualReport> reportsList;

    public AnnualReportsListAdapter(Context context, ArrayList<AnnualReport> reportsList, Integer layout, CustomItemClickListener listener){
        this.reportsList = reportsList;
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds every row, so the RecyclerView can't animate single
     * changes after this call.
     */
    public void updateData(ArrayList<AnnualReport> reportsList){
        this.reportsList = reportsList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (reportsList != null ? reportsList.size(): 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // getItemViewType returns only 1, so this case always runs; any other type would leave vh
        // null.
        switch (viewType){
            case 1:
                View reportListRowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.magazine_list_row_item, parent, false);
                vh = new AnnualReportsListAdapter.ReportsViewHolder(reportListRowItem);
                final AnnualReportsListAdapter.ReportsViewHolder reportHolder = (AnnualReportsListAdapter.ReportsViewHolder) vh;
                reportHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so a recycled holder reports the row
                        // it shows now. During a removal it can be RecyclerView.NO_POSITION (-1),
                        // and it is passed on unchanged.
                        listener.onItemClick(view, reportHolder.getAdapterPosition(), 0);
                    }
                });
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AnnualReportsListAdapter.ReportsViewHolder reportHolder = (AnnualReportsListAdapter.ReportsViewHolder) holder;
        // Loads from assets/fonts/ the file named by the string resource; createFromAsset throws a
        // RuntimeException if that file is missing.
        Typeface regularfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.RegularFont));
        Typeface boldfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.BoldFont));
        reportHolder.tv_magazineItemDate.setTypeface(regularfont);
        reportHolder.tv_magazineItemTitle.setTypeface(boldfont);

        AnnualReport report = reportsList.get(position);
        reportHolder.tv_magazineItemTitle.setText(Html.fromHtml(report.title).toString());
        reportHolder.tv_magazineItemDate.setText(Html.fromHtml(report.annualYear).toString());

        // The report's picture path is appended to the image base URL. into() cancels any earlier
        // Picasso load for this recycled ImageView.
        Picasso.get().load(ApiClient.getImageBaseUrl()+report.pictureUrl).into(reportHolder.iv_magazineItem);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public static class ReportsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_magazineItemTitle;
        protected TextView tv_magazineItemDate;
        protected ImageView iv_magazineItem;

        public ReportsViewHolder(View view) {
            super(view);
            tv_magazineItemDate = view.findViewById(R.id.magazine_item_date_tv);
            tv_magazineItemTitle = view.findViewById(R.id.magazine_item_title_tv);
            iv_magazineItem = view.findViewById(R.id.magazine_item_iv);
        }
    }
}
