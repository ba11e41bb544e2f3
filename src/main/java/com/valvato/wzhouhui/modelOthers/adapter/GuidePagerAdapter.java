/*
 * Supplies a fixed three-page guide pager. It inflates one image page per position and removes
 * that page when the pager discards it.
 */
package com.valvato.wzhouhui.modelOthers.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;

public class GuidePagerAdapter extends PagerAdapter {

    private Activity activity;


    public GuidePagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view itself is the key that instantiateItem returns, so an identity
        // comparison matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_other_guide_image,container,false);
        DraweeView imageView = (DraweeView) itemView.findViewById(R.id.guide);
        // -1 means no image. Positions 0 to 2 map to the three guide drawables, and any other
        // position leaves the image unset.
        int id = -1;
        switch (position){
            case 0:
                id = R.drawable.guide_1;
                break;
            case 1:
                id = R.drawable.guide_2;
                break;
            case 2:
                id = R.drawable.guide_3;
                break;
        }
        if(id != -1){
           imageView.setImage(id);
        }
        // PagerAdapter requires the page to be added to the container here; destroyItem later
        // removes the same view.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
