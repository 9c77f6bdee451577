/*
 * Displays one image full screen in a zoomable PhotoView. Picasso loads the IMAGE_URL argument,
 * appended to ApiClient's image base URL, and a back icon pops this fragment off the back stack.
 */
package com.alsatro.ajcenterforstudies.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.NetworkApis.ApiClient;
import com.alsatro.ajcenterforstudies.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

public class AJCSFullScreenImageFragment extends Fragment implements MainActivity.IOnBackPressed {

    ImageView iv_back;
    Context currentContext;
    AppCompatActivity fm;
    View view;

    PhotoView photoView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);

        initUI();

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void initUI(){
        iv_back = view.findViewById(R.id.back_iv);
        photoView = view.findViewById(R.id.fullscreen_content);

        // Without arguments no load is started and the PhotoView keeps whatever the layout gives
        // it; IMAGE_URL is a path relative to the image base URL.
        if(getArguments() != null){
            String articleImageUrl = getArguments().getString("IMAGE_URL");
            Picasso.get().load(ApiClient.getImageBaseUrl() + articleImageUrl).into(photoView);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate carries out the pop synchronously, before onClick returns.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
