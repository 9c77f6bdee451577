/*
 * Builds a bare Retrofit client on the stub server's site address plus /youtube/v3/ and checks
 * that the playlist details call returns only the playlist asked for.
 */
package com.alsatro.ajcenterforstudies;

import com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces.ApiEndPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playlist details through a Retrofit instance built with the playlists API's base URL. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Test
    public void returnsThePlaylistAskedFor() throws Exception {
        // Sets ajcs.site.url, which the next line reads.
        StubApi.start();
        Retrofit youtube = new Retrofit.Builder().baseUrl(System.getProperty("ajcs.site.url") + "/youtube/v3/").build();
        Response<ResponseBody> response = youtube.create(ApiEndPoints.class)
                .getYoutubePlaylistDetails("snippet", "PLen0002", "KEY").execute();
        assertEquals(200, response.code());
        String body = response.body().string();
        // The body is the assertion message, so a failure shows the whole answer.
        assertTrue(body, body.contains("\"PLen0002\"") && body.contains("Lectures"));
        assertFalse(body, body.contains("PLen0001"));
    }
}
