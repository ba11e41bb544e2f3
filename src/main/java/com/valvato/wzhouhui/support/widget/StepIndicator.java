/*
 * Keeps one step-row controller per caller key in a static map. Every call is forwarded to the
 * OrderStateViewHolder that the controller got for itself. A screen gets its instance with with or
 * from, binds it to a root view, sets the style and steps, then marks the current step. release
 * drops the instance when the screen is done. bindView, bind and attach do the same thing, and so
 * do reset and clearSteps.
 */
package com.valvato.wzhouhui.support.widget;

import android.view.View;

import com.valvato.wzhouhui.logic.widget.OrderStateViewHolder;
import com.valvato.wzhouhui.modelPersonal.bean.AfterOrderStateInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The row of steps of an order or an after-sale (layout_process), one per screen: the screens' name for
 * {@link OrderStateViewHolder}, which shows the steps.
 */
public class StepIndicator {
    /**
     * The map is keyed by the key's hashCode, not by the key object, so it holds no reference to
     * the caller. An instance stays in the map until release is called.
     */
    private static HashMap<Integer, StepIndicator> instances = new HashMap<Integer, StepIndicator>();
    /**
     * The holder is fetched once per indicator, with the indicator itself as the argument.
     */
    private final OrderStateViewHolder holder = OrderStateViewHolder.getInstance(this);

    private StepIndicator() {
    }

    public static synchronized StepIndicator with(Object key) {
        // The lookup and the insert both happen under the class lock, so two threads asking with
        // the same key get the same instance.
        StepIndicator indicator = instances.get(key.hashCode());
        if (indicator == null) {
            indicator = new StepIndicator();
            instances.put(key.hashCode(), indicator);
        }
        return indicator;
    }

    public static StepIndicator from(Object key) {
        return with(key);
    }

    /** The screen is gone: its indicator is forgotten. */
    public static synchronized void release(Object key) {
        // Removing a key that is not in the map does nothing.
        instances.remove(key.hashCode());
    }

    /**
     * bindView, bind and attach all pass the same root to the holder and are interchangeable.
     */
    public void bindView(View root) {
        holder.bind(root);
    }

    public void bind(View root) {
        holder.bind(root);
    }

    public void attach(View root) {
        holder.bind(root);
    }

    public void setStyle(String defaultColor, String highlightColor, int doneIconId, int currentIconId) {
        holder.setStyle(defaultColor, highlightColor, doneIconId, currentIconId);
    }

    /** One step per text, at most five; none hides the row. */
    public void setSteps(String[] steps) {
        holder.setTexts(steps);
    }

    /** The steps of an after-sale with their texts; the last one reached (check 1) is the current one. */
    public void setSteps(ArrayList<AfterOrderStateInfo> steps) {
        holder.setOrderStates(steps);
    }

    /** Marks the steps up to index done and the one at index current. */
    public void setCurrentStep(int index) {
        holder.setState(index);
    }

    /** No steps: the row is hidden. */
    public void reset() {
        holder.setTexts(null);
    }

    /**
     * Same as reset: passes null texts to the holder.
     */
    public void clearSteps() {
        holder.setTexts(null);
    }
}
