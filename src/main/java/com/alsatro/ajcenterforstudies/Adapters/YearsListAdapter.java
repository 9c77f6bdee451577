/*
 * Backs a RecyclerView of year strings in which at most one row shows a selector image. That is
 * the row whose index equals selectedPosition. The list and the selection are replaced together
 * through updateData, which rebinds every row so the marker moves. All rows use view type 1 and
 * the category_row_item layout. A tap reports the row's current position with action code 0,
 * leaving the listener to choose the new selection and call updateData.
 */
package com.alsatro.ajcenterforstudies.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.R;

import java.util.ArrayList;

public class YearsListAdapter extends RecyclerView.Adapter {

    private ArrayList<String> yearsList;
    /**
     * Starts at 0, so the first year is marked until updateData sets another index. An index
     * outside the list marks no row.
     */
    private Integer selectedPosition;
    private CustomItemClickListener listener;
    private Context mContext;

    public YearsListAdapter(Context mContext, ArrayList<String> yearsList, Integer selectedPosition, CustomItemClickListener listener) {
        this.yearsList = yearsList;
        this.selectedPosition = 0;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Passing null for the selection makes the next bind fail, because the comparison unboxes it.
     */
    public void updateData(ArrayList<String> yearsList, Integer selectedPosition) {
        this.yearsList = yearsList;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows.
        return (null != yearsList ? yearsList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_item, parent, false);
                final YearsViewHolder yearsHolder = new YearsViewHolder(v);
                yearsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time so that a recycled holder reports its
                        // current row. It is -1 during a pending layout.
                        listener.onItemClick(v, yearsHolder.getAdapterPosition(), 0);
                    }
                });
                return yearsHolder;
        }
        // Not reached while every position reports view type 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        YearsViewHolder yearsHolder = (YearsViewHolder) holder;
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.BoldFont));

        yearsHolder.tv_yearTitle.setTypeface(boldTypeface);


        yearsHolder.tv_yearTitle.setText(yearsList.get(i));
        // Both branches are needed because holders are recycled. With selectedPosition 2, row 2
        // shows the selector, and a holder reused from row 2 for row 5 has it hidden again.
        if (selectedPosition == i)
            yearsHolder.iv_selector.setVisibility(View.VISIBLE);
        else
            yearsHolder.iv_selector.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Caches the title and selector views of one year row, found once per inflated layout.
     */
    public static class YearsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_yearTitle;
        protected ImageView iv_selector;

        public YearsViewHolder(View v) {
            super(v);
            tv_yearTitle = v.findViewById(R.id.title_tv);
            iv_selector = v.findViewById(R.id.selector_iv);
        }
    }
}
