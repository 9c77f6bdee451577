/*
 * Feeds a RecyclerView with one row per Magazine. The title view shows the magazine's description
 * and the smaller date-styled view shows its name, both stripped of HTML, next to a cover image
 * loaded by Picasso. The list is replaced by reference through updateData, which rebinds all rows.
 * A single view type, 1, means one layout and one holder, and taps report the current row position
 * with action code 0.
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
import com.alsatro.ajcenterforstudies.Models.Magazine;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MagazinesListAdapter extends RecyclerView.Adapter {

    private ArrayList<Magazine> magazinesList;
    private CustomItemClickListener listener;
    private Context mContext;

    public MagazinesListAdapter(Context mContext, ArrayList<Magazine> magazinesList, Integer selectedPosition, CustomItemClickListener listener) {
        this.magazinesList = magazinesList;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * The new list is stored as given, not copied, and every visible row is rebound; a null list
     * leaves the view empty.
     */
    public void updateData(ArrayList<Magazine> magazinesList) {
        this.magazinesList = magazinesList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields a count of 0 rather than an exception.
        return (null != magazinesList ? magazinesList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.magazine_list_row_item, parent, false);
                final MagazinesViewHolder magazinesHolder = new MagazinesViewHolder(v);
                magazinesHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken when the tap happens, because the holder may since
                        // have been rebound to another item. It is -1 (NO_POSITION) if the adapter
                        // has unapplied changes.
                        listener.onItemClick(v, magazinesHolder.getAdapterPosition(), 0);
                    }
                });
                return magazinesHolder;
        }
        // Not reached while getItemViewType returns 1 for every position.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MagazinesViewHolder magazinesHolder = (MagazinesViewHolder) holder;
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.BoldFont));

        magazinesHolder.tv_magazineItemDate.setTypeface(regularTypeface);
        magazinesHolder.tv_magazineItemTitle.setTypeface(boldTypeface);

        Magazine magazine = magazinesList.get(i);
        // The title view gets the description and the date view gets the name. Html.fromHtml
        // strips tags and decodes entities in both, so "&lt;b&gt;" markup never shows literally.
        magazinesHolder.tv_magazineItemTitle.setText((Html.fromHtml(magazine.description)).toString());
        magazinesHolder.tv_magazineItemDate.setText((Html.fromHtml(magazine.name)).toString());

        // The image field is a relative path appended straight onto the API's image base URL.
        Picasso.get().load(ApiClient.getImageBaseUrl() + magazine.image).into(magazinesHolder.iv_magazineItem);

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Holds one row's two text views and its image view, found once when the row is inflated.
     */
    public static class MagazinesViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_magazineItemDate, tv_magazineItemTitle;
        protected ImageView iv_magazineItem;

        public MagazinesViewHolder(View v) {
            super(v);
            tv_magazineItemDate = v.findViewById(R.id.magazine_item_date_tv);
            tv_magazineItemTitle = v.findViewById(R.id.magazine_item_title_tv);

            iv_magazineItem = v.findViewById(R.id.magazine_item_iv);
        }
    }
}
