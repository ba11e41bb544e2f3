/*
 * Shows a list of theme entries, each an image with a title, from a list fixed at construction.
 * getView inflates a cell once and caches its two views in a holder kept in the tag. On every call
 * it fills them from the entry at that position.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelCategory.bean.ZhutiItem;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
	private ArrayList<ZhutiItem> items;
	private Context context;

	public ThemeAdapter(ArrayList<ZhutiItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeHolder holder = null;
		// A null convertView means there is no row to reuse, so a fresh one is inflated; otherwise
		// the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category_themehome_classify, null);
			holder = new ThemeHolder();
			holder.image = (DraweeView) convertView.findViewById(R.id.itemimage);
			holder.title = (TextView) convertView.findViewById(R.id.itemimagename);
			convertView.setTag(holder);
		} else {
			holder = (ThemeHolder) convertView.getTag();
		}
        ZhutiItem zhutiItem = items.get(position);
		String icons = zhutiItem.getImage();
		String title = zhutiItem.getBrand();
		// The brand text is trimmed of surrounding whitespace before it is shown.
		holder.title.setText(title.trim());
		holder.image.setImage(icons);
		return convertView;
	}

	static class ThemeHolder {
		DraweeView image;
		TextView title;
	}

}
