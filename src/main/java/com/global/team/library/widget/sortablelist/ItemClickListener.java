/*
 * Receives the clicked entry and its row position in SortableListAdapter.
 */
package com.global.team.library.widget.sortablelist;

/**
 * Told which entry of CustomSortableListView was clicked.
 */
public interface ItemClickListener {
    void onItemClick(SortableItem item, int position);
}
