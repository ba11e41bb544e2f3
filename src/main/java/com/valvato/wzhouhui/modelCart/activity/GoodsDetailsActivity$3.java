package com.valvato.wzhouhui.modelCart.activity;

import android.view.animation.Animation;

class GoodsDetailsActivity$3 implements Animation.AnimationListener {
    final GoodsDetailsActivity activity;

    GoodsDetailsActivity$3(GoodsDetailsActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) {
        // isAnimating stays true from start to end of the animation.
        this.activity.isAnimating = true;
    }

    public void onAnimationEnd(Animation animation) {
        // The value 4 is View.INVISIBLE, so the view is hidden but keeps its space in the layout.
        this.activity.animatedView.setVisibility(4);
        this.activity.isAnimating = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
