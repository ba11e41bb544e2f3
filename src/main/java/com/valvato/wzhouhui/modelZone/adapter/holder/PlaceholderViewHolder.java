/*
 * Wraps a row view in a RecyclerView holder that keeps a public reference to it and binds no data.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder{

    public View view;

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }
}
