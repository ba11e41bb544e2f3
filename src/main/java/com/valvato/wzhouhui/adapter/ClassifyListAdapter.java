/*
 * Binds the root list to left-column rows and highlights the row at selectedPosition by text
 * colour and background. The screen calls setSelectedPosition on a tap; the full redraw that
 * follows clears the old highlight.
 */
package com.valvato.wzhouhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.ClassifyRootBean;

import java.util.ArrayList;

/**
 * The roots of the classify screen's left list; the chosen one is highlighted.
 */
public class ClassifyListAdapter extends BaseAdapter {
    private ArrayList<ClassifyRootBean> roots;
    private Context context;
    /**
     * Starts at 0, so the first root is highlighted before any call. A value past the last row
     * highlights nothing.
     */
    private int selectedPosition;

    public ClassifyListAdapter(ArrayList<ClassifyRootBean> roots, Context context) {
        this.roots = roots;
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return roots == null ? 0 : roots.size();
    }

    @Override
    public Object getItem(int position) {
        return roots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_left, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(roots.get(position).getRootName());
        boolean selected = position == selectedPosition;
        name.setTextColor(context.getResources().getColor(selected ? R.color.colorAccent : R.color.txt_black));
        // Both the chosen and the plain colours are set on every bind, so a recycled row never
        // keeps a stale highlight.
        convertView.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF5F5F5);
        return convertView;
    }
}
