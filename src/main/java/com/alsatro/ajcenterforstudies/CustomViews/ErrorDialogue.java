/*
 * Shows an error message in a modal dialog that the back key and outside taps cannot close, with
 * cancel and retry buttons. setApiCall stores a Retrofit call, the CallApi that issues it and the
 * identifier for its response, and retry dismisses the dialog and sends that call again through
 * the same CallApi.
 */
package com.alsatro.ajcenterforstudies.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsatro.ajcenterforstudies.NetworkApis.CallApi;
import com.alsatro.ajcenterforstudies.R;

import retrofit2.Call;

public class ErrorDialogue extends Dialog implements View.OnClickListener {

    private TextView errorText;
    private Call call;
    private CallApi caller;
    private String identifier;

    public ErrorDialogue(@NonNull Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialogue_layout);
       // errorText is assigned here, so setErrorText works only once the dialog has been created.
       errorText= findViewById(R.id.text_error);
       findViewById(R.id.cancel).setOnClickListener(this);
       findViewById(R.id.retry).setOnClickListener(this);
       setCancelable(false);
       setCanceledOnTouchOutside(false);
    }

    public void setErrorText(String text)
    {
        errorText.setText(text);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel:
              dismiss();
                break;
            case R.id.retry:
                dismiss();
                // A Retrofit Call can be executed once only, so a clone is sent. The original
                // identifier is passed on so the response reaches the same handler branch.
                caller.callService(call.clone(),identifier);
                break;
        }

    }
    /**
     * Must be called before retry is pressed, since onClick uses all three stored values.
     */
    public  void setApiCall(CallApi caller,Call call,String identifier)

    {
        this.call=call;
        this.caller=caller;
        this.identifier=identifier;
    }
}
