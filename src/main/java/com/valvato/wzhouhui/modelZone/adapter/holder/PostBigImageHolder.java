/*
 * Caches the large picture view and the divider of a post's image row so an adapter can load the
 * picture and adjust the divider.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;

public class PostBigImageHolder extends RecyclerView.ViewHolder {
    public DraweeView bigImageView;
    public View dividerView;

    public PostBigImageHolder(View itemView) {
        super(itemView);
        bigImageView = (DraweeView) itemView.findViewById(R.id.item_post_bigimg);
        dividerView = itemView.findViewById(R.id.develine);
    }
}
