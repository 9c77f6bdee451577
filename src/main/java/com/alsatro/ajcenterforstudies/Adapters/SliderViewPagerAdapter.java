/*
 * Drives a ViewPager of slider pages, one per HomeImageSlider. Each page has an image loaded with
 * Picasso, a category label and a title. instantiateItem inflates a page, adds it to the container
 * and returns that same view as the page key. isViewFromObject and destroyItem rely on that key
 * being the page's root RelativeLayout. Taps on the category report code 1 and taps on the title
 * report code 2, each with the page position, to the shared listener.
 */
package com.alsatro.ajcenterforstudies.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsatro.ajcenterforstudies.Helpers.CustomItemClickListener;
import com.alsatro.ajcenterforstudies.Models.HomeImageSlider;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

public class SliderViewPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    private ArrayList<HomeImageSlider> sliderArticles;
    private CustomItemClickListener listener;

    public SliderViewPagerAdapter(Context context, ArrayList<HomeImageSlider> sliderArticles, CustomItemClickListener listener) {
        this.context = context;
        this.sliderArticles = sliderArticles;
        this.listener = listener;

        // The inflater is fetched once from the system service and reused for every page.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since it is read with no null check.
        return sliderArticles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object compared here is the view returned by instantiateItem, so a page matches its
        // key only when they are the same instance. The cast requires the root of slider_item to
        // be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // attachToRoot is false because the view is added to the container explicitly below.
        View itemView = mLayoutInflater.inflate(R.layout.slider_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.top_slider_iv);
        TextView tv_articleCategory = itemView.findViewById(R.id.slider_article_category_tv);
        TextView tv_articleTitle = itemView.findViewById(R.id.slider_artcile_title_tv);

        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + context.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + context.getResources().getString(R.string.BoldFont));

        tv_articleTitle.setTypeface(regularTypeface);
        tv_articleCategory.setTypeface(boldTypeface);

        HomeImageSlider article = sliderArticles.get(position);

        Picasso.get().load(ApiClient.getImageBaseUrl() + article.imageUrl).into(imageView);

        // cateory must be non-null. An empty category is shown as the EVENT string resource
        // instead, so for example "" becomes that resource's text.
        if (article.cateory.isEmpty()) {
            tv_articleCategory.setText(context.getResources().getString(R.string.EVENT));
        } else {
            tv_articleCategory.setText(article.cateory);
        }

        tv_articleTitle.setText(article.title);

        // The label is hidden whenever the final text is empty, so an empty category with an empty
        // EVENT resource takes no space on the page.
        if (tv_articleCategory.getText().length() == 0) {
            tv_articleCategory.setVisibility(View.GONE);
        } else {
            tv_articleCategory.setVisibility(View.VISIBLE);
        }

        tv_articleCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is final and captured here, because each page view is created for
                // one position and never rebound.
                listener.onItemClick(v, position, 1);
            }
        });
        tv_articleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, 2);
            }
        });

        // The page must be added to the container before it is returned as the key, or the
        // ViewPager has nothing to show for that position.
        Objects.requireNonNull(container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it detaches exactly the
        // page created for this position.
        container.removeView((RelativeLayout) object);
    }
}
