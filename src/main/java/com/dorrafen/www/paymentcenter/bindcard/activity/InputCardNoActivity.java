/*
 * Collects a bank card number for binding, asks the supported-bank service about it, and moves on
 * to user verification or shows the supported bank list. Tapping the bank-list text with no number
 * cached queries all banks, splits them into credit and debit lists in the runtime cache, and
 * opens SupportedBankListActivity. Later taps reuse those cached lists. Tapping next queries the
 * bank for the typed number, rejects a card already in the cached bound-card list, and launches
 * ValidUserInfoActivity with request code 21. A successful return from that page is handled in
 * onActivityResult, which either opens the card list or returns RESULT_OK, then finishes.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrafen.www.data.request.QuerySupportBankRequest;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QuerySupportBankResponseModel;
import com.dorrafen.www.data.model.SupportedBank;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.yj.www.frameworks.widget.Blank4EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入银行卡号的页面，用于绑卡使用
 *
 */
public class InputCardNoActivity extends BaseActivity implements View.OnClickListener {

    // 卡号编辑框
    Blank4EditText cardNoEdit;
    // 支持的银行列表
    TextView supportedBankListText;

    // 下一步按钮
    Button nextButton;

    // 支持的银行查询接口
    private QuerySupportBankRequest bankRequest;

    // 卡号
    private String cardNo;

    // 绑卡类型
    private int bindCardType;

    // 是否独立使用的
    private boolean isStarter;

