/*
 * Feeds a ListView with name and value pairs from an after-sale record, each shown as a label
 * ending in a colon followed by its value. The list is fixed at construction and read directly by
 * the view methods.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.AfterRecordItemInfo;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    ArrayList<AfterRecordItemInfo.RecordItem> records;

    public RecordAdapter(Context context, ArrayList<AfterRecordItemInfo.RecordItem> data) {
        this.context = context;
        this.records = data;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (records == null ? 0 : records.size());
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AfterRecordItemInfo.RecordItem item = records.get(position);

        // A new row is inflated only when no view is offered for reuse; its text views are looked
        // up on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_record_item_list, parent, false);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.txt_name);
        // A name "Reason" with value "Damaged" shows as "Reason:" beside "Damaged".
        nameView.setText(item.getName() + ":");
        TextView valueView = (TextView) convertView.findViewById(R.id.txt_value);
        valueView.setText(item.getValue());

        return convertView;
    }
}
