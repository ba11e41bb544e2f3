/*
 * Shows the confirmed filter options as removable chips inside layout_filter_result of the anchor
 * view, with a button that clears them all. selectedItems holds what the chooser confirmed, 全部
 * entries (code ALL_KIND_$) included. Those entries are never drawn, never count toward visibility
 * and never reach the listener. setItems, clearAll and a chip tap each refresh the chips and
 * visibility, then pass the remaining real options to ResultListener.
 */
package com.valvato.wzhouhui.modelOthers.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class FilterResultView {

    private Context context;
    private ResultListener listener;
    private View anchorView;

    private View rootLayout;
    private TextView clearButton;
    private LinearLayout containerLayout;

    /**
     * setItems stores the caller's list itself, so chip removal and clearAll also change that
     * list.
     */
    private ArrayList<FilterChooserBeanChild> selectedItems;

    public interface ResultListener {
        void onItemsChanged(ArrayList<FilterChooserBeanChild> itemList);
    }

    /**
     * Starts with an empty selection and the strip hidden; the anchor view must contain
     * layout_filter_result.
     */
    public FilterResultView(Context context, View anchorView, ResultListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        this.selectedItems = new ArrayList<>();
        initViews();
        setPanelVisibility(View.GONE);
    }

    public Context getContext() {
        return context;
    }

    public View getAnchorView() {
        return anchorView;
    }

    private void initViews() {
        rootLayout = anchorView.findViewById(R.id.layout_filter_result);
        clearButton = (TextView) rootLayout.findViewById(R.id.tv_clear);
        containerLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_container);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                clearAll();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * The chooser calls this to hide the strip while its panel is open.
     */
    public void setPanelVisibility(int visibility) {
        rootLayout.setVisibility(visibility);
    }

    //Update state:
    //  Has items: visibility = VISIBLE
    //  Has no items: visibility = GONE
    public void updateEmptyState() {
        // Entries coded ALL_KIND_$ do not count, so a selection holding only 全部 entries hides the
        // strip.
        ArrayList<FilterChooserBeanChild> validItems = new ArrayList<>();
        if (selectedItems != null) {
            for (FilterChooserBeanChild item : selectedItems) {
                if (!"ALL_KIND_$".equals(item.getCode())) {
                    validItems.add(item);
                }
            }
        }
        setPanelVisibility(validItems.size() == 0 ? View.GONE : View.VISIBLE);
    }
    
    public void setItems(ArrayList<FilterChooserBeanChild> items) {
        selectedItems = items;
        renderItems();
        notifyListener();
    }
    
    //Clear all items, and notify the listener if listener exists
    public void clearAll() {
        // Clears the list in place, which is the same list a caller gave to setItems.
        selectedItems.clear();
        renderItems();
        notifyListener();
    }
    
    public ArrayList<FilterChooserBeanChild> getItems() {
        return selectedItems;
    }

    private void renderItems() {
        // All chips are rebuilt from scratch, so nothing from the previous selection survives.
        containerLayout.removeAllViews();
        updateEmptyState();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final FilterChooserBeanChild item : selectedItems) {
            if (!"ALL_KIND_$".equals(item.getCode())) {
                final View itemView = inflater.inflate(R.layout.item_goods_filter_result, null);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_item);
                textView.setText(item.getName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Removes the first item equal to this one, matched by name, and only this
                        // chip's view; the other chips are not rebuilt.
                        selectedItems.remove(item);
                        containerLayout.removeView(itemView);
                        updateEmptyState();
                        notifyListener();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                containerLayout.addView(itemView);
            }
        }
    }

    private void notifyListener() {
        if (listener != null) {
            // The listener receives a fresh list of the real options, so changing it leaves
            // selectedItems untouched.
            ArrayList<FilterChooserBeanChild> validItems = new ArrayList<>();
            if (selectedItems != null) {
                for (FilterChooserBeanChild item : selectedItems) {
                    if (!"ALL_KIND_$".equals(item.getCode())) {
                        validItems.add(item);
                    }
                }
            }
            listener.onItemsChanged(validItems);
        }
    }

}
