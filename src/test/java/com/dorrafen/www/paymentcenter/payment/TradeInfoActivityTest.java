/*
 * Drives the payment screen end to end under Robolectric. Each test seeds server data through the
 * shared base class and lets PaymentCenter.startPay launch from a bare host activity. It then
 * builds the trade screen from the intent the host tried to start. Child screen results are fed
 * back by hand, and assertions wait on view text because the screen fills itself in after opening.
 * The cases are a bound card with a password, an order already paid, a second payer with no bound
 * card, and a refused password on a short screen.
 */
package com.dorrafen.www.paymentcenter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.PaymentCenter;
import com.dorrafen.www.paymentcenter.payment.activity.PaymentPasswordActivity;
import com.dorrafen.www.paymentcenter.payment.activity.TradeDetailActivity;
import com.dorrafen.www.paymentcenter.payment.activity.TradeInfoActivity;
import com.valvato.wzhouhui.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class TradeInfoActivityTest extends PaymentCentreBase {

    /**
     * Opens order T1001, the order the first, second and fourth tests pay against or mark paid.
     */
    private TradeInfoActivity open(Activity host) {
        return open(host, "T1001");
    }

    private TradeInfoActivity open(Activity host, String orderSn) {
        // startPay only records the launch on the host's shadow. getNextStartedActivity takes that
        // intent off the queue, and setup() runs create, start and resume so the screen begins
        // loading.
        PaymentCenter.startPay(host, orderSn, 8);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TradeInfoActivity.class, intent).setup().get();
    }

    @Test
    public void paysWithTheBoundCardAndPasswordAndStaysUnpaid() {
        seed();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeInfoActivity trade = open(host);
        int type = R.id.paymentcenter_payment_tradeinfo_activity_paymentType_pcbi;
        // The payment-type row shows the bound card's label only once loading has finished, so the
        // test waits for it before checking the amount.
        waitFor(() -> "工商银行储蓄卡(1234)".equals(rightText(trade, type)));
        assertEquals("100.00元", rightText(trade, R.id.paymentcenter_payment_tradeinfo_activity_paymentAmount_pcbi));

        Phone.tap(trade.findViewById(R.id.paymentcenter_payment_tradeinfo_activity_ok_btn)); // inside the half-high window
        // waitForStarted hands back the intent the trade screen launched for password entry, and
        // the password screen is built from it by hand.
        Intent passwordIntent = waitForStarted(trade, PaymentPasswordActivity.class);
        PaymentPasswordActivity password = Robolectric.buildActivity(PaymentPasswordActivity.class, passwordIntent)
                .setup().get();
        ((EditText) password.findViewById(R.id.paymentcenter_password_activity_password_pge)).setText(PASSWORD);
        password.findViewById(R.id.paymentcenter_password_activity_ok_tv).performClick();
        // A correct password makes the password screen finish with RESULT_OK, which the next step
        // relays.
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        // Robolectric does not pass results between activities, so the password screen's result is
        // delivered to the trade screen here. Without it the trade screen never reaches the pay
        // step.
        shadowOf(trade).receiveResult(passwordIntent, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        int message = R.id.paymentcenter_payment_tradeinfo_activity_message_tv;
        // Even with the right password the order stays unpaid, so the screen ends on the
        // failure-reason message saying no payment result has arrived yet.
        waitFor(() -> text(trade.getWindow().getDecorView(), message).startsWith("失败原因"));
        assertEquals("失败原因：暂未收到支付结果，请稍后查询订单", text(trade.getWindow().getDecorView(), message));

        trade.finish();
        // Finishing an unpaid trade gives result code 300, unlike the 200 a completed trade
        // returns in the next test.
        assertEquals(300, shadowOf(trade).getResultCode());
    }

    @Test
    public void aTradeMarkedPaidIsFinished() {
        seed();
        // Marking the order paid before the screen opens makes it load in the completed state.
        server.state().markOrderPaid("T1001");
        TradeInfoActivity trade = open(Robolectric.buildActivity(Activity.class).setup().get());
        int ok = R.id.paymentcenter_payment_tradeinfo_activity_ok_btn;
        // Completion shows as the ok button's own text.
        waitFor(() -> "交易已完成".equals(text(trade.getWindow().getDecorView(), ok)));
        trade.findViewById(ok).performClick();
        assertEquals(200, shadowOf(trade).getResultCode());
    }

    @Test
    public void aPayerWithoutARealNameIsNotShownTheLastPayersName() {
        seed();
        // A second order belongs to another user, who has no bound card.
        add("orders", "{order_sn:'T2001',user_id:'u2',order_amount:'10.00'}");
        int type = R.id.paymentcenter_payment_tradeinfo_activity_paymentType_pcbi;
        // The first order is opened and fully loaded first, so any payer details it leaves behind
        // exist when the second screen opens.
        TradeInfoActivity first = open(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> "工商银行储蓄卡(1234)".equals(rightText(first, type)));

        TradeInfoActivity second = open(Robolectric.buildActivity(Activity.class).setup().get(), "T2001");
        // With no bound card, the payment-type row offers to add a new card.
        waitFor(() -> "添加新卡".equals(rightText(second, type)));
        second.findViewById(R.id.paymentcenter_payment_tradeinfo_activity_tradeDetail_pcbi).performClick();
        TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class,
                waitForStarted(second, TradeDetailActivity.class)).setup().get();
        assertEquals("订单T2001", text(detail.getWindow().getDecorView(), R.id.paymentcenter_payment_tradedetail_activity_orderDetail_tv));
        // The account-name row stays hidden, so the first payer's name is not carried over to this
        // order.
        assertEquals(View.GONE, detail.findViewById(R.id.paymentcenter_payment_tradedetail_activity_accountName_ll).getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aWrongPasswordIsRefusedByThePayStep() {
        seed();
        TradeInfoActivity trade = open(Robolectric.buildActivity(Activity.class).setup().get());
        // A non-empty payment type means loading is done before paying.
        waitFor(() -> !rightText(trade, R.id.paymentcenter_payment_tradeinfo_activity_paymentType_pcbi).isEmpty());
        // Calling startPayment directly with a wrong password skips the password screen; the other
        // arguments are left null.
        trade.startPayment("P1", "T1001", null, "wrong", null, null, null);
        int message = R.id.paymentcenter_payment_tradeinfo_activity_message_tv;
        waitFor(() -> text(trade.getWindow().getDecorView(), message).startsWith("失败原因"));
        assertEquals("失败原因：支付密码错误", text(trade.getWindow().getDecorView(), message));
        // After a refusal, the ok button offers to pay again.
        assertEquals("重新付款", text(trade.getWindow().getDecorView(), R.id.paymentcenter_payment_tradeinfo_activity_ok_btn));
        Rect window = new Rect();
        Rect seen = new Rect();
        trade.getWindow().getDecorView().getGlobalVisibleRect(window);
        View reason = trade.findViewById(message);
        // getGlobalVisibleRect returns true only if some of the view is on screen. Equal heights
        // mean none of it is clipped, and containment in the decor view's rectangle means it lies
        // inside the window.
        assertTrue(reason.getGlobalVisibleRect(seen) && seen.height() == reason.getHeight() && window.contains(seen));
    }
}
