/*
 * Feeds ImageViewerActivity's pager: each position builds an ImageFragment that carries its source
 * string in its arguments, and that fragment's view is a full-size CustomDraweeView loading the
 * source. As a state pager adapter it may destroy off-screen pages and rebuild them from their
 * saved arguments.
 */
package com.global.team.library.utils.imgviewer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.global.team.library.utils.image.CustomDraweeView;

/**
 * Pages of ImageViewerActivity: one page per image source (an address, a path), each showing the
 * whole image.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private final String[] sources;

    public ImagePagerAdapter(FragmentManager fm, String[] sources) {
        super(fm);
        // A null array gives an empty pager rather than a crash in getCount.
        this.sources = sources == null ? new String[0] : sources;
    }

    @Override public Fragment getItem(int position) {
        return ImageFragment.newInstance(sources[position]);
    }

    @Override public int getCount() {
        return sources.length;
    }

    public static class ImageFragment extends Fragment {
        private static final String KEY_SOURCE = "source";

        /**
         * The source goes in the arguments bundle, not a field, so a fragment the system recreates
         * after a restore still knows its image.
         */
        static ImageFragment newInstance(String source) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(KEY_SOURCE, source);
            fragment.setArguments(args);
            return fragment;
        }

        @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState) {
            CustomDraweeView imageView = new CustomDraweeView(inflater.getContext());
            // FIT_CENTER scales the whole image into the page while keeping its proportions, so
            // nothing is cropped.
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImage(getArguments().getString(KEY_SOURCE));
            return imageView;
        }
    }
}
