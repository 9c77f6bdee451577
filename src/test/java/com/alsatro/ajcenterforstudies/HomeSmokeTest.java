package com.alsatro.ajcenterforstudies;

import android.widget.TextView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeSmokeTest {
    @Test
    public void homeLoads() {
        StubApi.start("en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.tabHost.getCurrentTab());
        StubApi.idleUntil(() -> {
            TextView t = activity.findViewById(R.id.banner_item_tv);
            return t != null && t.getText().length() > 0;
        });
    }
}
