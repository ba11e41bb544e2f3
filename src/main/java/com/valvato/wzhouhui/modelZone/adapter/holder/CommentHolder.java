/*
 * Caches the views of one comment row so a list adapter can fill nickname, text, avatar, comment
 * count and divider without repeated lookups.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;

public class CommentHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public TextView commentNumView;
    public View dividerView;
    public TextView nicknameView;
    public TextView desView;
    public ImageView avatarView;

    public CommentHolder(View itemView) {
        super(itemView);
        // Assigned before initViews because the lookups there go through this field.
        this.itemView = itemView;
        initViews();
    }

    /**
     * Resolves each child once; a missing id leaves that field null.
     */
    private void initViews() {
        commentNumView = (TextView) itemView.findViewById(R.id.item_post_commentnum);
        dividerView = itemView.findViewById(R.id.develine);
        nicknameView = (TextView) itemView.findViewById(R.id.item_post_comment_nickname);
        desView = (TextView) itemView.findViewById(R.id.item_post_comment_des);
        avatarView = (ImageView) itemView.findViewById(R.id.item_post_comment_avater);
    }
}
