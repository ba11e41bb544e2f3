/*
 * Shows a trade's number, name and account holder's name. It reads the serialized trade info and
 * the real name from the app-wide runtime cache, not from the intent, so the caller must store
 * "r_trade_info" there before calling start. If that entry deserializes to null, the screen shows
 * a toast and closes; otherwise it fills its views. The account-name row opens UserInfoActivity
 * with the trade number and is hidden when no real name is cached.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseHalfActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterBarItem;
import com.yj.www.frameworks.app.AppManager;

/**
 * 订单详情
 *
 */
public class TradeDetailActivity extends BaseHalfActivity {

    TextView orderDetailText;
    PaymentCenterBarItem orderNoItem;
    TextView accountNameText;
    /**
     * Assigned once in onCreate from the cache; the account-row click reads its trade number.
     */
    TradeInfoResponseModel tradeInfo;
    View accountNameLayout;

    /**
     * Carries no extras; everything shown is read from the runtime cache in onCreate.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, TradeDetailActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paymentcenter_payment_tradedetail_activity);

        orderDetailText = findView(R.id.paymentcenter_payment_tradedetail_activity_orderDetail_tv);
        orderNoItem = findView(R.id.paymentcenter_payment_tradedetail_activity_orderNo_pcbi);
        accountNameText = findView(R.id.paymentcenter_payment_tradedetail_activity_accountName_tv);

        accountNameLayout = findView(R.id.paymentcenter_payment_tradedetail_activity_accountName_ll);
        // The listener reads tradeInfo when clicked, not when set, so it sees the value
        // deserialized further down.
        accountNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.start(getActivityContext(), tradeInfo.getTradeNo());
            }
        });

        String s = (String) AppContext.getFromRuntimeCache("r_trade_info");

        // A null result is treated as a bad parameter below and closes the screen.
        tradeInfo = ModelCacheManager.tradeInfoCache().deserialize(s);

        if (tradeInfo == null) {
            showToast("参数错误");
            // Closes through AppManager instead of calling finish() directly.
            AppManager.getInstance().finishCurrentActivity();
        } else {
            orderNoItem.setRightText(tradeInfo.getTradeNo());

            orderDetailText.setText(tradeInfo.getTradeName());
            String realName = (String) AppContext.getFromRuntimeCache("r_real_name");
            // With a null or empty real name the whole row is hidden, so its click cannot open
            // UserInfoActivity.
            if (TextUtils.isEmpty(realName)) {
                accountNameLayout.setVisibility(View.GONE);
            } else {
                accountNameLayout.setVisibility(View.VISIBLE);
                accountNameText.setText(realName);
            }

        }

    }
}
