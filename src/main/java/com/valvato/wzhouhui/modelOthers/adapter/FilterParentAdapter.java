/*
 * Lists filter categories. Each row shows the category name in the accent colour when it is the
 * selected position, and shows a mark when any of its children is checked. The category list and
 * the selected position are held here, and changing either refreshes the list. The children's
 * checked flags are read again on every bind.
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
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanParent;

import java.util.ArrayList;

public class FilterParentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FilterChooserBeanParent> parents;
    /**
     * Starts at 0, so the first category is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private LayoutInflater inflater;

    public FilterParentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setParents(ArrayList<FilterChooserBeanParent> parents) {
        this.parents = parents;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return parents == null ? 0 : parents.size();
    }

    @Override
    public Object getItem(int position) {
        return getParentItem(position);
    }

    public FilterChooserBeanParent getParentItem(int position) {
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_filter_chooser, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_item);
            viewHolder.selectedMark = convertView.findViewById(R.id.v_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FilterChooserBeanParent beanParent = getParentItem(position);

        //判断有没有被选中
        boolean isSelected = false;
        // Scans the children until it finds the first checked one whose code is not the catch-all
        // ALL_KIND_$. For example, if only ALL_KIND_$ is checked the mark stays hidden, but one
        // more checked child makes it show.
        for (FilterChooserBeanChild child : beanParent.getChildren()) {
            if (child.isChecked() && !"ALL_KIND_$".equals(child.getCode())) {
                isSelected = true;
                break;
            }
        }
        viewHolder.title.setText(beanParent.getName());
        // Highlighting depends only on selectedPosition, not on the mark. A category can therefore
        // be highlighted without any checked children, and a marked category need not be
        // highlighted.
        viewHolder.title.setTextColor(selectedPosition == position ? context.getResources().getColor(R.color.colorAccent)
                : context.getResources().getColor(R.color.txt_black));

        viewHolder.selectedMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private View selectedMark;
    }
}
