/*
 * Shows the outcome of a payment read from the boolean "success" extra, choosing the title, tip
 * and left button text by that outcome. On success, a delayed message opens the order list after
 * 3000 ms unless a button tap or destruction removes it first. The order-list paths go through
 * returnToMain, which clears ActivityHolder state, finishes this screen and switches the main
 * activity to tab 3 before OrderListActivity is started from it.
 */
package com.valvato.wzhouhui.modelOthers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.activity.OrderListActivity;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.umeng.analytics.MobclickAgent;

public class PayResultActivity extends BaseActivity {
	private View backLayout;
	private ImageView leftImage;

	private TextView titleText;
	private TextView tipText;

	private Button leftButton;
	private Button rightButton;
	

	private boolean paySuccess;

    /**
     * Message 0 is the only one handled. It is posted only on success and removed in goToOrders
     * and onDestroy.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				goToOrders();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pay_result);
		initViews();
	}

	private void initViews() {
		paySuccess = getIntent().getBooleanExtra("success", false);

		backLayout = findViewById(R.id.left_layout);
		leftImage = (ImageView) findViewById(R.id.left_image);

		titleText = (TextView) findViewById(R.id.center_title);
		tipText = (TextView) findViewById(R.id.tv_tip);

		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);

		ButtonClickListener listener = new ButtonClickListener();

		backLayout.setOnClickListener(listener);
		leftImage.setOnClickListener(listener);
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);

		if (paySuccess) {
			findViewById(R.id.v_tip).setVisibility(View.GONE);
			titleText.setText(R.string.payresult_suc);
			tipText.setText(R.string.payresult_suctip);
			leftButton.setText(R.string.payresult_orderdetail);
			// The missing "success" extra reads as false, so this timer runs only when the caller
			// passes true.
			handler.sendEmptyMessageDelayed(0, 3000);
		} else {
			findViewById(R.id.v_tip).setVisibility(View.VISIBLE);
			titleText.setText(R.string.payresult_fail);
			tipText.setText(R.string.payresult_failtip);
			leftButton.setText(R.string.payresult_repay);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	private void goToOrders() {
		// Removing the pending message stops the timer from causing a second navigation after a
		// button tap has already opened the orders.
		handler.removeMessages(0);
		MainActivity mainActivity = returnToMain();
		if (mainActivity != null) {
			OrderListActivity.start(mainActivity, "2");
		}
	}

	/**
	 * Returns null when ActivityHolder holds no main activity, and callers then skip opening the
	 * order list. The holder state is cleared and this screen finished either way.
	 */
	private MainActivity returnToMain() {
		ActivityHolder.clearTasks();
		ActivityHolder.clearCache();
		ActivityHolder.clearSession();
		ActivityHolder.clearPayState();
		finish();

		MainActivity mainActivity = ActivityHolder.getMainActivity();
		if (mainActivity != null) {
			mainActivity.selectTab(3, false);
		} else {
			mainActivity = null;
		}
		return mainActivity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A message still queued would otherwise call goToOrders after the screen is gone.
		handler.removeMessages(0);
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_layout:
			case R.id.left_image:
				finish();
				break;
			case R.id.btn_left:
				if (paySuccess) {
					// The success path returns to the main activity through returnToMain and
					// opens the order list, as the delayed message does.
					goToOrders();
				} else {
					// After a failed payment, the left button reports RESULT_OK to the caller and
					// closes the screen.
					setResult(RESULT_OK);
					finish();
				}
				break;
			case R.id.btn_right:
				// The right button opens the order list with "0", while the success path uses "2".
				MainActivity mainActivity = returnToMain();
				if (mainActivity != null) {
					OrderListActivity.start(mainActivity, "0");
				}
				break;
			}
		}
	}
}
