/*
 * Shows the tracking details of one shipment. The shipping number arrives as the "orderNumber"
 * intent extra and is posted with the user's uid through HttpRequest. The JSON reply is turned
 * into a BeanShipping whose state, carrier name, number and list of tracking steps fill the header
 * views and a vertical RecyclerView. EmptyViewHelper, fetched on each use with getInstance(this),
 * switches between loading, empty and content states, and its retry click repeats the same
 * request. initViews must run before any load, because loadLogistics and the callbacks use the
 * views and the helper it sets up.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelPersonal.adapter.ShippingInfoAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShipping;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//物流详情
public class LogisticsActivity extends BaseActivity implements View.OnClickListener, HttpRequest.RequestCallback {

    private TextView titleView;
    private View backLayout;
    private TextView orderStatusView;
    private TextView orderTypeView;
    private TextView orderNumView;
    private ImageView iconView;
    private RecyclerView shippingList;

    /**
     * Request tag passed to HttpRequest and matched in onRequestSuccess3. Being a final field with
     * a constant initializer, it is a compile-time constant, which is what lets it serve as a case
     * label.
     */
    private final int requestType = 1;

    /**
     * Shipping number from the launching intent; it is null if the extra is absent, and it is sent
     * unchanged as shipping_no.
     */
    private String orderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        initViews();
    }

    /**
     * Binds the views, configures the list and the empty-state helper, then starts the first load,
     * so onCreate needs no separate load call.
     */
    private void initViews() {
        orderNumber = getIntent().getStringExtra("orderNumber");
        backLayout = findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.tv_head);
        orderStatusView = (TextView) findViewById(R.id.tv_order_statu);
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        orderNumView = (TextView) findViewById(R.id.tv_ordernum);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        shippingList = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        shippingList.setLayoutManager(linearLayoutManager);

        titleView.setText(R.string.logistics);
        // The retry action on the empty or error panel simply reruns the same request.
        EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLogistics();
            }
        });
        EmptyViewHelper.getInstance(this).setEmptyText(getString(R.string.noorderinfoyet));
        backLayout.setOnClickListener(this);
        loadLogistics();
    }

    /**
     * Shows the loading state and posts uid plus shipping_no; the reply returns through
     * onRequestSuccess3 or onRequestError with requestType as its type.
     */
    private void loadLogistics() {
        EmptyViewHelper.getInstance(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", AppUtils.getUid(this));
        params.put("shipping_no", orderNumber);
        HttpRequest.request(requestType, ApiCommands.SHIPPING_INFO, params, this);
    }

    /**
     * Builds a BeanShipping from the reply's top-level data array, taking only the first entry
     * whose staus is 0 and copying its tracking steps in the order the server sent them.
     */
    private void parseLogistics(String json) {
        BeanShipping shipping = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // Created before the loop, so shipping is null only when the reply cannot be parsed as
            // a JSON object; in that case the loading indicator is just hidden.
            shipping = new BeanShipping();
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject data = dataArray.optJSONObject(i);
                    if (data != null) {
                        // optInt returns 0 when the key is missing or not numeric, so an entry
                        // without staus counts as status 0. Example: entries with staus 1, 0, 0
                        // select the second entry, and the third is never read.
                        int status = data.optInt("staus");
                        if (status == 0) {
                            String shippingNo = data.optString("shipping_no");
                            String shippingName = data.optString("shipping_name");
                            String shippingState = data.optString("shipping_state");

                            // The entry's own nested data array holds the individual tracking
                            // events, each with time, ftime and context strings.
                            JSONArray infoArray = data.optJSONArray("data");
                            ArrayList<BeanShippingInfo> shippingInfos = new ArrayList<>();
                            for (int i1 = 0; i1 < infoArray.length(); i1++) {
                                JSONObject infoObject = infoArray.optJSONObject(i1);
                                String time = infoObject.optString("time");
                                String ftime = infoObject.optString("ftime");
                                String context = infoObject.optString("context");
                                BeanShippingInfo shippingInfo = new BeanShippingInfo();
                                shippingInfo.setTime(time);
                                shippingInfo.setFtime(ftime);
                                shippingInfo.setContext(context);
                                shippingInfos.add(shippingInfo);
                            }

                            shipping.setShipping_no(shippingNo);
                            shipping.setShipping_name(shippingName);
                            shipping.setShipping_state(shippingState);
                            shipping.setInfos(shippingInfos);

                            // Stop at the first matching entry; any later entries are ignored.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shipping == null) {
            EmptyViewHelper.getInstance(this).hideLoading();
        } else {
            // An object that reports no data shows the empty panel instead of blank header views.
            if (!shipping.hasData()) {
                EmptyViewHelper.getInstance(this).hideLoading();
                EmptyViewHelper.getInstance(this).showEmpty();
            } else {
                showShipping(shipping);
                EmptyViewHelper.getInstance(this).showContent();
            }
        }
    }

    private void showShipping(BeanShipping shipping) {
        orderStatusView.setText(shipping.getShipping_state());
        orderTypeView.setText(shipping.getShipping_name());
        orderNumView.setText(shipping.getShipping_no());

        ArrayList<BeanShippingInfo> shippingInfos = shipping.getInfos();
        // A fresh adapter is built on each successful load and replaces whatever list was shown
        // before.
        ShippingInfoAdapter adapter = new ShippingInfoAdapter(this);
        adapter.setData(shippingInfos);
        shippingList.setAdapter(adapter);
    }

    @Override
    public void onRequestSuccess3(int type, String json) {
        switch (type) {
            // Replies for any other type are ignored.
            case requestType:
                parseLogistics(json);
                break;
        }
    }

    @Override
    public void onRequestFinish2(int type) {

    }

    @Override
    public void onRequestError(int type, String msg) {
        // On failure only the loading indicator is hidden; no error or empty panel is shown here.
        EmptyViewHelper.getInstance(this).hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back area closes this screen.
            case R.id.layout_back:
                LogisticsActivity.this.finish();
                break;
        }
    }
}
