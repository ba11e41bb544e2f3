/*
 * Holder for the goods list's load-more footer. It looks up a progress bar and a text view once,
 * and callers toggle the whole row, the text and the spinner separately through the three setters.
 */
package com.valvato.wzhouhui.modelOthers.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvato.wzhouhui.R;

/**
 * @Title: FooterViewHolder.java
 * @Description: 商品_列表加载更多
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    private TextView contentText;

    public FooterViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        progressBar = (ProgressBar) rootView.findViewById(R.id.foot_loading_pb);
        contentText = (TextView) rootView.findViewById(R.id.foot_loading_content);
    }

    public void setItemVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden footer takes no space in the list.
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showContent(String content, boolean loading) {
        contentText.setText(content);
        // The flag shows or hides the text, not the spinner; showContent(text, false) sets the
        // text but keeps it hidden.
        contentText.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
