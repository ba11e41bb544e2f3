/*
 * Abstract list scroll listener that records the latest visible range from onScroll and, when
 * scrolling goes idle, decides whether to report a new page or the end of data. Every onScroll
 * event calls either onScrollUp or onScrollDown, depending on loadThreshold and the first visible
 * row. Callers supply pageSize, lastTotalCount, pendingTotalCount and loadThreshold through the
 * setters. The current page is derived from the list's item count divided by pageSize.
 */
package com.valvato.wzhouhui.logic.widget;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
        private int pageSize = 0;
        private int currentPage = 1;
        private int lastLoadedPage = 1;
        private int loadThreshold = 0;
        private int lastTotalCount = 0;
        private int pendingTotalCount;

        public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
        }
        public void setLastTotalCount(int lastTotalCount) {
                this.lastTotalCount = lastTotalCount;
        }
        public void setPendingTotalCount(int pendingTotalCount) {
                this.pendingTotalCount = pendingTotalCount;
        }
        public void setLoadThreshold(int loadThreshold) { this.loadThreshold = loadThreshold;}
        public int getCurrentPage() {
                return currentPage;
        }
        public abstract void onPageChanged();
        public abstract void onScrollUp();
        public abstract void onScrollDown();
        public abstract void onReachEnd();
        
        int firstVisibleItem = 0;
        int visibleItemCount = 0;
        int totalItemCount = 0;

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	this.firstVisibleItem = firstVisibleItem;
        	this.visibleItemCount = visibleItemCount;
        	this.totalItemCount = totalItemCount;
        	
        	// Up is reported only when the threshold exceeds 15 and more than 10 rows are scrolled
        	// past; every other case reports down.
        	if (loadThreshold > 15 && firstVisibleItem > 10) {
					onScrollUp();
				} else {
					onScrollDown();
				}
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                        // Equal counts mean nothing is pending, so onReachEnd fires on every idle
                        // state.
                        if (pendingTotalCount == lastTotalCount) {
                        	// no pending
                        		onReachEnd();
                        } else {
                        		// 滑动到最后
                        		if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            	// When lastTotalCount equals currentPage, the end is reported and
                            	// no page change is computed.
                            	if (lastTotalCount == currentPage) {
	                            		onReachEnd();
	                                return;
	                            }
	
	                            if (totalItemCount > 0) {
	                                // pageSize must be set to a nonzero value first. For example,
	                                // 40 items with pageSize 20 gives page 3.
	                                currentPage = totalItemCount / pageSize + 1;
	                            }
	                            
	                            // onPageChanged fires once for each new page value; lastLoadedPage
	                            // is updated after the callback.
	                            if (lastLoadedPage != currentPage) {
	                            		onPageChanged();
	                            		lastLoadedPage = currentPage;
	                            }
	                        }
	
	                        // preloading
	                        if (loadThreshold == firstVisibleItem + visibleItemCount) {
	                        		// Fires only on an exact match between loadThreshold and the
	                        		// position just past the last visible row.
	                        		onReachEnd();
	                        }
                        }
                }
        }
}
