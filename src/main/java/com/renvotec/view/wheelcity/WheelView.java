package com.renvotec.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;

import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;
import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;

/**
 * The region wheel under the short names the older address screens call; it is the wheelcity
 * {@link com.solnedex.wheelView.wheelcity.WheelView}: a() shows three items, a(adapter) sets the items,
 * a(listener) adds a change listener, e() is the current item, f() goes back to the first item.
 */
public class WheelView extends com.solnedex.wheelView.wheelcity.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        setVisibleItems(3);
    }

    public void a(BaseWheelTextAdapter adapter) {
        setViewAdapter(adapter);
    }

    public void a(OnWheelChangedListener listener) {
        addChangingListener(listener);
    }

    public int e() {
        return getCurrentItem();
    }

    public void f() {
        setCurrentItem(0);
    }
}
