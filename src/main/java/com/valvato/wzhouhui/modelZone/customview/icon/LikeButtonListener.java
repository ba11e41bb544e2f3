/*
 * Callback pair that a LikeButton reports to when it is liked or unliked.
 */
package com.valvato.wzhouhui.modelZone.customview.icon;

public interface LikeButtonListener {
    void onLike(LikeButton likeButton);

    void onUnlike(LikeButton likeButton);
}
