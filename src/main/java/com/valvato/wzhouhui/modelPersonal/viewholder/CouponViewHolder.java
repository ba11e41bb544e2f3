/*
 * Looks up the views of one coupon row for a RecyclerView adapter and exposes them as public
 * fields for the adapter to fill. The towrite flag decides whether the check mark view is looked
 * up.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.valvato.wzhouhui.R;

public class CouponViewHolder extends RecyclerView.ViewHolder {
    public View body;
    public View dividerLine;

    public TextView moneyView;
    public RelativeLayout desLayout;

    public TextView desTipView;
    public TextView descriptionView;

    public TextView rangeView;
    public TextView timeView;

    public TextView tagView;
    public TextView codeDesView;
    public ImageView checkView;

    public ImageView arrowView;
    public ExpandableLinearLayout expandableLayout;


    /**
     * When towrite is false, checkView stays null, so callers must check towrite or null before
     * using it.
     */
    public CouponViewHolder(View itemView, boolean towrite) {
        super(itemView);
        body = itemView.findViewById(R.id.coupon_body);

        dividerLine = itemView.findViewById(R.id.coupon_divider_line);
        // Forces software rendering for the divider line view only; the rest of the row keeps the
        // default layer type.
        dividerLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        desLayout = (RelativeLayout) itemView.findViewById(R.id.coupon_lay_des);
        moneyView = (TextView) itemView.findViewById(R.id.coupon_money);
        desTipView = (TextView) itemView.findViewById(R.id.coupon_des_tip);
        descriptionView = (TextView) itemView.findViewById(R.id.description);

        rangeView = (TextView) itemView.findViewById(R.id.range);
        timeView = (TextView) itemView.findViewById(R.id.time_for_coupon);
        codeDesView = (TextView) itemView.findViewById(R.id.coupon_code_des);
        tagView = (TextView) itemView.findViewById(R.id.coupon_tag);
        arrowView = (ImageView) itemView.findViewById(R.id.coupon_arrow);
        expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.coupon_expandable);

        if (towrite) {
            checkView = (ImageView) itemView.findViewById(R.id.coupon_check);
        }
    }
}
