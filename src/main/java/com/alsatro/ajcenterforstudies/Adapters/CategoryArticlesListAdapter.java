/*
 * Shows one RecyclerView row per article category, each with a header and up to three article
 * slots showing day, short month and title. Rows follow categoriesList, and each row's articles
 * come from the map entry under that category's categoryId. Taps are told apart by the third
 * listener argument: 0 for the header and 1, 2 or 3 for a slot, always together with the row's
 * adapter position. Only view type 1 exists, so every holder is a CategoryArticlesViewHolder.
 */
package com.alsatro.ajcenterforstudies.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Helpers.DateUtils;
import com.alsatro.ajcenterforstudies.Models.Article;
import com.alsatro.ajcenterforstudies.Models.ArticleCategory;
import com.alsatro.ajcenterforstudies.R;
import com.faltenreich.skeletonlayout.Skeleton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoryArticlesListAdapter extends RecyclerView.Adapter {
    Skeleton skeleton;
    /**
     * Article lists keyed by category id. The categories decide which keys are read, so a key with
     * no matching category is never shown.
     */
    HashMap<String, ArrayList<Article>> articlesCollectionHashmap;
    private Context mContext;
    private CustomItemClickListener listener;
    /**
     * Sets the row count and order; null gives zero rows.
     */
    private ArrayList<ArticleCategory> categoriesList;
    private Integer courseType;

    /**
     * Keeps every reference as given without copying, so changes the caller makes to the map or
     * list appear on the next bind.
     */
    public CategoryArticlesListAdapter(Context context, HashMap<String, ArrayList<Article>> articlesCollectionHashmap, ArrayList<ArticleCategory> categoriesList, Integer courseType, CustomItemClickListener listener){
        this.articlesCollectionHashmap = articlesCollectionHashmap;
        this.categoriesList = categoriesList;
        this.mContext = context;
        this.listener = listener;
        this.courseType = courseType;
    }

    /**
     * Both references are replaced together before the rebind. A category without a list in the
     * map shows no article slots.
     */
    public void updateData(HashMap<String, ArrayList<Article>> articlesCollectionHashmap, ArrayList<ArticleCategory> categoriesList){
        this.articlesCollectionHashmap = articlesCollectionHashmap;
        this.categoriesList = categoriesList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts categories, not articles, because each category takes one row.
        return (categoriesList != null ? categoriesList.size(): 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // getItemViewType returns only 1, so this branch builds every holder; any other type would
        // return null.
        switch (viewType){
            case 1:
                View articlesCollectionRowItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_articles_collection_item, parent, false);
                vh = new CategoryArticlesViewHolder(articlesCollectionRowItem);
                final CategoryArticlesViewHolder articlesCollectionHolder = (CategoryArticlesViewHolder) vh;
                articlesCollectionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Header taps report index 0, so the listener can tell the category itself apart
                // from its articles.
                articlesCollectionHolder.rl_categoryheader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, articlesCollectionHolder.getAdapterPosition(), 0);
                    }
                });

                // Slot 1 reports index 1, which is articles.get(0) of this row's category. Slots 2
                // and 3 follow the same offset of one.
                articlesCollectionHolder.rl_articleitem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, articlesCollectionHolder.getAdapterPosition(), 1);
                    }
                });

                // For example, a tap on the second slot of the row at position 4 calls
                // onItemClick(view, 4, 2), meaning the second article of categoriesList.get(4).
                articlesCollectionHolder.rl_articleitem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, articlesCollectionHolder.getAdapterPosition(), 2);
                    }
                });

                articlesCollectionHolder.rl_articleitem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, articlesCollectionHolder.getAdapterPosition(), 3);
                    }
                });
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryArticlesViewHolder articlesHolder = (CategoryArticlesViewHolder) holder;
        // The font file is named by a string resource and loaded from assets/fonts/;
        // createFromAsset throws a RuntimeException if it is missing.
        Typeface regularfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.RegularFont));
        Typeface boldfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/"+mContext.getResources().getString(R.string.BoldFont));

        // The header and each slot title use the bold font, while day and month use the regular
        // one.
        articlesHolder.tv_articleCategory.setTypeface(boldfont);
        articlesHolder.tv_day1.setTypeface(regularfont);
        articlesHolder.tv_month1.setTypeface(regularfont);
        articlesHolder.tv_articleTitle1.setTypeface(boldfont);

        articlesHolder.tv_day2.setTypeface(regularfont);
        articlesHolder.tv_month2.setTypeface(regularfont);
        articlesHolder.tv_articleTitle2.setTypeface(boldfont);

        articlesHolder.tv_day3.setTypeface(regularfont);
        articlesHolder.tv_month3.setTypeface(regularfont);
        articlesHolder.tv_articleTitle3.setTypeface(boldfont);

        ArticleCategory category = categoriesList.get(position);
        // A category with no entry in the map (it had one article or none) is shown with no slots.
        ArrayList<Article> articles = articlesCollectionHashmap.containsKey(category.categoryId) ? articlesCollectionHashmap.get(category.categoryId) : new ArrayList<Article>();

        // Load inside the layout
        articlesHolder.tv_articleCategory.setText(Html.fromHtml(category.name).toString());

        // Slots are filled only up to the list size. Slots past it are hidden, so a recycled holder
        // shows no earlier text there and no tap reaches past the list.
        articlesHolder.rl_articleitem1.setVisibility(articles.size() > 0 ? View.VISIBLE : View.GONE);
        // Worked example: with two articles, 2 > 0 and 2 > 1 show slots 1 and 2, and 2 > 2 hides
        // slot 3. With five articles only the first three appear.
        articlesHolder.rl_articleitem2.setVisibility(articles.size() > 1 ? View.VISIBLE : View.GONE);
        articlesHolder.rl_articleitem3.setVisibility(articles.size() > 2 ? View.VISIBLE : View.GONE);
        // Each block is guarded by the same size test that set its slot's visibility, so get(0) to
        // get(2) never read past the list.
        if(articles.size() > 0){
            try {
                articlesHolder.tv_articleTitle1.setText(Html.fromHtml(articles.get(0).title).toString());
                // Both calls read created with the "dd MMMM yyyy" pattern. In SimpleDateFormat
                // terms, "dd" gives the day of month as two digits and "MMM" the short month name,
                // so day 5 shows as 05.
                String dateday1String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd", articles.get(0).created);
                articlesHolder.tv_day1.setText(dateday1String);
                String datemonth1String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "MMM", articles.get(0).created);
                articlesHolder.tv_month1.setText(datemonth1String);
            } catch (ParseException e) {
                // An unreadable date shows no day or month rather than a recycled row's.
                articlesHolder.tv_day1.setText("");
                articlesHolder.tv_month1.setText("");
            }
        }
        // Slot 2 reads articles.get(1). With a single article this block is skipped, and the slot
        // stays hidden with whatever text it held.
        if(articles.size() > 1){
            try {
                // Slots 2 and 3 set their title first too, so a ParseException leaves it shown.
                articlesHolder.tv_articleTitle2.setText(Html.fromHtml(articles.get(1).title).toString());
                String dateday2String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd", articles.get(1).created);
                articlesHolder.tv_day2.setText(dateday2String);
                String datemonth2String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "MMM", articles.get(1).created);
                articlesHolder.tv_month2.setText(datemonth2String);
            } catch (ParseException e) {
                articlesHolder.tv_day2.setText("");
                articlesHolder.tv_month2.setText("");
            }
        }
        // Only indexes 0 to 2 are ever read, so articles beyond the third are not shown in this
        // row.
        if(articles.size() > 2){
            try {
                articlesHolder.tv_articleTitle3.setText(Html.fromHtml(articles.get(2).title).toString());
                String dateday3String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd", articles.get(2).created);
                articlesHolder.tv_day3.setText(dateday3String);
                String datemonth3String = DateUtils.formatDateFromDateString("dd MMMM yyyy", "MMM", articles.get(2).created);
                articlesHolder.tv_month3.setText(datemonth3String);
            } catch (ParseException e) {
                articlesHolder.tv_day3.setText("");
                articlesHolder.tv_month3.setText("");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Holds the header and the three slot groups. Each slot's RelativeLayout is both the tap
     * target and the unit that is hidden or shown on each bind.
     */
    public static class CategoryArticlesViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout container;
        protected RelativeLayout rl_categoryheader;
        protected TextView tv_articleCategory;
        protected RelativeLayout rl_articleitem1;
        protected TextView tv_day1;
        protected TextView tv_month1;
        protected TextView tv_articleTitle1;
        protected RelativeLayout rl_articleitem2;
        protected TextView tv_day2;
        protected TextView tv_month2;
        protected TextView tv_articleTitle2;
        protected RelativeLayout rl_articleitem3;
        protected TextView tv_day3;
        protected TextView tv_month3;
        protected TextView tv_articleTitle3;

        public CategoryArticlesViewHolder(View view) {
            super(view);
            // itemView is the view passed to super, so this lookup matches the others that use
            // view.
            container = itemView.findViewById(R.id.category_articles_container);
            rl_categoryheader = view.findViewById(R.id.category_header_rl);
            tv_articleCategory = view.findViewById(R.id.article_category_tv);
            rl_articleitem1 = view.findViewById(R.id.article_item_rl1);
            tv_day1 = view.findViewById(R.id.article_date_tv1);
            tv_month1 = view.findViewById(R.id.article_month_tv1);
            tv_articleTitle1 = view.findViewById(R.id.article_title_tv1);

            rl_articleitem2 = view.findViewById(R.id.article_item_rl2);
            tv_day2 = view.findViewById(R.id.article_date_tv2);
            tv_month2 = view.findViewById(R.id.article_month_tv2);
            tv_articleTitle2 = view.findViewById(R.id.article_title_tv2);

            rl_articleitem3 = view.findViewById(R.id.article_item_rl3);
            tv_day3 = view.findViewById(R.id.article_date_tv3);
            tv_month3 = view.findViewById(R.id.article_month_tv3);
            tv_articleTitle3 = view.findViewById(R.id.article_title_tv3);
        }
    }
}
