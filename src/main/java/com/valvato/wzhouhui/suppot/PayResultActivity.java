/*
 * Shows the outcome of a payment, chosen by the boolean "success" intent extra, and sends the user
 * onward. On success it hides the tip view, labels the left button for order details and posts a
 * delayed message that closes the tracked activity groups and opens MyOrder with "2" from the main
 * activity. The left button does the same at once and cancels the pending message. On failure the
 * left button returns RESULT_OK to the caller and finishes. The network callbacks inherited from
 * the base class are left empty.
 */
package com.valvato.wzhouhui.suppot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.ui.mine.MyOrder;
import com.umeng.analytics.MobclickAgent;

public class PayResultActivity extends BaseNetActivity {
	private boolean success;
	private View leftLayout;
	private ImageView leftImage;
	private TextView leftTitle;
	private TextView tipText;
	private Button leftButton;
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_pay_result);
		// A missing extra defaults to false, so the failure layout is shown.
		this.success = this.getIntent().getBooleanExtra("success", false);
		this.leftLayout = this.findViewById(R.id.left_layout);
		this.leftImage = (ImageView) this.findViewById(R.id.left_image);
		this.leftTitle = (TextView) this.findViewById(R.id.left_title);
		this.tipText = (TextView) this.findViewById(R.id.tv_tip);
		this.leftButton = (Button) this.findViewById(R.id.btn_left);
		this.rightButton = (Button) this.findViewById(R.id.btn_right);
		final OnClickListener listener = new ResultClickListener();
		this.leftLayout.setOnClickListener(listener);
		this.leftImage.setOnClickListener(listener);
		this.leftButton.setOnClickListener(listener);
		this.rightButton.setOnClickListener(listener);
		if (this.success) {
			this.findViewById(R.id.v_tip).setVisibility(View.GONE);
			this.leftTitle.setText(R.string.payresult_suc);
			this.tipText.setText(R.string.payresult_suctip);
			this.leftButton.setText(R.string.payresult_orderdetail);
			// Message 0 fires after 3000 ms and drives the automatic navigation in handler; the
			// left button and onDestroy remove it so it neither runs twice nor runs after
			// teardown.
			this.handler.sendEmptyMessageDelayed(0, 3000);		
		}else{
			this.findViewById(R.id.v_tip).setVisibility(View.VISIBLE);
			this.leftTitle.setText(R.string.payresult_fail);
			this.tipText.setText(R.string.payresult_failtip);
			this.leftButton.setText(R.string.payresult_repay);		
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext());
	}

	/**
	 * Closes the cart, goods, order and mine activity groups plus this activity, then selects tab
	 * 3 on the tracked main activity. It returns null when no main activity is tracked, so callers
	 * must check before starting MyOrder.
	 */
	final MainActivity finishToMain() {
		ActivityTracker.finishCartActivities();
		ActivityTracker.finishGoodsActivities();
		ActivityTracker.finishOrderActivities();
		ActivityTracker.finishMineActivities();
		this.finish();
		MainActivity activity = ActivityTracker.getMainActivity();
		if (activity != null) {
			activity.selectTab(3);
		}
		return activity;
	}

	// After a successful payment, opens the order list on its own
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MainActivity activity = finishToMain();
				if (activity != null) {
					MyOrder.start(activity, "2");
				}
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending message 0 keeps the handler from navigating after this activity is
		// gone.
		handler.removeMessages(0);
	}
	
	private final class ResultClickListener implements OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_layout:
			case R.id.left_image:
				PayResultActivity.this.finish();
				break;
			case R.id.btn_left:
				if(success){
					handler.removeMessages(0);
					MainActivity activity = finishToMain();
					if (activity != null) {
						MyOrder.start(activity, "2");
					}	
				}else{
					// RESULT_OK goes back to the caller when the repay button is pressed.
					setResult(RESULT_OK);
					PayResultActivity.this.finish();	
				}
				break;
			// The right button opens MyOrder with "0" whatever the payment result was.
			case R.id.btn_right:
				MainActivity activity = finishToMain();
				if (activity != null) {
					MyOrder.start(activity, "0");
				}
				break;
			}
		}

	}

	@Override
	protected final void onRequestSuccess(int id, String resultJson) {
	}

	@Override
	protected final void onRequestFailure(int statusCode, String errorMsg) {
		
	}

	@Override
	protected final void onRequestFinished() {
	
	}
	
	
}
