/*
 * Works on a private copy of the chosen options: show copies FilterChooserView's items into
 * checked, taps and reset change only that copy, and only confirm writes it back through setItems,
 * so closing any other way discards the edits. Groups come from setData, and selectedGroup picks
 * which group's options the right list shows; both adapters read the shared groups, selectedGroup
 * and checked fields and are refreshed together after each change. Prices are read from the two
 * edit texts only on confirm.
 */
package com.valvato.wzhouhui.model.category.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.bean.FilterGroup;
import com.valvato.wzhouhui.model.category.bean.FilterItem;
import com.valvato.wzhouhui.model.category.bean.FilterResultBean;

import java.util.ArrayList;

/**
 * The filter panel (layout_filter_chooser in the chooser view's anchor): groups on the left, the chosen
 * group's options on the right, reset and confirm; and, when the anchor holds layout_filter_price, a
 * price range. Confirm hands the chosen options to the chooser view, which shows them and tells its
 * listener. A single-choice group (not multiSelect) keeps one option.
 */
public class FilterChooser {
    private FilterChooserView resultView;
    private OnCloseListener closeListener;
    private Context context;
    private View panel;
    /**
     * Null when the anchor holds no layout_filter_price; every use checks for that.
     */
    private EditText minPriceEdit, maxPriceEdit;
    private ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();
    /**
     * The working selection while the panel is open, matched by group code and code rather than
     * identity.
     */
    private ArrayList<FilterItem> checked = new ArrayList<FilterItem>();
    /**
     * Index into groups; setData pulls it back to 0 when it falls out of range.
     */
    private int selectedGroup;
    /**
     * Set on confirm and zeroed by clearPrice or reset; 0 is also what an empty or unreadable
     * field gives.
     */
    private int minPrice, maxPrice;
    private OptionAdapter groupAdapter, itemAdapter;

    public interface OnCloseListener {
        void onClose();
    }

