package com.alsatro.ajcenterforstudies;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps the tab specs in a list and makes no
 * tab indicator views, which Android does. These empty shadows take its place, so the framework's
 * real TabHost and TabSpec run (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
