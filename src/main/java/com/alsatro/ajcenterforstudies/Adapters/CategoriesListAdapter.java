/*
 * Shows article categories in a RecyclerView, one row per category. A selector image is visible
 * only on the row whose position equals selectedPosition. Data and selection arrive together
 * through updateData, which rebinds all rows so that both the old and the new selected rows
 * redraw. A tap sends the row's adapter position to the CustomItemClickListener, with 0 as the
 * third argument.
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
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
import com.alsatro.ajcenterforstudies.R;

import java.util.ArrayList;

public class CategoriesListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private CustomItemClickListener listener;
    private ArrayList<ArticleCategory> categoriesList;
    /**
     * Adapter position of the highlighted row; onBindViewHolder compares it with each bound
     * position.
     */
    private Integer selectedPosition;

    public CategoriesListAdapter(Context context, ArrayList<ArticleCategory> categoriesList, Integer selectedPosition, CustomItemClickListener listener){
        this.categoriesList = categoriesList;
        this.selectedPosition = 0;
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Setting both before one notifyDataSetChanged keeps the names and the selector in step. For
     * example, moving the selection from 0 to 2 hides the selector on row 0 and shows it on row 2
     * in the same pass.
     */
    public void updateData(ArrayList<ArticleCategory> categoriesList, Integer selectedPosition){
        this.categoriesList = categoriesList;
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (categoriesList != null ? categoriesList.size(): 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType){
            case 1:
                View categoryRowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_row_item, parent, false);
                vh = new CategoriesViewHolder(categoryRowItem);
                final CategoriesViewHolder categoriesHolder = (CategoriesViewHolder) vh;
                categoriesHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at tap time, so a recycled holder reports its current row;
                        // NO_POSITION (-1) passes through during a removal.
                        listener.onItemClick(view, categoriesHolder.getAdapterPosition(), 0);
                    }
                });
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoriesViewHolder categoryHolder = (CategoriesViewHolder) holder;
        Typeface regularfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.RegularFont));
        Typeface boldfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.BoldFont));
        categoryHolder.tv_categoryTitle.setTypeface(boldfont);
        // The name is set as given, without the Html conversion the other adapters use.
        categoryHolder.tv_categoryTitle.setText(categoriesList.get(position).name);

        // The Integer unboxes for this comparison. Both branches set visibility because a recycled
        // holder keeps the last state it was given.
        if(selectedPosition == position){
            categoryHolder.iv_selector.setVisibility(View.VISIBLE);
        }
        else{
            categoryHolder.iv_selector.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_categoryTitle;
        protected ImageView iv_selector;

        public CategoriesViewHolder(View view) {
            super(view);
            tv_categoryTitle = view.findViewById(R.id.title_tv);
            iv_selector = view.findViewById(R.id.selector_iv);
        }
    }
}