    /**
     * The caller receives the outcome under requestCode; bindCardType is compared with 1 and 2 in
     * onActivityResult, and isStarter picks between those branches there.
     */
    public static void start(Activity activity, int bindCardType, boolean isStarter, int requestCode) {
        Intent intent = new Intent(activity, InputCardNoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bindCardType", bindCardType);
        intent.putExtra("isStarter", isStarter);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paymentcenter_bindcard_inputcardno_activity);

        findViews();
        bindListeners();

        // Missing extras default to type 2 and not standalone, which makes a successful
        // verification simply return RESULT_OK to the caller.
        bindCardType = getIntent().getIntExtra("bindCardType",
                2);
        isStarter = getIntent().getBooleanExtra("isStarter",
                false);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 21 is the one passed to ValidUserInfoActivity in checkBankAndNext, and only
        // RESULT_OK finishes this page. When standalone with type 1, no result is set and
        // MyBankCardListActivity is opened for the partner user id held in the runtime cache. When
        // standalone with any type other than 1 or 2, the page finishes without setResult, so the
        // caller gets the default cancelled code.
        if (21 == requestCode &&
                RESULT_OK == resultCode) {
            if (isStarter) {
                if (1 == bindCardType) {
                    String partnerUserId = (String) AppContext.getFromRuntimeCache("r_partner_user_id");
                    MyBankCardListActivity.start(getActivityContext(),
                            partnerUserId);
                } else if (2 == bindCardType) {
                    setResult(RESULT_OK);
                }
            } else {
                setResult(RESULT_OK);
            }

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindListeners() {
        supportedBankListText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void findViews() {

        cardNoEdit = (Blank4EditText) findView(R.id.paymentcenter_bindcard_inputcardno_activity_cardNo_cet);
        supportedBankListText = (TextView) findView(R.id.paymentcenter_bindcard_inputcardno_activity_supportedBankList_tv);
        nextButton = (Button) findView(R.id.paymentcenter_bindcard_inputcardno_activity_next_btn);

    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this handler, so the clicked view is told apart by id.
        if (v.getId() == nextButton.getId()) {
            // 下一步

            submit();
        } else if (v.getId() == supportedBankListText.getId()) {
            // 查看支持的银行列表

            if (AppContext.containsRuntimeCache("r_supported_banks_credit") &&
                    AppContext.containsRuntimeCache("r_supported_banks_debit")) {
                // Both lists exist only after an earlier showBankList in this process, so the
                // network query is skipped.
                SupportedBankListActivity.start(getActivityContext());
                return;
            }

            // A null card number makes the response handler route to showBankList instead of the
            // duplicate check.
            queryBanks(null);
        }

    }

    /**
     * Only emptiness is checked here; the value is kept in the cardNo field because
     * checkBankAndNext later passes that field on.
     */
    public void submit() {

        // 验证数据

        if (TextUtils.isEmpty(cardNoEdit.getValue())) {
            showToast("请输入银行卡卡号");
            return;
        }

        cardNo = cardNoEdit.getValue();

        queryBanks(cardNo);

    }

    /**
     * Any pending query is cancelled first, so at most one response can reach the handler. The
     * handler decides between list and duplicate check by this parameter, not by the cardNo field.
     */
    public void queryBanks(String cardNo) {

        if (bankRequest != null) {

            bankRequest.cancel();
            bankRequest = null;
        }

        try {

            // 卡号为空时查询全部支持的银行，否则查询该卡号对应的银行
            bankRequest = QuerySupportBankRequest.create
                    (cardNo,
                            "1",
                            new Response.Listener<QuerySupportBankResponseModel>() {
                                @Override
                                public void onResponse(QuerySupportBankResponseModel qsbrm) {

                                    if (null == qsbrm) {
                                        showToast("查询银行卡失败");
                                        return;
                                    }

                                    ResultCodeEnum resultCodeEnum = ResultCodeEnum.valueOf(qsbrm.getResultCode());
                                    if (ResultCodeEnum.SUCCESS != resultCodeEnum) {
                                        showToast(resultCodeEnum.getMessage());
                                        return;
                                    }

                                    // A zero count and a missing or empty bank list are all
                                    // reported as the same lookup failure.
                                    if (0 == qsbrm.getCount() ||
                                            null == qsbrm.getBanks() ||
                                            qsbrm.getBanks().isEmpty()) {
                                        showToast("查询银行卡失败");
                                        return;

                                    }

                                    if (TextUtils.isEmpty(cardNo)) {
                                        showBankList(qsbrm);
                                    } else {
                                        checkBankAndNext(qsbrm);
                                    }


                                }
                            },
                            new RequestErrorListener(getActivityContext()));
            // Start and finish listeners are attached before sendRequest so they see the whole
            // request.
            bankRequest.setOnStartListener(new DefaultStartListener(getActivityContext()));
            bankRequest.setOnFinishListener(new DefaultFinishListener(getActivityContext()));
            sendRequest(bankRequest);

        } catch (RequestNetworkException e) {
            // A failure while building or sending is only logged; the user sees no message.
            logger.log(e);
        }

    }

    /**
     * Only the first bank in the response is used. A card counts as already bound only when bank
     * code, card type and card number all match an entry of the cached list. The typed number is
     * normalized before being compared with the stored number, which is used as stored. A missing
     * or empty cached list skips the check.
     */
    public void checkBankAndNext(QuerySupportBankResponseModel qsbrm) {
        SupportedBank supportedBank = qsbrm.getBanks().get(0);
        if (null == supportedBank) {
            showToast("查询银行卡失败");
            return;
        }

        String bindCardString = (String) AppContext.getFromRuntimeCache("r_bind_cards");

        List<BindCard> bindCardList = ModelCacheManager.bindCardsCache().deserialize(bindCardString);
        // 判断是否已绑过该卡
        if(null != bindCardList && bindCardList.size() > 0) {

            for (BindCard bindCard : bindCardList) {

                if (null == bindCard) {
                    continue;
                }

                if (null != bindCard.getBankCode() && bindCard.getBankCode().equals(supportedBank.getBankCode())
                        &&
                        BankCardUtils.normalizeCardNo(cardNoEdit.getValue()).equals(bindCard.getCardNo())
                        && bindCard.getCardType().equals(supportedBank.getCardType())) {

                    showToast("已绑过卡");
                    return;
                }

            }

        }

        // Request code 21 brings a successful verification back to onActivityResult.
        ValidUserInfoActivity.launch(getActivityContext(),
                cardNo,
                supportedBank,
                21);

    }

    /**
     * Null entries are skipped, and any card type other than CREDIT_CARD, null included, goes to
     * the debit list. For example, entries typed CREDIT_CARD, DEBIT_CARD and null give one credit
     * bank and two debit banks.
     */
    public void showBankList(QuerySupportBankResponseModel qsbrm) {
        List<SupportedBank> supportedBankList = qsbrm.getBanks();

        if (null == supportedBankList || supportedBankList.isEmpty()) {
            logger.log("没有银行卡列表");
            return;
        }

        List<SupportedBank> creditBanks =
                new ArrayList<SupportedBank>();
        List<SupportedBank> debitBanks =
                new ArrayList<SupportedBank>();
        for (SupportedBank supportedBank : supportedBankList) {

            if (null == supportedBank) {
                continue;
            }

            if ("CREDIT_CARD".equals(supportedBank.getCardType())) {
                creditBanks.add(supportedBank);
            } else {
                debitBanks.add(supportedBank);
            }
        }

        // Storing both keys is what lets onClick skip the query on the next tap.
        AppContext.putRuntimeCache("r_supported_banks_credit", creditBanks);
        AppContext.putRuntimeCache("r_supported_banks_debit", debitBanks);

        SupportedBankListActivity.start(getActivityContext());

    }
}
