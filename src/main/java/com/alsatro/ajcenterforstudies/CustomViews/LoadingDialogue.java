/*
 * Shows a modal progress message that the user cannot dismiss, drawn in a typeface loaded from the
 * app's assets.
 */
package com.alsatro.ajcenterforstudies.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsatro.ajcenterforstudies.R;

public class LoadingDialogue extends Dialog {

    public TextView textView;
    public String getMessage()
    {
      // textView is assigned in onCreate, so getMessage and setMessage work only after the dialog
      // has been created.
      return  textView.getText().toString();
    }

    public void setMessage(String text)
    {
        textView.setText(text);
    }

    public LoadingDialogue(@NonNull Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.loading_layout);
        textView=findViewById(R.id.loading_text);
        // The font file name comes from a string resource and is looked up under the fonts folder
        // of the assets.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.MediumtFont));
        textView.setTypeface(myTypeface);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

}
