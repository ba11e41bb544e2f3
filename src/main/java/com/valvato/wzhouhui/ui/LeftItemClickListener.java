/*
 * Click handler for the left category list. It highlights the tapped row in the activity's adapter
 * and puts a new ClassifyFragment for that position into the right-hand container.
 */
package com.valvato.wzhouhui.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.fragment.ClassifyFragment;

/**
 * A root in the left list shows its groups on the right.
 */
class LeftItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassifyActivity activity;

    LeftItemClickListener(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.classifyAdapter.setSelectedPosition(position);
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved; the change is then not kept if that state is restored.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.classify_right, new ClassifyFragment(position, activity.rootClassifies))
                .commitAllowingStateLoss();
    }
}
