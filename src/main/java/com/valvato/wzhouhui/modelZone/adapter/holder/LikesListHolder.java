/*
 * Shows a post's likers as a horizontal avatar strip inside a larger list. The post is fixed at
 * construction. bindData builds a horizontal layout manager and a fresh LikeAvatarAdapter, fills
 * it from the post's likes and like total, and hides the strip when nobody has liked the post. A
 * tap on the strip's count cell opens the followers screen for the post.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.bean.BbsPostData;

import java.io.Serializable;

public class LikesListHolder extends RecyclerView.ViewHolder {
    private View itemView;
    public RecyclerView likesList;
    private BbsPostData post;
    private Context context;
    public LikeAvatarAdapter likesAdapter;

    public LikesListHolder(Context context, View itemView, BbsPostData post) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.post = post;
        initViews();
    }

    private void initViews() {
        likesList = (RecyclerView) itemView.findViewById(R.id.item_post_rv_icon);
    }


    public void bindData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        likesList.setLayoutManager(layoutManager);
        // A new adapter on every bind, so nothing from a previous bind carries over.
        likesAdapter = new LikeAvatarAdapter(context);
        likesList.setAdapter(likesAdapter);

        if (post.detail.likes != null && post.detail.likes.size() > 0) {
            likesList.setVisibility(View.VISIBLE);
            // The total is set before the persons so both are in place when notifyDataSetChanged
            // redraws the row.
            likesAdapter.setLikeCount(post.detail.likesNum);
            likesAdapter.setPersons(post.detail.likes);
        } else {
            likesList.setVisibility(View.GONE);
        }
        likesAdapter.notifyDataSetChanged();

        // Set after the refresh; this still works because the adapter reads the listener only when
        // the count cell is tapped.
        likesAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(View view) {
                Intent intent = new Intent(context, FollowersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pid", (Serializable) post.detail.pid);
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });
    }
}