    public FilterChooser(FilterChooserView resultView, OnCloseListener closeListener) {
        this.resultView = resultView;
        this.closeListener = closeListener;
        this.context = resultView.getContext();
        View anchor = resultView.getAnchorView();
        // The panel must be found in the anchor; the price fields are optional.
        panel = anchor.findViewById(R.id.layout_filter_chooser);
        minPriceEdit = (EditText) anchor.findViewById(R.id.et_min_price);
        maxPriceEdit = (EditText) anchor.findViewById(R.id.et_max_price);
        ListView groupList = (ListView) panel.findViewById(R.id.typeview);
        ListView itemList = (ListView) panel.findViewById(R.id.listview);
        groupAdapter = new OptionAdapter(true);
        itemAdapter = new OptionAdapter(false);
        groupList.setAdapter(groupAdapter);
        itemList.setAdapter(itemAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGroup = position;
                groupAdapter.notifyDataSetChanged();
                // The options list is refreshed too, since its rows come from the newly selected
                // group.
                itemAdapter.notifyDataSetChanged();
            }
        });
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lookups use selectedGroup, so the position indexes the group the right list
                // currently shows.
                toggle(groups.get(selectedGroup), groups.get(selectedGroup).getItems().get(position));
            }
        });
        panel.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset edits only the working copy and the price fields; the chooser view and its
                // listener are untouched until confirm.
                checked.clear();
                clearPrice();
                notifyAdapters();
            }
        });
        panel.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minPrice = readPrice(minPriceEdit);
                maxPrice = readPrice(maxPriceEdit);
                // Dismissing first runs onClose and restores the strip with the old items;
                // setItems then renders the new items, shows the strip if any remain, and tells
                // the listener.
                dismiss();
                resultView.setItems(checked);
            }
        });
        panel.setVisibility(View.GONE);
    }

    /** Takes the groups of an answer; those without options are left out. Chosen options stay chosen. */
    public void setData(FilterResultBean data) {
        groups = new ArrayList<FilterGroup>();
        if (data != null && data.getGroups() != null) {
            for (FilterGroup group : data.getGroups()) {
                // Skipping null or empty item lists lets the adapters call getItems() on every
                // kept group without a null check.
                if (group.getItems() != null && group.getItems().size() > 0) {
                    groups.add(group);
                }
            }
        }
        // With 3 groups and selectedGroup 4 from an earlier answer it becomes 0; a still valid
        // index is kept even if it now names another group.
        if (selectedGroup >= groups.size()) {
            selectedGroup = 0;
        }
        notifyAdapters();
    }

    /** Opens the panel with the options the chooser view shows; false (with a hint) when there is nothing to choose. */
    public boolean show() {
        if (groups.size() == 0) {
            Toast.makeText(context, R.string.nochoiceyet, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isShowing()) {
            return false;
        }
        // A copy, so edits made before a dismiss without confirm do not reach the chooser view.
        checked = new ArrayList<FilterItem>(resultView.getItems());
        notifyAdapters();
        // The strip of chosen tags is hidden while the panel is open and restored by dismiss.
        resultView.setVisible(false);
        panel.setVisibility(View.VISIBLE);
        panel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_alpha_show));
        panel.bringToFront();
        return true;
    }

    public void dismiss() {
        if (isShowing()) {
            panel.setVisibility(View.GONE);
            resultView.setVisible(true);
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /** Drops every chosen option, here and in the chooser view, without telling its listener. */
    public void clearSelection() {
        checked.clear();
        resultView.clear();
        notifyAdapters();
    }

    public void clearPrice() {
        minPrice = 0;
        maxPrice = 0;
        if (minPriceEdit != null) {
            minPriceEdit.setText("");
        }
        if (maxPriceEdit != null) {
            maxPriceEdit.setText("");
        }
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    private void toggle(FilterGroup group, FilterItem item) {
        // Matching by codes finds the chosen entry even when item is a different object from a
        // later answer.
        FilterItem found = find(item);
        if (found != null) {
            checked.remove(found);
        } else {
            // Single choice: with S chosen in a size group, tapping M removes S and adds M;
            // tapping M again only removes it, leaving the group with nothing chosen.
            if (!group.isMultiSelect()) {
                for (FilterItem other : group.getItems()) {
                    FilterItem old = find(other);
                    if (old != null) {
                        checked.remove(old);
                    }
                }
            }
            checked.add(item);
        }
        notifyAdapters();
    }

    private FilterItem find(FilterItem item) {
        for (FilterItem one : checked) {
            // TextUtils.equals treats two null codes as equal.
            if (TextUtils.equals(one.getGroupCode(), item.getGroupCode()) && TextUtils.equals(one.getCode(), item.getCode())) {
                return one;
            }
        }
        return null;
    }

    private boolean groupHasChecked(FilterGroup group) {
        for (FilterItem item : group.getItems()) {
            if (find(item) != null) {
                return true;
            }
        }
        return false;
    }

    private static int readPrice(EditText edit) {
        if (edit == null) {
            return 0;
        }
        try {
            // Whole numbers only: " 120 " gives 120, while "12.5" or an empty field gives 0.
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void notifyAdapters() {
        groupAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetChanged();
    }

    /** The rows of the group list or of the chosen group's options: name, accent colour when chosen, mark. */
    private class OptionAdapter extends BaseAdapter {
        private final boolean forGroups;

        OptionAdapter(boolean forGroups) {
            this.forGroups = forGroups;
        }

        @Override
        public int getCount() {
            if (forGroups) {
                return groups.size();
            }
            // Guards an out-of-range selectedGroup, including no groups at all, by showing no
            // options.
            return groups.size() > selectedGroup ? groups.get(selectedGroup).getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return forGroups ? groups.get(position) : groups.get(selectedGroup).getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_filter_chooser, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_item);
            View mark = convertView.findViewById(R.id.v_selected);
            boolean highlight;
            boolean marked;
            if (forGroups) {
                FilterGroup group = groups.get(position);
                title.setText(group.getName());
                // A group row is accented when it is the open group and marked when any of its
                // options is chosen.
                highlight = position == selectedGroup;
                marked = groupHasChecked(group);
            } else {
                FilterItem item = groups.get(selectedGroup).getItems().get(position);
                title.setText(item.getName());
                // An option row is accented and marked together, both exactly when it is chosen.
                highlight = marked = find(item) != null;
            }
            title.setTextColor(context.getResources().getColor(highlight ? R.color.colorAccent : R.color.txt_black));
            mark.setVisibility(marked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
