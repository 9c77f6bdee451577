package com.alsatro.ajcenterforstudies;

import android.app.Dialog;
import android.widget.TextView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.CustomViews.ErrorDialogue;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FailedCallTest {

    /**
     * Points the app at another API address, as a new process reading the setting would, once the
     * calls already sent to the old one have answered.
     */
    static void useApi(String url) throws ReflectiveOperationException {
        StubApi.awaitAnswers();
        System.setProperty("ajcs.api.url", url);
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    static List<ErrorDialogue> errorDialogues() {
        List<ErrorDialogue> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ErrorDialogue && dialog.isShowing()) {
                shown.add((ErrorDialogue) dialog);
            }
        }
        return shown;
    }

    /** Lets the calls answer, taps Cancel on each error dialog shown and returns how many there were. */
    static int cancelErrors() {
        StubApi.settle();
        List<ErrorDialogue> shown = errorDialogues();
        for (ErrorDialogue dialogue : shown) {
            dialogue.findViewById(R.id.cancel).performClick();
        }
        return shown.size();
    }

    /** Starts MainActivity, whose home and events screens call the API at once, and waits for the answers. */
    private static MainActivity failedStart() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubApi.settle();
        // Home was told: its spinner stopped without content.
        assertTrue(HomeScreenTest.loaded(a));
        assertEquals("", HomeScreenTest.text(a.findViewById(R.id.swipe_refresh_layout), R.id.authors_item_title_tv));
        assertFalse(errorDialogues().isEmpty());
        return a;
    }

    @Test
    public void failedCallsShowErrorDialogueWhoseRetryResendsAndCancelCloses() throws Exception {
        StubApi.start("en");
        String api = System.getProperty("ajcs.api.url");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ApiServer server = null;
        try {
            // A wrong API path: the server answers 404 (onError).
            useApi(api.replace("/mapi/", "/missing/"));
            failedStart();
            for (ErrorDialogue dialogue : errorDialogues()) {
                assertEquals("Not Found", ((TextView) dialogue.findViewById(R.id.text_error)).getText().toString());
                dialogue.findViewById(R.id.cancel).performClick();
            }
            StubApi.settle();
            assertTrue(errorDialogues().isEmpty());

            // No server listening (onFailed); Retry, once it listens, sends the same calls again.
            useApi("http://127.0.0.1:" + port + "/mapi/");
            MainActivity a = failedStart();
            server = new ApiServer(Paths.get("stubs/data"));
            server.start(port);
            for (ErrorDialogue dialogue : errorDialogues()) {
                dialogue.findViewById(R.id.retry).performClick();
            }
            assertTrue(errorDialogues().isEmpty());
            StubApi.idleUntil(() -> HomeScreenTest.text(a.findViewById(R.id.swipe_refresh_layout), R.id.authors_item_title_tv).length() > 0);
            assertEquals("Read: Gulf trade routes analysed", HomeScreenTest.text(a.findViewById(R.id.swipe_refresh_layout), R.id.banner_item_tv));
        } finally {
            if (server != null) {
                server.stop();
            }
            useApi(api);
        }
    }
}
