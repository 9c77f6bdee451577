package com.alsatro.ajcenterforstudies.Helpers;

import android.view.View;

/**
 * Row and item taps of the adapters. type tells apart the parts of one item; adapters with a
 * single tap target pass 0.
 */
public interface CustomItemClickListener {

    void onItemClick(View v, int position, int type);
}
