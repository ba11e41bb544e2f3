/*
 * Has one callback, which takes the number of the page to load.
 */
package com.global.team.library.widget.recyclerview;

/**
 * Told by CustomRecyclerView when the list is scrolled to its end and the next page is wanted.
 */
public interface OnLoadMoreListener {
    void onLoadMore(int page);
}
