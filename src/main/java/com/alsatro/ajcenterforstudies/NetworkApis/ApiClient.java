package com.alsatro.ajcenterforstudies.NetworkApis;

import retrofit2.Retrofit;

/**
 * Holds the one Retrofit instance of the app. The API base URL comes from the system property
 * ajcs.api.url and the site root for images and media from ajcs.site.url.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * Every endpoint returns a raw ResponseBody, so no converter is added. The base URL is read
     * once, when the instance is first built.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("ajcs.api.url", "http://localhost:8080/mapi/"))
                    .build();
        }
        return retrofit;
    }

    /**
     * Site root without a trailing slash; image paths in the data start with "/".
     */
    public static String getImageBaseUrl() {
        return System.getProperty("ajcs.site.url", "http://localhost:8080");
    }
}
