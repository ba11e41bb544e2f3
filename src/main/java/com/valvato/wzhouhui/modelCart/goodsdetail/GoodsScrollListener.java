/*
 * Scroll listener for the RecyclerView in GoodsDetailsActivity. It casts the view's context to
 * that activity. It adds up vertical scroll and uses the total to show the title bar and to switch
 * the header helper's flags. It lets the inner scroll views of the last item, a
 * GoodsDetailTabHolder, scroll only when that item is the first visible position. It also hides
 * the back-to-top view while position 0 is the first visible item.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.adapter.holder.GoodsDetailTabHolder;

public class GoodsScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Running total of the negated dy values; only its absolute value is compared, in pixels.
     */
    private int scrolledDistance = 0;

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        final GoodsDetailsActivity activity = (GoodsDetailsActivity) recyclerView.getContext();
        if (activity.isFinishing()) return;
        // Scrolling down gives a positive dy, so the total goes negative as the list moves down.
        scrolledDistance -= dy;

        String logo = activity.goodsDetail == null ? null : activity.goodsDetail.getBrand_logo();

        String isAttention = activity.goodsDetail == null ? "0" : activity.goodsDetail.getIs_care();

        // The header threshold grows by 54 dp only when a brand logo exists and is_care is not
        // "1". For example, a logo with is_care "0" gives a threshold of 354 dp, and a missing
        // logo gives 300 dp.
        int yOffset = 0;
        if (!"1".equals(isAttention)) {
            yOffset = 54;// 关注区域的整体高度
        }
        if (TextUtils.isEmpty(logo)) {
            yOffset = 0;
        }

        // The title bar appears once the total passes 20 dp.
        if (Math.abs(scrolledDistance) > CommonUtils.dipToPx(recyclerView.getContext(), 20.0F)) {
            activity.titleBarView.setVisibility(View.VISIBLE);
        } else {
            activity.titleBarView.setVisibility(View.GONE);
        }
        if (Math.abs(scrolledDistance) > CommonUtils.dipToPx(recyclerView.getContext(), 300 + yOffset)) {
            activity.headerHelper.headerVisible = false;
            activity.headerHelper.headerEnabled = false;
        } else {
            activity.headerHelper.headerVisible = true;
            activity.headerHelper.headerEnabled = true;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int firstVisiblePosition = manager.findFirstVisibleItemPosition();

            int itemCounts = recyclerView.getAdapter().getItemCount();

            // Returns null when the last position is not laid out, so both blocks below are
            // skipped then.
            GoodsDetailTabHolder holder = (GoodsDetailTabHolder) recyclerView.findViewHolderForAdapterPosition(itemCounts - 1);

            if (holder != null && holder.descriptionView != null && holder.descriptionView.scrollView != null) {
                // Turned off first and turned back on only when the last item is the first visible
                // one. With 5 items, inner scrolling is enabled only when
                // findFirstVisibleItemPosition returns 4.
                holder.descriptionView.scrollView.setScrollEnable(false);
                if (firstVisiblePosition + 1 == itemCounts) {
                    holder.descriptionView.scrollView.setScrollEnable(true);
                }
            }
            if (holder != null && holder.paramsView != null && holder.paramsView.scrollView != null) {
                holder.paramsView.scrollView.setScrollEnable(false);
                if (firstVisiblePosition + 1 == itemCounts) {
                    holder.paramsView.scrollView.setScrollEnable(true);
                }
            }
            // The back-to-top view is hidden only while the first item is the first visible
            // position.
            activity.headerHelper.backTopView.setVisibility(firstVisiblePosition == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
