/*
 * Holds the header views of an activity detail list and handles its join button. The caller fills
 * the public views. The holder itself only reacts to taps on the join view, sending logged-in
 * users to the image picker and everyone else to the login screen.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ActDetailHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Starts both target screens from the click handler.
     */
    private Context context;
    public ImageView iconView;
    public View noDataView;
    public TextView titleView;
    public TextView picNumView;
    public TextView desView;
    public TextView timeView;
    public TextView joinView;

    public ActDetailHeaderHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        iconView = (ImageView) itemView.findViewById(R.id.item_act_detail_header_iv);
        noDataView = itemView.findViewById(R.id.item_act_detail_header_nodata);
        titleView = (TextView) itemView.findViewById(R.id.item_act_detail_header_title);
        picNumView = (TextView) itemView.findViewById(R.id.item_act_detail_header_picnum);
        desView = (TextView) itemView.findViewById(R.id.item_act_detail_header_des);
        timeView = (TextView) itemView.findViewById(R.id.item_act_detail_header_time);
        joinView = (TextView) itemView.findViewById(R.id.item_act_detail_header_join);
        // Only the join view gets this holder as its listener, so onClick sees that id alone.
        joinView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.item_act_detail_header_join:
                // Login state is read at tap time, not at bind time, so a user who logs in later
                // goes straight to the picker on the next tap.
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the picker start when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
