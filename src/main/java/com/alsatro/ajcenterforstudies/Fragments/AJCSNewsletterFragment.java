/*
 * Shows the newsletter screen. onCreateView inflates its layout, and initUI then finds the title,
 * the description, the name and email fields and the submit label. setFonts styles those views, so
 * it must run after initUI.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.R;

public class AJCSNewsletterFragment extends Fragment {


    View view;
    Context currentContext;
    AppCompatActivity fm;
    TextView tv_navigationTitle,tv_newsletter,tv_newsletterdetail,tv_submit;
    EditText et_name,et_email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_newsletter, container, false);
        initUI();
        setFonts();
        return view;
    }
    /**
     * These lookups fill the fields that setFonts uses, so the order in onCreateView matters.
     */
    private void initUI(){
        tv_navigationTitle=view.findViewById(R.id.nav_title_tv);
        tv_newsletter=view.findViewById(R.id.newsletter_title_tv);
        tv_newsletterdetail=view.findViewById(R.id.newsletter_detail_tv);
        et_name=view.findViewById(R.id.name_et);
        et_email=view.findViewById(R.id.email_et);
        tv_submit=view.findViewById(R.id.submit_tv);
    }

    /**
     * Both typefaces load from the assets "fonts/" folder, with file names taken from string
     * resources. The headings and submit label get bold, and the description and input fields get
     * regular.
     */
    private void setFonts(){
        Typeface normalTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.RegularFont));
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getResources().getString(R.string.BoldFont));
        tv_navigationTitle.setTypeface(boldTypeface);
        tv_newsletter.setTypeface(boldTypeface);
        tv_newsletterdetail.setTypeface(normalTypeface);
        et_name.setTypeface(normalTypeface);
        et_email.setTypeface(normalTypeface);
        tv_submit.setTypeface(boldTypeface);
    }
}
