/*
 * Feeds a RecyclerView with one row per Ebook, showing the ebook's name in a bold font and loading
 * its image from the API's image host with Picasso. The list is held by reference and replaced as
 * a whole through updateData, which asks the RecyclerView to rebind every row. Every position
 * reports view type 1, so onCreateViewHolder takes its single case and inflates the row layout.
 * Row taps go to the shared click listener with the row's current position and an action code of
 * 0.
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
import com.alsatro.ajcenterforstudies.Models.Ebook;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EBooksListAdapter extends RecyclerView.Adapter {
    private ArrayList<Ebook> ebooksList;
    private CustomItemClickListener listener;
    private Context mContext;

    public EBooksListAdapter(Context mContext, ArrayList<Ebook> ebooksList, Integer selectedPosition, CustomItemClickListener listener) {
        this.ebooksList = ebooksList;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Stores the caller's list reference as is, without copying it. A null list shows zero rows
     * through getItemCount.
     */
    public void updateData(ArrayList<Ebook> ebooksList) {
        this.ebooksList = ebooksList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws nothing instead of failing.
        return (null != ebooksList ? ebooksList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ebook_list_row_item, parent, false);
                final EBooksViewHolder ebooksHolder = new EBooksViewHolder(v);
                ebooksHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not when the holder is
                        // created, because a recycled holder is rebound to other positions. It can
                        // be RecyclerView.NO_POSITION (-1) while a layout update is pending.
                        listener.onItemClick(v, ebooksHolder.getAdapterPosition(), 0);
                    }
                });
                return ebooksHolder;
        }
        // Reached only for a view type other than 1, which getItemViewType here never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EBooksViewHolder ebooksHolder = (EBooksViewHolder) holder;
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.BoldFont));

        ebooksHolder.tv_ebookItemDate.setTypeface(regularTypeface);
        ebooksHolder.tv_ebookItemTitle.setTypeface(boldTypeface);

        Ebook ebook = ebooksList.get(i);
        // Html.fromHtml turns markup and entities into plain text before display, so a name such
        // as "A &amp; B" shows as "A & B".
        ebooksHolder.tv_ebookItemTitle.setText((Html.fromHtml(ebook.name)).toString());

        // The model holds an image path relative to the base URL, and the path is appended to it
        // directly.
        Picasso.get().load(ApiClient.getImageBaseUrl() + ebook.image).into(ebooksHolder.iv_ebookItem);

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Looks up the row's views once, so binding does not search the inflated layout again for each
     * item.
     */
    public static class EBooksViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_ebookItemDate, tv_ebookItemTitle;
        protected ImageView iv_ebookItem;

        public EBooksViewHolder(View v) {
            super(v);
            tv_ebookItemDate = v.findViewById(R.id.ebook_item_date_tv);
            tv_ebookItemTitle = v.findViewById(R.id.ebook_item_title_tv);

            iv_ebookItem = v.findViewById(R.id.ebook_item_iv);
        }
    }
}
