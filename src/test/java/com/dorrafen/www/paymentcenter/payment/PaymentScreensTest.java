/*
 * Drives three payment screens from runtime cache values and server rows. The payment-type list is
 * built from cached bound cards and the trade detail from cached trade info. The user info screen
 * asks the server for the real-name status of the trade's payer.
 */
package com.dorrafen.www.paymentcenter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.payment.activity.PaymentTypeActivity;
import com.dorrafen.www.paymentcenter.payment.activity.TradeDetailActivity;
import com.dorrafen.www.paymentcenter.payment.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the payment type, the trade detail and the user info (real-name status) screens. */
public class PaymentScreensTest extends PaymentCentreBase {

    @Test
    public void choosingAPaymentTypeReturnsThePickedCard() {
        // Two bound cards are given as lenient JSON under r_bind_cards; this test seeds no server
        // rows.
        AppContext.putRuntimeCache("r_bind_cards", "[{pactNo:'P1',bankName:'工商银行',cardType:'DEBIT_CARD',cardNo:'6222020000001234'},"
                + "{pactNo:'P2',bankName:'招商银行',cardType:'CREDIT_CARD',cardNo:'6258020000009876'}]");
        Intent intent = new Intent().putExtra("defaultPactNo", "P2");
        PaymentTypeActivity type = Robolectric.buildActivity(PaymentTypeActivity.class, intent).setup().get();
        LinearLayout cards = type.findViewById(R.id.paymentcenter_payment_type_activity_cards_ll);
        // There are four children for two cards, with the cards at positions 0 and 2.
        assertEquals(4, cards.getChildCount());
        assertEquals("招商银行信用卡(9876)", text(cards.getChildAt(2), R.id.paymentcenter_payment_type_item_view_cardName_tv));
        // The card whose pactNo equals the defaultPactNo extra is the one marked selected.
        assertTrue(cards.getChildAt(2).isSelected());

        // Clicking a card ends the screen at once, with the card returned as the bankCard extra.
        cards.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        BindCard picked = (BindCard) shadowOf(type).getResultIntent().getSerializableExtra("bankCard");
        assertEquals("P1", picked.getPactNo());
    }

    @Test
    public void theTradeDetailShowsTheOrderAndOpensTheAccount() {
        AppContext.putRuntimeCache("r_trade_info", "{tradeNo:'T1001',tradeName:'订单T1001',tradeAmount:'100.00'}");
        AppContext.putRuntimeCache("r_real_name", "张三");
        TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        assertEquals("订单T1001", text(detail.getWindow().getDecorView(), R.id.paymentcenter_payment_tradedetail_activity_orderDetail_tv));
        assertEquals("T1001", rightText(detail, R.id.paymentcenter_payment_tradedetail_activity_orderNo_pcbi));

        // Opening the account passes the cached trade number on as tradeNo.
        detail.findViewById(R.id.paymentcenter_payment_tradedetail_activity_accountName_ll).performClick();
        assertEquals("T1001", waitForStarted(detail, UserInfoActivity.class).getStringExtra("tradeNo"));
    }

    @Test
    public void theUserInfoShowsTheRealNameStatus() {
        seed();
        // The status shown is read from this server row, which is why the test waits until the
        // matching text appears.
        server.state().find("pc_users", "partnerUserId", "u1").addProperty("certifyStatus", "CERTIFYING");
        AppContext.putRuntimeCache("r_real_name", "张三");
        Intent intent = new Intent().putExtra("tradeNo", "T1001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        int status = R.id.paymentcenter_payment_userinfo_activity_certStatus_pcbi;
        waitFor(() -> "认证中".equals(rightText(info, status)));
        assertEquals("张三", rightText(info, R.id.paymentcenter_payment_userinfo_activity_realName_pcbi));
        // The trade number leads to u1 only through the seeded order T1001, and the screen caches
        // that id under r_user_id.
        assertEquals("u1", AppContext.getFromRuntimeCache("r_user_id"));

        info.findViewById(status).performClick();
        // Clicking the status item opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
