/*
 * Feeds a RecyclerView with coupon cards whose layout and behavior follow the type fixed at
 * construction. Each card shows its coupon's tag, amount, title, range, validity dates and a
 * description inside an ExpandableLayout. The open or closed state of each position is kept in
 * expandedStates, so a rebound row gets back its state and arrow angle. With type 1, tapping a
 * card reports it through CouponActionListener, or, for the coupon whose id matches
 * selectedCouponId, confirms before clearing the selection.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.Utils;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.modelPersonal.viewholder.CouponViewHolder;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Coupon> coupons;
    private CouponActionListener listener;
    /**
     * Maps each adapter position to whether its description is expanded; the key is the position,
     * not the coupon.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * Compared with each coupon id parsed as an int to place the check mark. It takes effect at
     * the next bind, and 0 is written when the user cancels the selection.
     */
    private int selectedCouponId;
    /**
     * Chooses the row layout in onCreateViewHolder and enables selection handling only when it
     * equals 1.
     */
    private final int type;

    public interface CouponActionListener {
        void onCouponSelected(Coupon mime_coupon);

        void onCancelSelected();
    }

    public CouponAdapter(Context context, ArrayList<Coupon> coupons, CouponActionListener listener, int type) {
        this.context = context;
        this.coupons = coupons;
        expandedStates.clear();
        // Seeds a collapsed state for every initial position; the coupons list is read directly
        // here, so it must be non-null.
        for (int i = 0; i < coupons.size(); i++) {
            expandedStates.append(i, false);
        }
        this.listener = listener;
        this.type = type;
    }

    public void setSelectedCouponId(int selectedCouponId) {
        this.selectedCouponId = selectedCouponId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Every holder depends on the type field rather than viewType. Type 1 gets the layout
        // built with a true flag, type 3 gets the one built with false, and any other type leaves
        // holder null.
        switch (type) {
            case 1:
                View weishiyongView = LayoutInflater.from(context).inflate(R.layout.item_mime_coupon_weishiyong, null);
                holder = new CouponViewHolder(weishiyongView, true);
                break;

            case 3:
                View yishixiaoView = LayoutInflater.from(context).inflate(R.layout.item_mime_coupon_yishixiao, null);
                holder = new CouponViewHolder(yishixiaoView, false);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final Coupon mime_coupon = coupons.get(position);
        if (holder1 instanceof CouponViewHolder) {
            final CouponViewHolder holder = (CouponViewHolder) holder1;
            String label = TextUtils.isEmpty(mime_coupon.getTag()) ? "" : mime_coupon.getTag();
            holder.tagView.setText(label);
            if (type == 1 && holder.checkView != null) {
                // The check mark shows only on the card whose parsed id equals selectedCouponId;
                // an id that is not a decimal integer makes parseInt throw here.
                holder.checkView.setVisibility(selectedCouponId == Integer.parseInt(mime_coupon.getId()) ? View.VISIBLE : View.GONE);
            }
            // An empty or null amount is shown as "0" rather than left blank.
            holder.moneyView.setText(TextUtils.isEmpty(mime_coupon.getShowDiscountMoney()) ? "0" : mime_coupon.getShowDiscountMoney());
            holder.descriptionView.setText(mime_coupon.getShowDiscountTitle());
            holder.rangeView.setText(mime_coupon.getShowAimTitle());
            holder.timeView.setText(String.format(context.getString(R.string.mine_coupon_youxiaoqi),
                    mime_coupon.getStartDate() + "-" + mime_coupon.getEndDate()));

            holder.desTipView.setText(TextUtils.isEmpty(mime_coupon.getCodeDesc()) ? context.getString(R.string.coupon_default_des) : mime_coupon.getCodeDesc());

            holder.expandableLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.expandableLayout.setInterpolator(Utils.createInterpolator(Utils.DECELERATE_INTERPOLATOR));
            // Reads the stored state for this position; SparseBooleanArray returns false for a key
            // that was never set.
            holder.expandableLayout.setExpanded(expandedStates.get(position));
            holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    CouponAdapter.this.createRotationAnimator(holder.arrowView, 0f, 180f).start();
                    CouponAdapter.this.expandedStates.put(position, true);
                }

                @Override
                public void onPreClose() {
                    CouponAdapter.this.createRotationAnimator(holder.arrowView, 180f, 0f).start();
                    CouponAdapter.this.expandedStates.put(position, false);
                }
            });

            // Sets the arrow angle directly from the stored state, where 180 degrees means
            // expanded, so no animation runs on bind.
            holder.arrowView.setRotation(expandedStates.get(position) ? 180f : 0f);
            holder.desLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    CouponAdapter.this.toggleExpansion(holder.expandableLayout);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Taps on the card body do nothing unless the adapter type is 1.
                    if (type == 1) {
                        // Tapping the already selected coupon asks for confirmation. On OK the
                        // selection becomes 0, this row is redrawn to hide its check mark, and the
                        // listener is told. Tapping any other coupon only reports it, and the
                        // check mark moves only after the caller sets a new id and rebinds.
                        if (selectedCouponId == Integer.parseInt(mime_coupon.getId())) {
                            DialogHelper.showAlertWithResIds(context, 0, R.string.unuse_tip, R.string.dialog_ok, 0, R.string.dialog_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            selectedCouponId = 0;
                                            notifyItemChanged(position);
                                            listener.onCancelSelected();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    }, null, null
                            );
                        } else {
                            listener.onCouponSelected(mime_coupon);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Swaps the list and redraws every row; expandedStates is not changed, so the saved states
     * stay tied to positions rather than to coupons.
     */
    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    private void toggleExpansion(ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    public ObjectAnimator createRotationAnimator(View target, float start, float end) {
        // Animates the view's rotation property from start to end degrees at a constant rate over
        // 300 ms; the caller must start the returned animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR));
        return animator;
    }
}
