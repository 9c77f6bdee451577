package com.alsatro.ajcenterforstudies.NetworkApis;

/**
 * Callbacks of CallApi. The tag is the one passed to callService, so one listener can tell its
 * calls apart.
 */
public interface IResponse {

    void onSuccess(String response, String tag);

    void onError(String message, String tag);

    void onFailed(Throwable t, String tag);
}
