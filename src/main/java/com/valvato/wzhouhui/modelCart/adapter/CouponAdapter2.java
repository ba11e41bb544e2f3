/*
 * Binds a list of coupons into rows that show the discount amount, the title and the validity
 * range, and passes a tapped row's coupon to the listener. After a row has been laid out, it
 * resizes the RecyclerView passed to the constructor so that it shows one or two rows plus 10dp of
 * padding; any further coupons must be scrolled. The caller keeps the same list, which is read
 * again on every bind and every layout pass.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelCart.adapter.holder.CouponViewHolder;
import com.valvato.wzhouhui.bean.Coupon;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CouponAdapter2 extends RecyclerView.Adapter {

    /**
     * All four fields are set once in the constructor and never reassigned.
     */
    private Context context;
    private ArrayList<Coupon> coupons;
    private CouponClickListener listener;
    private RecyclerView recyclerView;

    public interface CouponClickListener {
        void onCouponClick(Coupon coupon);
    }

    public CouponAdapter2(Context context, ArrayList<Coupon> coupons, CouponClickListener listener, RecyclerView recyclerView) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout_* attributes of the XML root are
        // ignored and RecyclerView supplies its own default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_coupon_unuse, null);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Coupon coupon = coupons.get(position);

        if (holder instanceof CouponViewHolder) {
            final CouponViewHolder couponHolder = ((CouponViewHolder) holder);
            // A null or empty discount amount shows as "0", because TextUtils.isEmpty treats null
            // as empty.
            couponHolder.moneyView.setText(TextUtils.isEmpty(coupon.getShowDiscountMoney()) ? "0" : coupon.getShowDiscountMoney());
            couponHolder.descriptionView.setText(coupon.getShowDiscountTitle());
            // The start and end dates are joined with "-" and passed as a single argument to the
            // format string resource.
            couponHolder.timeView.setText(String.format(context.getString(R.string.mine_coupon_youxiaoqi), coupon.getStartDate() + "-" + coupon.getEndDate()));

            couponHolder.couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The listener is called without a check, so the constructor must be given a
                    // non-null one.
                    listener.onCouponClick(coupon);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // 列表高度最多容纳两张优惠券
            couponHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs until this item has been laid out. The height is 10dp of padding plus one or two
                    // item heights, using this item's height for both. With 80px items, 3 coupons
                    // and density 2, that is 20 + 160 = 180px; further coupons scroll.
                    if (coupons.size() > 0) {
                        int height = couponHolder.itemView.getHeight();
                        if (height > 0) {
                            couponHolder.itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Every bound row registers its own listener, so with several rows each
                        // one may set the height and the last pass wins. While the height is still
                        // 0, only the padding is applied, and requestLayout triggers the next
                        // pass. With one coupon, an 80px row and density 2, the height is 20 + 80
                        // = 100px.
                        recyclerView.getLayoutParams().height = DisplayUtils.dipToPx(context, 10.0F) + (coupons.size() == 1 ? 1 : 2) * height;
                        recyclerView.requestLayout();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is only asked for positions inside
        // the list.
        return coupons == null ? 0 : coupons.size();
    }
}
