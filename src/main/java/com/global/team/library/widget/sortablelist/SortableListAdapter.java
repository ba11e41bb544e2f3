/*
 * Keeps its own copy of the entries in the order given and turns each row's letter into a section
 * number, the code of its first character. A row shows its letter header when it is the first row
 * with its section. So entries sharing a letter form one group only when they sit together, as
 * after sorting. Clicks on a name go to the list view's listener, which is read at click time.
 */
package com.global.team.library.widget.sortablelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.team.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of CustomSortableListView: each entry's name, with its letter as a header above the first
 * entry of each letter. A section is the letter's first character.
 */
public class SortableListAdapter extends BaseAdapter {
    private final CustomSortableListView listView;
    private final List<SortableItem> items = new ArrayList<SortableItem>();

    public SortableListAdapter(CustomSortableListView listView) {
        this.listView = listView;
    }

    public void setData(List<? extends SortableItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public SortableItem getSortableItem(int position) {
        return items.get(position);
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * The section (first character of the letter) of the entry at position, or -1 past the end.
     */
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        String letter = items.get(position).getSortLetter();
        // Example: letter "B" gives section 66; a null or empty letter gives -1.
        return letter == null || letter.length() == 0 ? -1 : letter.charAt(0);
    }

    /**
     * The first position of a section, or -1 when no entry has it.
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each lookup costs up to one pass over the entries.
        for (int i = 0; i < items.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionForLetter(String letter) {
        if (letter == null || letter.length() == 0) {
            return -1;
        }
        // Upper-cased before the lookup, so "b" finds section 66 and matches entries whose letter
        // starts with "B".
        return getPositionForSection(letter.toUpperCase().charAt(0));
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tlib_item_sortable, parent, false);
        }
        final SortableItem item = items.get(position);
        TextView letterText = (TextView) convertView.findViewById(R.id.tv_sort_letter);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_sort_name);
        // True only for the first row of its section; getView runs this scan on every bind.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(item.getSortLetter());
        } else {
            letterText.setVisibility(View.GONE);
        }
        nameText.setText(item.getName());
        // Set again on every bind, so a reused row reports its current item and position, not the
        // ones it showed before.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ItemClickListener listener = listView.getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        return convertView;
    }
}
