/*
 * Backs a side menu RecyclerView whose row count and labels come from a list of strings. A list of
 * ArticleCategory objects is kept next to it and replaced in the same updateData call. Rows share
 * the sidemenu_row_item layout and view type 1. A tap reports the row's current position with
 * action code 0, leaving the listener to map that index to either list.
 */
package com.alsatro.ajcenterforstudies.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
import com.alsatro.ajcenterforstudies.R;

import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter {

    private ArrayList<String> menuList;
    private CustomItemClickListener listener;
    /**
     * Replaced together with menuList. Row count and row text do not depend on it, so an index
     * reported on click matches it only if the caller keeps both lists aligned.
     */
    private ArrayList<ArticleCategory> articleCategoriesList;
    private Context mContext;

    public MenuListAdapter(Context mContext, ArrayList<ArticleCategory> articleCategoriesList, ArrayList<String> menuList, Integer selectedPosition, CustomItemClickListener listener) {
        this.menuList = menuList;
        this.mContext = mContext;
        this.listener = listener;
        this.articleCategoriesList = articleCategoriesList;
    }

    /**
     * Swaps both list references at once, then triggers a full rebind. Neither list is copied.
     */
    public void updateData(ArrayList<String> menuList, ArrayList<ArticleCategory> articleCategoriesList) {
        this.menuList = menuList;
        this.articleCategoriesList = articleCategoriesList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Only menuList decides the row count, and null gives 0.
        return (null != menuList ? menuList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidemenu_row_item, parent, false);
                final MenuViewHolder menuViewHolder = new MenuViewHolder(v);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, since the holder may have been
                        // recycled to another row. It may be -1 during a pending layout.
                        listener.onItemClick(v, menuViewHolder.getAdapterPosition(), 0);
                    }
                });
                return menuViewHolder;
        }
        // Returned only for a view type other than 1, which never occurs here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.BoldFont));

        menuViewHolder.tv_menuItemName.setTypeface(regularTypeface);

        // Labels are shown exactly as given in menuList.
        menuViewHolder.tv_menuItemName.setText(menuList.get(i));

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Holds the label view of one menu row, looked up once per inflated layout.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_menuItemName;

        public MenuViewHolder(View v) {
            super(v);
            tv_menuItemName = v.findViewById(R.id.sidemenu_item_tv);
        }
    }
}
