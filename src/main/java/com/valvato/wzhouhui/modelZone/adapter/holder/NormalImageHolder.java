/*
 * Caches the single image view of a plain picture row so an adapter can load an image into it
 * without repeated lookups.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valvato.wzhouhui.R;

public class NormalImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public NormalImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView ) itemView.findViewById(R.id.item_act_detail_normal_iv);
    }
}
