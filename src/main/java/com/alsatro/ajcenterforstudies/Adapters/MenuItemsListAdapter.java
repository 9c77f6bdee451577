/*
 * Backs a side menu RecyclerView whose rows are plain strings, shown in the regular font with no
 * HTML processing. The strings and a selected position are replaced together through updateData,
 * which rebinds all rows. Every row uses view type 1, and a tap reports the row's current position
 * with action code 0 to the shared listener.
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
import com.alsatro.ajcenterforstudies.R;

import java.util.ArrayList;

public class MenuItemsListAdapter extends RecyclerView.Adapter {

    private ArrayList<String> menuItemsList;
    /**
     * Starts at 0 whatever the constructor receives and changes only through updateData. Binding
     * here does not read it.
     */
    private Integer selectedPosition;
    private CustomItemClickListener listener;
    private Context mContext;

    public MenuItemsListAdapter(Context mContext, ArrayList<String> menuItemsList, Integer selectedPosition, CustomItemClickListener listener) {
        this.menuItemsList = menuItemsList;
        this.selectedPosition = 0;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and the selection in one step, then redraws every row.
     */
    public void updateData(ArrayList<String> menuItemsList, Integer selectedPosition) {
        this.menuItemsList = menuItemsList;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows.
        return (null != menuItemsList ? menuItemsList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidemenu_row_item, parent, false);
                final MenuItemsViewHolder menuHolder = new MenuItemsViewHolder(v);
                menuHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved at tap time so that recycled holders report the
                        // right item. It is -1 while layout changes are pending.
                        listener.onItemClick(v, menuHolder.getAdapterPosition(), 0);
                    }
                });
                return menuHolder;
        }
        // Reached only for a view type other than 1, which this adapter never reports.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MenuItemsViewHolder menuHolder = (MenuItemsViewHolder) holder;
        // The typeface file name comes from a string resource and is read from the assets folder
        // "fonts" on each bind.
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));

        menuHolder.tv_menuItemTitle.setTypeface(regularTypeface);


        // Each string is shown exactly as stored, so it must already be display-ready.
        menuHolder.tv_menuItemTitle.setText(menuItemsList.get(i));

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Keeps the single title view of a side menu row, found once per inflated row.
     */
    public static class MenuItemsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_menuItemTitle;

        public MenuItemsViewHolder(View v) {
            super(v);
            tv_menuItemTitle = v.findViewById(R.id.sidemenu_item_tv);
        }
    }
}
