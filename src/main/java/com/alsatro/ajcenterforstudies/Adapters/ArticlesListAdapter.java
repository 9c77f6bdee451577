/*
 * Lists articles in a RecyclerView, one row per article with a bold title, a date and a picture.
 * The constructor or updateData supplies the list. onCreateViewHolder inflates the article row and
 * wires its tap, and onBindViewHolder fills fonts, text, image and date for the bound position. A
 * tap passes the row's adapter position to the CustomItemClickListener, with 0 as the third
 * argument. Only view type 1 exists, so each holder is an ArticleViewHolder.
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
import com.alsatro.ajcenterforstudies.Helpers.DateUtils;
import com.alsatro.ajcenterforstudies.Models.Article;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

public class ArticlesListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private CustomItemClickListener listener;
    /**
     * Read by reference; a null list gives zero rows in getItemCount rather than an error.
     */
    private ArrayList<Article> articlesList;

    public ArticlesListAdapter(Context context, ArrayList<Article> articlesList, Integer layout, CustomItemClickListener listener){
        this.articlesList = articlesList;
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * No copy is made, so later binds read the caller's own list; every row is rebound.
     */
    public void updateData(ArrayList<Article> articlesList){
        this.articlesList = articlesList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (articlesList != null ? articlesList.size(): 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // Type 1 is the only value getItemViewType returns; any other value would return a null
        // holder.
        switch (viewType){
            case 1:
                View articleListRowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.article_list_row_item, parent, false);
                vh = new ArticleViewHolder(articleListRowItem);
                final ArticleViewHolder articleHolder = (ArticleViewHolder) vh;
                articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is called on each tap, not captured here, so a reused
                        // holder reports its current row. While the row is being removed it
                        // reports NO_POSITION (-1).
                        listener.onItemClick(view, articleHolder.getAdapterPosition(), 0);
                    }
                });
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
        // The font file name comes from a string resource and is looked up under assets/fonts/; a
        // missing file makes createFromAsset throw a RuntimeException.
        Typeface regularfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.RegularFont));
        Typeface boldfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.BoldFont));
        articleHolder.tv_articleItemDate.setTypeface(regularfont);
        articleHolder.tv_articleItemTitle.setTypeface(boldfont);

        Article article = articlesList.get(position);
        // Html.fromHtml(...).toString() drops tags and decodes entities, so the title shows as
        // plain text.
        articleHolder.tv_articleItemTitle.setText(Html.fromHtml(article.title).toString());

        // The image field holds a path that is appended to ApiClient.getImageBaseUrl(). into()
        // cancels an older Picasso load on the same reused view.
        Picasso.get().load(ApiClient.getImageBaseUrl()+article.image).into(articleHolder.iv_articleItem);

        // Both patterns are "dd MMMM yyyy", so created must already be in that form. On a
        // ParseException the date view is cleared, so a recycled row shows no earlier date.
        try {
            String dateString = DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM yyyy", article.created);
            articleHolder.tv_articleItemDate.setText(dateString);
        } catch (ParseException e) {
            articleHolder.tv_articleItemDate.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_articleItemTitle;
        protected TextView tv_articleItemDate;
        protected ImageView iv_articleItem;

        public ArticleViewHolder(View view) {
            super(view);
            tv_articleItemDate = view.findViewById(R.id.article_item_date_tv);
            tv_articleItemTitle = view.findViewById(R.id.article_item_title_tv);
            iv_articleItem = view.findViewById(R.id.article_item_iv);
        }
    }
}
