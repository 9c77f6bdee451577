/*
 * Shows authors in a RecyclerView, one row per author with a bold name and a round photo. The list
 * comes through the constructor or updateData. A tap sends the row's adapter position to the
 * CustomItemClickListener, with 0 as the third argument. onBindViewHolder fetches each photo with
 * Picasso and resizes and crops it before the CircleTransform step.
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

import com.alsatro.ajcenterforstudies.Helpers.CircleTransform;
import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.Author;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AuthorsListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private CustomItemClickListener listener;
    /**
     * Held by reference; null shows as an empty list.
     */
    private ArrayList<Author> authorsList;

    public AuthorsListAdapter(Context context, ArrayList<Author> authorsList, Integer layout, CustomItemClickListener listener){
        this.authorsList = authorsList;
        this.mContext = context;
        this.listener = listener;
    }

    public void updateData(ArrayList<Author> authorsList){
        this.authorsList = authorsList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (authorsList != null ? authorsList.size(): 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType){
            case 1:
                View authorsListRowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.authors_list_row_item, parent, false);
                vh = new AuthorsViewHolder(authorsListRowItem);
                final AuthorsViewHolder authorHolder = (AuthorsViewHolder) vh;
                authorHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is looked up when the row is tapped, so it follows
                        // recycling. It is NO_POSITION (-1) if the row is being removed.
                        listener.onItemClick(view, authorHolder.getAdapterPosition(), 0);
                    }
                });
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AuthorsViewHolder authorHolder = (AuthorsViewHolder) holder;
        Typeface regularfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.RegularFont));
        Typeface boldfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.BoldFont));
        // The name is the only text in the row and takes the bold font.
        authorHolder.tv_authorName.setTypeface(boldfont);

        Author author = authorsList.get(position);
        // Any Html markup in the name is stripped to plain text.
        authorHolder.tv_authorName.setText(Html.fromHtml(author.name).toString());

        // The relative image path is joined to the image base URL, and person_thumb shows until
        // the load finishes. resize(160, 160) with centerCrop scales the photo to cover 160 by 160
        // pixels and trims the overflow, so the circle step gets a square. into() cancels an
        // earlier load on this reused ImageView.
        Picasso.get().load(ApiClient.getImageBaseUrl()+author.imageUrl)
                .placeholder(R.drawable.person_thumb)
                .resize(160, 160)
                .centerCrop().transform(new CircleTransform())
                .into(authorHolder.iv_authorImage);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public static class AuthorsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_authorName;
        protected ImageView iv_authorImage;

        /**
         * Finds the name and photo views once per inflated row, so each bind reuses them.
         */
        public AuthorsViewHolder(View view) {
            super(view);
            tv_authorName = view.findViewById(R.id.author_name_tv);
            iv_authorImage = view.findViewById(R.id.authors_iv);
        }
    }
}
