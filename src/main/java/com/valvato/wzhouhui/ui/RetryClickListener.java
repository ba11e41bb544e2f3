/*
 * Click handler that tells the classify activity to load its categories again.
 */
package com.valvato.wzhouhui.ui;

import android.view.View;

/**
 * The retry button of the classify screen loads the categories again.
 */
class RetryClickListener implements View.OnClickListener {
    private final ClassifyActivity activity;

    RetryClickListener(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadCategories();
    }
}
