/*
 * Feeds a RecyclerView with one row per Event: a bold title from the event name, an image loaded
 * with Picasso, and a date reformatted from the event's createdDate. The list reference is swapped
 * through updateData, which triggers a full rebind. Every row uses view type 1, so there is one
 * layout and one holder class. Taps report the row's current position with action code 0 to the
 * shared listener.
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
import com.alsatro.ajcenterforstudies.Models.Event;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

public class EventsListAdapter extends RecyclerView.Adapter {
    private ArrayList<Event> eventsList;
    private CustomItemClickListener listener;
    private Context mContext;

    public EventsListAdapter(Context mContext, ArrayList<Event> eventsList, Integer selectedPosition, CustomItemClickListener listener) {
        this.eventsList = eventsList;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference; a null list yields zero rows through getItemCount.
     */
    public void updateData(ArrayList<Event> eventsList) {
        this.eventsList = eventsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null is treated as an empty list, so no rows are drawn.
        return (null != eventsList ? eventsList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_list_row_item, parent, false);
                final EventsViewHolder eventsHolder = new EventsViewHolder(v);
                eventsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time so that a recycled holder
                        // reports the item it now shows. The value can be RecyclerView.NO_POSITION
                        // (-1) during a pending layout.
                        listener.onItemClick(v, eventsHolder.getAdapterPosition(), 0);
                    }
                });
                return eventsHolder;
        }
        // Only reached for a view type other than 1, which this adapter never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        EventsViewHolder eventsHolder = (EventsViewHolder) holder;
        Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts" + "/" + mContext.getResources().getString(R.string.BoldFont));

        eventsHolder.tv_eventItemDate.setTypeface(regularTypeface);
        eventsHolder.tv_eventItemTitle.setTypeface(boldTypeface);

        Event event = eventsList.get(i);
        // The event name may contain HTML. It is reduced to plain text before display, so "&amp;"
        // shows as "&".
        eventsHolder.tv_eventItemTitle.setText((Html.fromHtml(event.name)).toString());

        // The event's imageUrl is a path joined directly onto the API's image base URL.
        Picasso.get().load(ApiClient.getImageBaseUrl() + event.imageUrl).into(eventsHolder.iv_eventItem);

        // createdDate is converted between the patterns "dd MMMM yyyy" and "dd MMMM". If it cannot
        // be parsed, the date text is cleared for this row.
        try {
            eventsHolder.tv_eventItemDate.setText(DateUtils.formatDateFromDateString("dd MMMM yyyy", "dd MMMM", event.createdDate));
        } catch (ParseException e) {
            // Setting empty text rather than leaving the field alone matters because holders are
            // recycled. Without it, a row whose date fails to parse would keep the date of the
            // item it showed before.
            eventsHolder.tv_eventItemDate.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Caches the date, title and image views of one row so that each bind only sets their content.
     */
    public static class EventsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tv_eventItemDate, tv_eventItemTitle;
        protected ImageView iv_eventItem;

        public EventsViewHolder(View v) {
            super(v);
            tv_eventItemDate = v.findViewById(R.id.event_item_date_tv);
            tv_eventItemTitle = v.findViewById(R.id.event_item_title_tv);

            iv_eventItem = v.findViewById(R.id.event_item_iv);
        }
    }
}
