/*
 * Stores the visible range that onScroll reports, so onScrollStateChanged can judge, once
 * scrolling stops, whether the last row is showing. Whether more pages exist rests only on
 * currentPage and pageCount, which the caller must set from each server answer; pageSize and
 * resultCount are only stored for the caller. When no page is left it calls onScrollStop, which by
 * default calls onScrollEnd; the other scroll hooks do nothing unless overridden.
 */
package com.valvato.wzhouhui.logic.widget;

import android.widget.AbsListView;

/**
 * Loads a list page by page: when the list comes to rest at its end and the server said there are more
 * pages than the one loaded, the next page becomes the request page and onLoadMore is called.
 */
public abstract class PagingListener implements AbsListView.OnScrollListener {

    private int pageSize = 10;
    /**
     * With these start values, currentPage 0 is below pageCount 1, so the first stop at the end,
     * before any answer, asks for page 1.
     */
    private int pageCount = 1;
    private int currentPage = 0;
    private int requestPage = 1;
    private int resultCount = 0;

    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int lastFirstVisibleItem;

    public abstract void onLoadMore();

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    public void onScrollStart() {
    }

    public void onScrollIdle() {
    }

    /** The list rests at its end and there is no further page. */
    public void onScrollEnd() {
    }

    public void onScrollStop() {
        onScrollEnd();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Number of pages the server has. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /** The page the server answered with. */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Number of items the server has. */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setRequestPage(int requestPage) {
        this.requestPage = requestPage;
    }

    /** The page to ask the server for next. */
    public int getRequestPage() {
        return requestPage;
    }

    public int getPage() {
        return requestPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A growing first visible index means the rows have moved toward the end of the list.
        if (firstVisibleItem > lastFirstVisibleItem) {
            onScrollUp();
        } else if (firstVisibleItem < lastFirstVisibleItem) {
            onScrollDown();
        }
        lastFirstVisibleItem = firstVisibleItem;
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            onScrollStart();
            return;
        }
        onScrollIdle();
        // The end is reached when the shown rows reach the count: a first index of 15 with 5
        // visible rows and 20 rows in all gives 20 >= 20. An empty list never triggers either
        // branch.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (currentPage < pageCount) {
                // Page 2 of 5 gives requestPage 3. Until setCurrentPage records the answer, each
                // stop at the end asks for the same page again.
                requestPage = currentPage + 1;
                onLoadMore();
            } else {
                onScrollStop();
            }
        }
    }
}
