/*
 * Keeps the confirmed options in items and rebuilds the tag row from scratch on every change in
 * render, which also updates the strip's visibility. User removals (a tag or the clear button) and
 * setItems tell the listener with a copy of the list, while clear() changes the list silently for
 * FilterChooser.clearSelection.
 */
package com.valvato.wzhouhui.model.category.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.bean.FilterItem;

import java.util.ArrayList;

/**
 * Strip of chosen filter options under the anchor view (layout_filter_result). Tapping a tag removes
 * that option, the clear button removes all; each change is told to the listener.
 */
public class FilterChooserView {
    private Context context;
    private View anchorView;
    private OnFilterChangedListener listener;
    private View rootLayout;
    private LinearLayout containerLayout;
    /**
     * getItems hands out this live list; FilterChooser copies it before editing.
     */
    private ArrayList<FilterItem> items = new ArrayList<FilterItem>();

    public interface OnFilterChangedListener {
        void onFilterChanged(ArrayList<FilterItem> items);
    }

    public FilterChooserView(Context context, View anchorView, OnFilterChangedListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        rootLayout = anchorView.findViewById(R.id.layout_filter_result);
        containerLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_container);
        rootLayout.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                render();
                notifyChanged();
            }
        });
        rootLayout.setVisibility(View.GONE);
    }

    public Context getContext() {
        return context;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public ArrayList<FilterItem> getItems() {
        return items;
    }

    /** Shows these options (a copy is kept) and tells the listener. */
    public void setItems(ArrayList<FilterItem> chosen) {
        // Copying means later edits to the chooser's working list do not change what is shown
        // here.
        items = new ArrayList<FilterItem>(chosen);
        render();
        notifyChanged();
    }

    /** Drops the options without telling the listener. */
    public void clear() {
        items.clear();
        render();
    }

    public void setVisible(boolean visible) {
        // Shown only when asked to be visible and at least one option is held, so an empty
        // selection keeps the strip hidden.
        rootLayout.setVisibility(visible && items.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void render() {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final FilterItem item : items) {
            final View itemView = inflater.inflate(R.layout.item_goods_filter_result, containerLayout, false);
            ((TextView) itemView.findViewById(R.id.tv_item)).setText(item.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item bound to this tag; FilterItem has no equals of its own, so
                    // the list's remove matches this very object.
                    items.remove(item);
                    render();
                    notifyChanged();
                }
            });
            containerLayout.addView(itemView);
        }
        // Called after each rebuild, so the strip appears whenever items remain and hides when
        // they run out.
        setVisible(true);
    }

    private void notifyChanged() {
        if (listener != null) {
            // A copy, so the listener cannot change the held items through it.
            listener.onFilterChanged(new ArrayList<FilterItem>(items));
        }
    }
}
