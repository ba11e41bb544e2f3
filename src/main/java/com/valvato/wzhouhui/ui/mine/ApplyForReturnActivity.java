/*
 * Lists the goods of one order so the user can pick one for an after-sale request. The order
 * arrives as a serializable data extra. Its product list and order type feed ReturnGoodsAdapter,
 * which calls back into openAskAfterSale with the chosen row. That method forwards the whole order
 * plus the position to AskAfterSale.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.ReturnGoodsAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.util.ApiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ApplyForReturnActivity extends BaseNetActivity implements View.OnClickListener,
        ReturnGoodsAdapter.ReturnItemListener {

    private OrderDetailItemBean orderDetail;
    private View leftLayout;
    private ListView returnListView;
    private ArrayList<OrderGoodsBean> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_return);
        // Requires a data extra holding an OrderDetailItemBean; create_time is later read as
        // seconds and multiplied by 1000 for formatTime, so 1500000000 becomes 1500000000000
        // milliseconds.
        orderDetail = (OrderDetailItemBean) getIntent().getExtras().getSerializable("data");

        leftLayout = findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);
        ((TextView)findViewById(R.id.left_title)).setText("申请售后");
        returnListView = (ListView) findViewById(R.id.apply_for_return_list);
        goodsList = orderDetail.getProducts().getProduct_list();
        String orderType = orderDetail.getOrderType();
        ReturnGoodsAdapter adapter = new ReturnGoodsAdapter(this, goodsList, orderType, this);
        returnListView.setAdapter(adapter);

        ((TextView)findViewById(R.id.ordernum)).setText(orderDetail.getOrderSn());
        ((TextView)findViewById(R.id.order_time)).setText(ApiUtils.formatTime(Long.parseLong(orderDetail.getCreate_time())*1000L));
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
    /**
     * Nothing in this class sends a request, so the network callbacks are left empty.
     */
    @Override
    protected final void onRequestSuccess(int tag, String result) {

    }

    @Override
    protected final void onRequestFailure(int tag, String result) {

    }

    @Override
    protected final void onRequestFinished() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public final void openAskAfterSale(int position) {
        // Started with startActivity, not for a result, so nothing comes back here; position
        // indexes the product list of the order passed along.
        Intent intent = new Intent(ApplyForReturnActivity.this, AskAfterSale.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderBean", orderDetail);
        intent.putExtras(bundle);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
