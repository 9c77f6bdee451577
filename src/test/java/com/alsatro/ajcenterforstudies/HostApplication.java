package com.alsatro.ajcenterforstudies;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alsatro.ajcenterforstudies.Fragments.AJCSHomeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The host's part: the application of every test (robolectric.properties). A test leaves its
 * screens open, and a home slider timer still running would post into the next test's setup, so
 * when Robolectric ends the test's application the timers of the open home screens stop, as they
 * do when the home view goes. The API calls still running answer then too, so that their answers
 * are posted before the next test's setup clears the main looper, not while it sets up the
 * application.
 */
public class HostApplication extends Application {
    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { open.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { open.remove(activity); }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StubApi.awaitAnswers();
        try {
            Field sliderTimer = AJCSHomeFragment.class.getDeclaredField("sliderTimer");
            sliderTimer.setAccessible(true);
            for (Activity activity : open) {
                if (!(activity instanceof FragmentActivity)) continue;
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    Timer timer = fragment instanceof AJCSHomeFragment ? (Timer) sliderTimer.get(fragment) : null;
                    if (timer != null) timer.cancel();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
