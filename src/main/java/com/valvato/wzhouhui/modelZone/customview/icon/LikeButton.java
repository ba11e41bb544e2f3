/*
 * Shows a two-state heart icon from a LikeIconSet and keeps the state in a boolean. The button
 * registers itself as its own click listener in the constructor, so replacing that listener with
 * another setOnClickListener call would stop the toggling.
 */
package com.valvato.wzhouhui.modelZone.customview.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valvato.wzhouhui.R;

/**
 * 点赞按钮：点击时切换点赞状态并通知 LikeButtonListener（onLike / onUnlike），setLiked 只改状态不通知
 */
public class LikeButton extends ImageView implements View.OnClickListener {
    private LikeIconSet iconSet = new LikeIconSet(R.drawable.zone_like_off, R.drawable.zone_like_on, IconType.Heart);
    private LikeButtonListener likeListener;
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Starts in the off state, so the off icon shows before any state is set.
        setLiked(false);
    }

    public void setOnLikeListener(LikeButtonListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageResource(liked ? iconSet.getSelectedIcon() : iconSet.getNormalIcon());
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so inside onLike or onUnlike isLiked already
        // returns the new value.
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) {
                likeListener.onLike(this);
            } else {
                likeListener.onUnlike(this);
            }
        }
    }
}
