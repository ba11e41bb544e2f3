package com.valvato.wzhouhui.modelCart.activity;

import android.view.MotionEvent;
import android.view.View;

class GoodsDetailsActivity$2 implements View.OnTouchListener {
    final GoodsDetailsActivity activity;

    GoodsDetailsActivity$2(GoodsDetailsActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        this.activity.scrollDelayMillis = 3000L;
        this.activity.userTouched = true;
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }
}
