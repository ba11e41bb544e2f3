/*
 * Wraps a subclass's rows and adds one footer row with a centred ProgressBar after them while both
 * load-more flags are true. The RecyclerView callbacks are final and pass every non-footer
 * position to the subclass's data methods, so the subclass only sees positions 0 to getDataCount()
 * - 1.
 */
package com.global.team.library.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.FrameLayout;

/**
 * Adapter of CustomRecyclerView: the subclass gives the rows; while a next page loads (load more
 * enabled and loading), a footer row with a spinner follows them.
 */
public abstract class LoadMoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE marks the footer, so getDataViewType must not return it, or that row would
     * be built as a footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public void setLoadMoreEnabled(boolean enabled) {
        // Refreshes the whole list only when the flag changes, so repeated calls with the same
        // value cause no rebind.
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void setLoadingMore(boolean loading) {
        if (loadingMore != loading) {
            loadingMore = loading;
            notifyDataSetChanged();
        }
    }

    private boolean hasFooter() {
        return loadMoreEnabled && loadingMore;
    }

    @Override public final int getItemCount() {
        return getDataCount() + (hasFooter() ? 1 : 0);
    }

    @Override public final int getItemViewType(int position) {
        // When present, the footer is always the position just after the data, for example
        // position 10 with 10 data rows.
        if (hasFooter() && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        return getDataViewType(position);
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding. Other holders are cast to VH, so onCreateDataViewHolder
        // must return a VH for every data view type.
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindDataViewHolder((VH) holder, position);
        }
    }

    protected int getDataViewType(int position) {
        return 0;
    }

    public abstract int getDataCount();

    public abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(VH holder, int position);
}
