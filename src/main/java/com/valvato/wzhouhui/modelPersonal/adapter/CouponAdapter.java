/*
 * Shows a coupon list in a RecyclerView whose rows each have a collapsible description section.
 * setCoupons must run first: it replaces the list, marks every row collapsed and stores the coupon
 * type that picks the row layout. The open or closed state of each row is kept per position in a
 * SparseBooleanArray, so a recycled row view gets back the state of the position it is now
 * showing. Tapping a row's description strip toggles the section; the layout listener then rotates
 * the arrow and records the new state. Tapping the body, only when the type is 1, goes to a screen
 * chosen by the coupon's link type.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.Utils;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.modelPersonal.viewholder.CouponViewHolder;
import com.valvato.wzhouhui.bean.Coupon;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter {
    private MyCouponActivity activity;
    private ArrayList<Coupon> coupons = null;
    private LayoutInflater inflater;
    /**
     * Keyed by adapter position, with true meaning expanded; bind reads it to restore both the
     * layout and the arrow angle, and the layout listener writes it.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Stays -1 until setCoupons runs; it applies to every row at once, choosing the inflated
     * layout and deciding whether body taps navigate.
     */
    private int couponType = -1;

    public CouponAdapter(MyCouponActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Passing a null list fails at coupons.size(), because the field is assigned before the loop
     * reads it.
     */
    public void setCoupons(ArrayList<Coupon> arrayList, int couponType) {
        this.coupons = arrayList;
        expandedStates.clear();
        for (int i = 0; i < coupons.size(); i++) {
            // Keys arrive in ascending order, which is the case append is built for; every row
            // starts collapsed.
            expandedStates.append(i, false);
        }
        // Set before notifyDataSetChanged so that view holders created during the refresh inflate
        // the layout for the new type.
        this.couponType = couponType;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout follows the adapter-wide couponType rather than viewType; types 2 and 3
        // inflate the same layout.
        switch (couponType) {
            case 1:
                view = inflater.inflate(R.layout.item_mime_coupon_weishiyong, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_mime_coupon_yishixiao, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_mime_coupon_yishixiao, parent, false);
                break;
        }
        return new CouponViewHolder(view, true);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Read before the instanceof check, so the position must exist in coupons even for another
        // holder type.
        final Coupon coupon = coupons.get(position);
        if (holder instanceof CouponViewHolder) {
            final CouponViewHolder couponHolder = (CouponViewHolder) holder;
            // A null or empty tag shows as blank, and a missing discount amount shows as "0".
            couponHolder.tagView.setText(TextUtils.isEmpty(coupon.getTag()) ? "" : coupon.getTag());

            couponHolder.moneyView.setText(TextUtils.isEmpty(coupon.getShowDiscountMoney())
                    ? "0" : coupon.getShowDiscountMoney());
            couponHolder.descriptionView.setText(coupon.getShowDiscountTitle());
            couponHolder.rangeView.setText(coupon.getShowAimTitle());
            // The start and end dates are joined with a dash, so start S and end E put "S-E" into
            // the validity format string.
            couponHolder.timeView.setText(String.format(activity.getString(R.string.mine_coupon_youxiaoqi),
                    coupon.getStartDate() + "-" + coupon.getEndDate()));
            couponHolder.codeDesView.setText(TextUtils.isEmpty(coupon.getCode_desc()) ?
                    activity.getString(R.string.coupon_default_des) : coupon.getCode_desc());
            couponHolder.expandableLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            couponHolder.expandableLayout.setInterpolator(Utils.createInterpolator(Utils.DECELERATE_INTERPOLATOR));

            // Restored from expandedStates so a recycled row shows this position's state instead
            // of the one it last displayed.
            couponHolder.expandableLayout.setExpanded(expandedStates.get(position));
            // Replaces any listener from an earlier binding of this holder; the captured position
            // is the key the state is saved under.
            couponHolder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    createRotationAnimator(couponHolder.arrowView, 0f, 180f).start();
                    expandedStates.put(position, true);
                }

                @Override
                public void onPreClose() {
                    createRotationAnimator(couponHolder.arrowView, 180f, 0f).start();
                    expandedStates.put(position, false);

                }
            });

            // Set directly with no animation so the arrow matches the restored state: 180 degrees
            // when expanded, 0 when collapsed.
            couponHolder.arrowView.setRotation(expandedStates.get(position) ? 180f : 0f);

            couponHolder.desLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Only toggles the layout; the arrow and stored state are updated by the
                    // listener set above.
                    toggleExpansion(couponHolder.expandableLayout);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            couponHolder.body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Only coupons of type 1 react to a body tap; for other types the tap is still
                    // traced but does nothing.
                    if (couponType == 1)
                        openCouponLink(coupon);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void toggleExpansion(ExpandableLayout expandableLayout) {

        expandableLayout.toggle();
    }

    /**
     * Routes by link type. Types 1 and 5 go back to tab 1 of the main activity and finish this
     * screen. Types 2, 4 and 6 need a non-empty first link value and otherwise do nothing. Types 3
     * and 7 without a URL open the goods list using the coupon id. Any other value does nothing.
     */
    private void openCouponLink(Coupon coupon) {
        int linkType = coupon.getLink_type();
        ArrayList<String> link_values = coupon.getLink_values();
        String linkUrl = coupon.getLink_url();
        switch (linkType) {
            case 1:
            case 5: {
                ActivityStack.finishWebViewActivities();
                MainActivity mainActivity = ActivityStack.getMainActivity();

                // The main activity may be gone or finishing; this screen is finished whether or
                // not the tab switch happens.
                if (mainActivity != null && !mainActivity.isFinishing()) {
                    mainActivity.selectTab(1, false);
                }
                activity.finish();
            }

            break;
            case 2: {
                if (link_values.size() > 0 && !TextUtils.isEmpty(link_values.get(0))) {
                    ActivityStack.finishWebViewActivities();
                    // The first link value is passed with "1" as the fourth argument, whereas the
                    // coupon-id branches pass "3".
                    GoodsListActivity.start(activity, null, link_values.get(0), "1", null, null);
                }
            }
            break;
            case 3: {
                ActivityStack.finishWebViewActivities();
                GoodsListActivity.start(activity, null, coupon.getId(), "3", null, null);
            }
            break;
            case 4: {
                if (link_values.size() > 0 && !TextUtils.isEmpty(link_values.get(0))) {
                    //品牌会场
                    ActivityStack.finishWebViewActivities();
                    // The brand screen receives the first link value under the "brandId" extra.
                    Intent intent = new Intent(activity, BrandZoneActivity.class);
                    intent.putExtra("brandId", link_values.get(0));
                    DebugLog.logObject("Tag", (Object) link_values.get(0));
                    activity.startActivity(intent);
                }

            }
            break;
            case 6: {
                if (link_values.size() > 0 && !TextUtils.isEmpty(link_values.get(0))) {
                    //go to goods details
                    ActivityStack.finishWebViewActivities();
                    Intent intent = new Intent(activity, GoodsDetailsActivity.class);
                    // The goods details screen receives the first link value under the "goodsId"
                    // extra.
                    intent.putExtra("goodsId", link_values.get(0));
                    activity.startActivity(intent);
                }
            }
            break;
            case 7: {
                // Unlike the other branches, opening a URL does not finish the web-view
                // activities, so the new web view is stacked on top of any already open.
                if (!TextUtils.isEmpty(linkUrl)) {
                    //打开链接
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // Falls back to the app name as the title when the coupon has no name.
                    intent.putExtra("title", TextUtils.isEmpty(coupon.getName()) ? activity.getString(R.string.app_name) : coupon.getName());
                    intent.putExtra("url", linkUrl);
                    activity.startActivity(intent);
                } else {
                    ActivityStack.finishWebViewActivities();
                    GoodsListActivity.start(activity, null, coupon.getId(), "3", null, null);
                }
            }
            // Case 7 runs on into this label, which only breaks.
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 both before setCoupons (list still null) and for an empty list.
        return coupons == null || coupons.size() == 0 ? 0 : coupons.size();
    }


    /**
     * Builds an animator of the view's rotation property from one angle to another over 300 with a
     * linear interpolator; the caller must call start().
     */
    public ObjectAnimator createRotationAnimator(final View target, final float from, final float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        return animator;
    }
}
