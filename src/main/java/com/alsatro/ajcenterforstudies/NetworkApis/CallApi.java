package com.alsatro.ajcenterforstudies.NetworkApis;

import android.content.Context;

import com.alsatro.ajcenterforstudies.CustomViews.ErrorDialogue;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends Retrofit calls and reports each answer to the IResponse under the caller's tag. Errors
 * and failures also show an ErrorDialogue whose Retry sends a clone of the call again.
 */
public class CallApi {

    private Context context;
    private IResponse response;

    public CallApi(Context context, IResponse response) {
        this.context = context;
        this.response = response;
    }

    /**
     * A 2xx answer with a body goes to onSuccess as text. Another status goes to onError with
     * the status message, and a failure to onFailed.
     */
    public void callService(Call<ResponseBody> call, final String tag) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> result) {
                if (result.isSuccessful() && result.body() != null) {
                    String body;
                    try {
                        body = result.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    response.onSuccess(body, tag);
                } else {
                    response.onError(result.message(), tag);
                    showErrorDialogue(call, tag, result.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                response.onFailed(t, tag);
                showErrorDialogue(call, tag, t.getMessage());
            }
        });
    }

    private void showErrorDialogue(Call<ResponseBody> call, String tag, String message) {
        ErrorDialogue errorDialogue = new ErrorDialogue(context);
        errorDialogue.setApiCall(this, call, tag);
        // The text view exists only after the dialog has been shown.
        errorDialogue.show();
        errorDialogue.setErrorText(message);
    }
}
