/*
 * A ListView that adds a loading footer the first time an adapter is set, and calls a load-more
 * listener when scrolling stops with the last row visible.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvato.wzhouhui.R;

public class MoreListView extends ListView {

	public View footerView;
	private OnLoadMoreListener loadMoreListener;

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initScrollListener();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setMoreLoadListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	private void initScrollListener() {
		this.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 20 items plus the footer the check is
				// position 20; it fires on every stop at the bottom, including while a load is
				// still running.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					triggerLoadMore();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void triggerLoadMore() {
		if (this.loadMoreListener != null) {
			this.loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		attachFooterAndAdapter(adapter);
	}

	public void attachFooterAndAdapter(ListAdapter adapter) {
		// footerView is set before the nested setAdapter call, so that call skips this block and
		// the recursion stops after one level. Setting the adapter again after addFooterView makes
		// the list wrap it with the footer. The context must be an Activity.
		if (footerView == null) {
			footerView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.include_loading_view, null);
			addFooterView(footerView);
			setAdapter(adapter);
		}
	}

	public void removeFooter() {
		if (footerView != null) {
			removeFooterView(footerView);
		}
	}

	public void addFooter() {
		if (footerView != null) {
			addFooterView(footerView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

}
