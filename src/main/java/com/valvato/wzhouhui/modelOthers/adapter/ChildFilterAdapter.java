/*
 * Feeds a list of filter choices to a list widget, one row per child showing its name and a check
 * mark. setChildren swaps in the list and refreshes the widget. Each row is built or reused
 * through a view holder and styled by the child's checked flag.
 */
package com.valvato.wzhouhui.modelOthers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;

import java.util.ArrayList;

public class ChildFilterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FilterChooserBeanChild> children;
    private LayoutInflater inflater;

    public ChildFilterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setChildren(ArrayList<FilterChooserBeanChild> children) {
        this.children = children;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows before setChildren has been
        // called.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    /**
     * Plain list lookup with no bounds or null check; only positions below getCount are valid.
     */
    public FilterChooserBeanChild getChild(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_filter_chooser, null);
            viewHolder = new ChildViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item);
            viewHolder.checkedView = convertView.findViewById(R.id.v_selected);
            convertView.setTag(viewHolder);
        } else {
            // Reused rows already carry the holder that was stored in their tag when they were
            // first inflated.
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        FilterChooserBeanChild child = getChild(position);
        viewHolder.nameView.setText(child.getName());
        // Checked children get the accent colour and a visible mark. Unchecked ones get black
        // text, and their mark is removed from layout with GONE.
        viewHolder.nameView.setTextColor(child.isChecked() ? context.getResources().getColor(R.color.colorAccent)
                : context.getResources().getColor(R.color.txt_black));
        viewHolder.checkedView.setVisibility(child.isChecked() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ChildViewHolder {
        private TextView nameView;
        private View checkedView;
    }
}
