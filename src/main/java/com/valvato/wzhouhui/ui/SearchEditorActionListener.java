/*
 * Editor action handler for the search field. It handles only the search action, and starts a
 * search when the trimmed text is not empty.
 */
package com.valvato.wzhouhui.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key of the classify screen searches the goods by the words typed.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ClassifyActivity activity;

    SearchEditorActionListener(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            // Any other action returns false, so its default handling still applies.
            return false;
        }
        String keywords = activity.searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keywords)) {
            ClassifyActivity.searchProducts(activity, keywords);
        }
        // Returns true even for empty text, so the search key is consumed without running a
        // search.
        return true;
    }
}
