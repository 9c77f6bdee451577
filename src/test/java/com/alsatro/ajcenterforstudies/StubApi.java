package com.alsatro.ajcenterforstudies;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;



import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests: the stub API server on a free port of this machine with the app's
 * API setting pointed at it, Picasso's provider (Android creates it at start, Robolectric does
 * not), a stored language, and waiting on the main looper for answers.
 */
public final class StubApi {
    private StubApi() {}

    public static synchronized void start() {
        if (System.getProperty("ajcs.api.url") == null) {
            int port = new ApiServer(Paths.get("stubs/data")).start(0);
            System.setProperty("ajcs.site.url", "http://localhost:" + port);
            System.setProperty("ajcs.api.url", "http://localhost:" + port + "/mapi/");
        }
        // Calls that an earlier test left running answer into its finished screens: wait for
        // them and run off what they post to the main looper, whatever those screens throw.
        awaitAnswers();
        for (int i = 0; i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (Throwable leftover) {
                // an answer for a screen of the earlier test
            }
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the server and stores the language as the splash picker does. */
    public static Context start(String language) {
        start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("CHOOSE_LANGUAGE", language).putBoolean("PRESET_LANGUAGE", true)
                .putInt("FONT_SIZE", 18).commit();
        return context;
    }

    /** Waits up to ten seconds until the running and queued calls have answered; the answers stay posted. */
    public static void awaitAnswers() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            pause();
        }
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            pause();
        }
    }

    /** Runs the main looper until no API call is in flight and every answer has been handled. */
    public static void settle() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        idleUntil(() -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
