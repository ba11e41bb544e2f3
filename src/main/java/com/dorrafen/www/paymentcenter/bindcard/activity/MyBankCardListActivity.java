/*
 * Shows a partner user's bound cards in a BankCardListFragment and lets the user add a card.
 * onCreate reads the partner user id and, if no user info is cached, fetches it into the runtime
 * and model caches. It then sizes the list to fit between header and add button and places the
 * fragment. The add button leads to card-number entry when user info or bound cards are missing,
 * and to password checking otherwise. Both use request code 21, and a successful return reloads
 * the fragment.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.volley.Response;
import com.dorrafen.www.data.request.QueryUserInfoRequest;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.bindcard.fragment.BankCardListFragment;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterBarItem;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterHeader2;
import com.yj.www.frameworks.view.ViewUtils;
import com.yj.www.frameworks.util.DensityUtils;

import java.util.List;

public class MyBankCardListActivity extends BaseActivity implements View.OnClickListener{

    // 头部
    PaymentCenterHeader2 header;
    // 添加银行卡
    PaymentCenterBarItem addButton;

    // 银行卡列表碎片
    BankCardListFragment bankCardListFragment;


    // 获取用户信息接口
    private QueryUserInfoRequest userInfoRequest;

    /**
     * Taken from the intent; if absent it stays null and is still passed to the query and the
     * fragment.
     */
    private String partnerUserId;

    public static void start(Context context, String partnerUserId) {
        Intent intent = new Intent(context, MyBankCardListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("partnerUserId",
                partnerUserId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paymentcenter_bindcard_mybankcardlist_activity);

        findViews();

        Bundle bundle = getIntent().getExtras();

        if (null != bundle) {
            if (bundle.containsKey("partnerUserId")) {
                partnerUserId = bundle.getString("partnerUserId");
            }
        }

        // The response is not awaited; it fills the caches later, and onClick reads them through
        // hasUserInfo.
        if(!hasUserInfo()) {
            queryUserInfo(partnerUserId);
        }

        //计算列表高度前先处理头部和添加按钮.
        ViewUtils.adjust(header);
        ViewUtils.adjust(addButton);
        //计算卡列表的适合容器高度
        DisplayMetrics dm = new DisplayMetrics();
        MyBankCardListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // List height is the screen height minus the measured add button and header minus 140 dp
        // in pixels (50*2+40). For example, 1920 px minus 150 and 144 minus 420 px at three pixels
        // per dp gives 1206 px.
        int screenH = dm.heightPixels;
        int extralH = 50;
        int listH = screenH - addButton.getMeasuredHeight() - header.getMeasuredHeight() - DensityUtils.dp2px(getActivityContext(), extralH*2+40);

        bankCardListFragment = BankCardListFragment.newInstance(partnerUserId, null);
        //设置银行卡列表的高度.
        bankCardListFragment.setListHeight(listH);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.paymentcenter_bindcard_mybankcardlist_activity_listContainer_fl,
                bankCardListFragment);
        ft.commit();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 21 matches both launches in onClick; only RESULT_OK triggers a reload.
        if(21 == requestCode &&
                RESULT_OK == resultCode) {
            bankCardListFragment.reload(partnerUserId);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A pending request is cancelled first. Success requires the response code to equal
     * EXECUTE_SUCCESS's string form; anything else, or a null response, is only logged.
     */
    public void queryUserInfo(String partnerUserId) {

        if(null != userInfoRequest) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }

        try {

            userInfoRequest = QueryUserInfoRequest.create(
                    partnerUserId, new Response.Listener<QueryUserInfoResponseModel>() {
                        @Override
                        public void onResponse(QueryUserInfoResponseModel response) {

                            if (null == response ||
                                    !ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                                logger.warn("查询用户信息失败:" + ((null == response ? "未知原因" : response.getResultMessage())));
                                return;
                            }

                            // The id is set on the response before caching, so the cached user
                            // info carries the user it belongs to.
                            response.setPartnerUserId(partnerUserId);

                            //将用户的信息同时放入本地缓存和内存缓存.
                            AppContext.putRuntimeCache("r_user_info", ModelCacheManager.userInfoCache().serialize(response));
                            ModelCacheManager.userInfoCache().save(response);
                        }
                    },
                    new RequestErrorListener(MyBankCardListActivity.this));

            sendRequest(userInfoRequest);

        } catch (RequestNetworkException e) {
            logger.log(e);
        }
    }

    /**
     * Only addButton is registered, in findViews, so every call here is an add-card tap.
     */
    @Override
    public void onClick(View v) {

        if (!hasUserInfo() || !hasBindCards()) {
            // Type 1 with standalone true means InputCardNoActivity opens this list again itself
            // on success instead of returning RESULT_OK.
            InputCardNoActivity.start(getActivityContext(),
                    1,
                    true,
                    21);
            return;
        }

        ValidPasswordActivity.start(getActivityContext(),
                1,
                21);
    }

    /**
     * True only when the runtime-cache string deserializes to a non-null model, so an absent key
     * counts as no user info.
     */
    public boolean hasUserInfo() {

        String userInfoString = (String) AppContext.getFromRuntimeCache("r_user_info");

        QueryUserInfoResponseModel userInfo = ModelCacheManager.userInfoCache().deserialize(userInfoString);

        return null != userInfo;

    }

    /**
     * True only when the cached string yields a non-empty list.
     */
    public boolean hasBindCards() {
        String bindCardsString = (String) AppContext.getFromRuntimeCache("r_bind_cards");

        List<BindCard> bindCards = ModelCacheManager.bindCardsCache().deserialize(bindCardsString);

        return null != bindCards && !bindCards.isEmpty();
    }

    private void findViews() {

        addButton = (PaymentCenterBarItem) findView(R.id.paymentcenter_bindcard_mybankcardlist_activity_add_pcbi);
        header = (PaymentCenterHeader2) findView(R.id.paymentcenter_header2_pch2);

        addButton.setOnClickListener(this);
    }
}
