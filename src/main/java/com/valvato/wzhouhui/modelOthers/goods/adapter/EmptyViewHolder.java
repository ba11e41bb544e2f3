/*
 * Bare holder for the goods list's empty-state row; it only wraps the given view and binds no
 * data.
 */
package com.valvato.wzhouhui.modelOthers.goods.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Title: EmptyViewHolder.java
 * @Description: 商品列表为空
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View view) {
        super(view);
    }
}
