/*
 * Scrolls a GoodsDetailFragment's list back to the first item when clicked, and resets the inner
 * scroll of the last row's description view. The fragment's recyclerView is read on each click, so
 * it may be set after this listener is created.
 */
package com.valvato.wzhouhui.modelCart.fragment;

import android.view.View;

import com.valvato.wzhouhui.modelCart.adapter.holder.GoodsDetailTabHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ScrollToTopListener implements View.OnClickListener {
    final GoodsDetailFragment fragment;

    ScrollToTopListener(GoodsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Does nothing when the list has no adapter or no items.
        if (!(fragment.recyclerView.getAdapter() == null || fragment.recyclerView.getAdapter().getItemCount() <= 0)) {
            fragment.recyclerView.smoothScrollToPosition(0);
            int i = fragment.recyclerView.getAdapter().getItemCount();
            // 最后一项的内容也滚回顶部
            GoodsDetailTabHolder lastHolder = (GoodsDetailTabHolder) fragment.recyclerView.findViewHolderForAdapterPosition(i - 1);
            if (!(lastHolder == null || lastHolder.descriptionView == null || lastHolder.descriptionView.contentView == null))
                lastHolder.descriptionView.contentView.scrollTo(0, 0);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
