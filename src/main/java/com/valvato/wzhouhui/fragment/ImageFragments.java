/*
 * Shows one picture. newInstance stores the URL in the arguments Bundle, so the page keeps it when
 * the framework recreates the fragment. Glide loads the picture into the ImageView, tied to this
 * fragment's lifecycle, and shows R.drawable.empty_photo when loading fails.
 */
package com.valvato.wzhouhui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;

/**
 * One page of the image pager: the picture at the "url" argument, zoomable, loaded when the page is made.
 */
public class ImageFragments extends Fragment {

    public static ImageFragments newInstance(String imageUrl) {
        ImageFragments fragment = new ImageFragments();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // With no arguments the URL is null, which Glide treats as a failed load, so the empty
        // picture is shown.
        String url = getArguments() == null ? null : getArguments().getString("url");
        Glide.with(this).load(url).error(R.drawable.empty_photo).into(imageView);
        return view;
    }
}
