/*
 * Shows the products of one order so the user can start an after-sale request for one of them. The
 * order arrives as a serialized extra; fillOrderInfo lists its products through an
 * OrderGoodsAdapter and fills in the order number and creation time. When the adapter reports a
 * product tap, the whole order and that product's position are passed to AskAfterSale. No requests
 * are sent, so the network callbacks are empty.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.OrderGoodsAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ApplyForReturnActivity extends BaseActivity implements OnClickListener, OrderGoodsAdapter.Listener {

	private View leftLayout;
	private ListView orderGoodsListView;
	private ArrayList<OrderGoodsBean> goodsList;
	private OrderDetailItemBean orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_return);
		// The extras must hold the order under "data"; without them the activity cannot fill its
		// list or header.
		orderDetail = (OrderDetailItemBean) getIntent().getExtras().getSerializable("data");

		initViews();
		fillOrderInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext()); // 统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext()); // 统计
	}

	private void initViews() {
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.center_title)).setText("申请售后");
		orderGoodsListView = (ListView) findViewById(R.id.apply_for_return_list);
	}

	/**
	 * create_time is in seconds and is multiplied by 1000 for formatting, so "1500000000" becomes
	 * 1500000000000 ms.
	 */
	private void fillOrderInfo() {
		goodsList = orderDetail.getProducts().getProduct_list();
		String orderType = orderDetail.getOrderType();
		OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(this, goodsList, orderType, this);
		orderGoodsListView.setAdapter(orderGoodsAdapter);
		((TextView) findViewById(R.id.ordernum)).setText(orderDetail.getOrderSn());
		((TextView) findViewById(R.id.order_time)).setText(JsonUtils.formatDate(Long.parseLong(orderDetail.getCreate_time()) * 1000));
	}

	@Override
	protected void onRequestSuccess(int requestId, String responseString) {

	}

	@Override
	protected void onRequestFailure(int requestId, String detailReason) {

	}

	@Override
	protected void onRequestFinish(int requestId) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onApplyForReturn(int newPostion) {
		Intent intent = new Intent(this, AskAfterSale.class);
		Bundle orderBundle = new Bundle();
		orderBundle.putSerializable("orderBean", orderDetail);
		intent.putExtras(orderBundle);
		intent.putExtra("position", newPostion);
		startActivity(intent);
	}
}
