/*
 * Backs a ListView of brand names and lets a fast-scroll index jump by letter. setItems swaps in
 * the list and refreshes the view. getView recycles rows through a holder kept in the tag and
 * shows each item's title. The SectionIndexer methods map between positions and the first
 * character of each item's sort letter.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandItem;

import java.util.ArrayList;

public class BrandListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BeanBrandItem> items;

    public BrandListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<BeanBrandItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public BeanBrandItem getBrandItem(int position){
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBrandItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandHolder holder = null;
        // Rows are reused: a fresh row is inflated and its text view cached in the tag only once,
        // and later calls just read the tag back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_brand_list, null);
            holder = new BrandHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (BrandHolder) convertView.getTag();
        }
        holder.nameView.setText(getBrandItem(position).getTitle());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = getCount();
        // Scans in order for the first item whose upper-cased sort letter starts with the
        // character whose code is sectionIndex. For example, section 66 ('B') matches an item
        // sorted under "b". Returns -1 when no item has that letter.
        for(int i = 0; i < count; i++){
            if(getBrandItem(i).getSortLetter().toUpperCase().charAt(0) == sectionIndex){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Gives the code of the first character as it is stored, without upper-casing, so "B"
        // yields 66.
        return getBrandItem(position).getSortLetter().charAt(0);
    }

    private class BrandHolder{
        private TextView nameView;
    }
}
