package com.valvato.wzhouhui.modelPersonal;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CouponItemClickListener implements AdapterView.OnItemClickListener{
	final HoldCouponCenter holdCouponCenter;
	CouponItemClickListener(HoldCouponCenter holdCouponCenter){
		this.holdCouponCenter=holdCouponCenter;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		NBSEventTraceEngine.onItemClickEnter(view, i, this);
		// A missing or non-numeric receive value is caught and left at 0. The coupon is then
		// treated as not received and a claim is attempted.
		int isReceived = 0;
		try {
			isReceived = Integer.parseInt(this.holdCouponCenter.couponList.get(i).getReceive());
		}catch (Exception e){
			e.printStackTrace();
		}
		// Only 1 blocks the claim. Any other number goes on to receiveCoupon.
		if(isReceived==1){
			this.holdCouponCenter.showMessage("您已经领取过");
		}else {
			this.holdCouponCenter.receiveCoupon(this.holdCouponCenter.couponList.get(i));
		}
		NBSEventTraceEngine.onItemClickExit(view, i);
	}
}
