/*
 * Robolectric tests cover branches in the cart, order and pay screens, using the inherited helpers
 * login, serverCart, open, waitFor, text, serverCartLines and confirmingTwoGoods, together with
 * `server`, whose tables hold cart lines and orders. Some tests click through the screens and read
 * the intents they start from the activity shadows. Others call screen methods directly, such as
 * onRequestSuccess with a hand-written answer or getDownlineInfo, to reach cases the normal flow
 * does not produce. Results coming back from another screen are delivered with receiveResult.
 * payPageAfterOrderAnswer and payByCard are shared setups that return the page they reach, after
 * asserting on the way there.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrafen.www.paymentcenter.payment.activity.TradeInfoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.model.cart.activity.AddressCheckActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelPersonal.LoginListener;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.user.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The branches the cart jobs rest on: buy now (the cart is narrowed to the goods, then the order screen
 * opens), the guest cart handed to the server at sign-in, checkout refused with nothing chosen, the order
 * held back by a checkout notice until another address lifts it, the store service marked on the order, and
 * the bank-card pay way opening the payment centre with the order and its answer deciding the pay result page,
 * and an order answer without its amount or time still going to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFlowsTest extends CartTestBase {

    @Test
    public void buyNowLeavesOnlyTheGoodsCheckedAndOpensTheOrder() {
        login();
        // Goods 2001 is already in the cart before buy now. The test checks that it ends up
        // unchecked.
        serverCart("2001", 1);
        GoodsDetailsActivity screen = open(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "1001"));
        waitFor(() -> text(screen, "goods_title").contains("保湿面霜") && Phone.find(screen, "buynow").isEnabled());
        Phone.find(screen, "buynow").performClick();
        // The first click opens the buy-now sheet. Clicking the sheet's own buynow button is what
        // confirms.
        Phone.find(screen, "popupwindow_buyrightnow").findViewById(R.id.buynow).performClick();
        // The array holds the intent because a lambda cannot assign a local.
        // getNextStartedActivity removes the intent it returns, so it has to be kept once found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ConfirmOrderActivity.class.getName(), next[0].getComponent().getClassName());
        // After buy now, goods 1001 must be checked and any other line, here 2001, unchecked.
        for (JsonObject line : serverCartLines()) {
            assertEquals("1001".equals(line.get("goods_id").getAsString()) ? 1 : 0, line.get("is_checked").getAsInt());
        }
    }

    @Test
    public void guestCartGoesToTheServerAtSignIn() {
        CartProduct product = new CartProduct();
        product.setGoods_id("1002");
        product.setGoods_number(2);
        // AppConfig.cartProducts holds the guest cart in memory. Filling it before login makes it
        // the cart handed to the server.
        AppConfig.cartProducts.add(product);
        login();
        waitFor(() -> serverCartLines().size() == 1);
        // The server line keeps the guest quantity of 2.
        assertEquals(2, serverCartLines().get(0).get("goods_number").getAsInt());
    }

    @Test
    public void checkoutWithNothingChosenStaysInTheCart() {
        login();
        serverCart("1001", 1);
        CartActivity screen = open(CartActivity.class, new Intent());
        waitFor(() -> ((ListView) Phone.find(screen, "listview")).getAdapter().getCount() == 1);
        // The header checkbox toggles every line, and unchecking is sent to the server.
        Phone.find(screen, "checkbox").performClick(); // uncheck all, on the server
        waitFor(() -> serverCartLines().get(0).get("is_checked").getAsInt() == 0);
        // tv_pay drops its "(n)" count when nothing is chosen. The test waits for that before
        // clicking, so the click meets the empty state.
        waitFor(() -> !text(screen, "tv_pay").contains("("));
        Phone.find(screen, "tv_pay").performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chosegoodsfirst), ShadowToast.getTextOfLatestToast());
        // Null means no screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Checking all again restores the count to (1), and the same click now opens the order
        // screen.
        Phone.find(screen, "checkbox").performClick();
        waitFor(() -> text(screen, "tv_pay").contains("(1)"));
        Phone.find(screen, "tv_pay").performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderRefusedAtOneAddressCanBeSubmittedOnceAnotherIsTaken() {
        // The price is awaited first, so the hand-sent answer below arrives after the screen's own
        // checkout.
        ConfirmOrderActivity screen = confirmingTwoGoods();
        waitFor(() -> text(screen, "rmb_fee").contains("407.00"));
        // the server's checkout answer for an address it can't deliver to carries a notice
        screen.onRequestSuccess(1, null, "{code:0,data:{address:{address_id:'301',username:'张小洲',tel:'13800138000',"
                + "province:'浙江',city:'杭州',district:'滨江',addressline:'江南大道 1 号'},cartInfo:{goodsGroups:[],"
                + "priceInfo:{totalLabel:'实付款：',payAmount:'407.00'},notice:{message:'该地址暂不支持配送'}}}}");
        // A checkout answer carrying a notice keeps pay_now disabled.
        View pay = Phone.find(screen, "pay_now");
        assertFalse(pay.isEnabled());

        // another address taken: the new checkout has no notice
        Phone.tap(((RecyclerView) Phone.find(screen, "confirm_order_recycle")).getChildAt(0));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddressCheckActivity.class.getName(), pick.getComponent().getClassName());
        // A RESULT_OK with no data makes the screen run checkout again. The new answer has no
        // notice, so the pay button is enabled again.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(pay::isEnabled);
        // Both the background colour and the enabled flag are checked.
        assertEquals(0xFFE4393C, ((ColorDrawable) pay.getBackground()).getColor());
    }

    @Test
    public void goodsComeToFromAStoreServiceMarkTheOrderAsFromIt() {
        login();
        // Records a store-service source for goods 1001 for this user, with store 7 and staff 9.
        CartManager.getInstance(RuntimeEnvironment.getApplication()).recordDownline(UserSession.getUserId(), "1001",
                "{from:'wx',store_id:'7',staff_id:'9'}");
        CartGoods goods = new CartGoods();
        goods.setGoodsId("1001");
        ArrayList<CartGoods> order = new ArrayList<CartGoods>();
        order.add(goods);
        // what order.checkout and order.create are sent as from_downline, store_id and staff_id
        assertArrayEquals(new String[] {"1", "7", "9"}, ConfirmOrderActivity.getDownlineInfo(order, false));
    }

    /**
     * Confirms two goods, feeds order.create the given answer, and returns the intent that opens
     * the pay way page. Any assert failure here fails the calling test.
     */
    private Intent payPageAfterOrderAnswer(String answer) {
        ConfirmOrderActivity screen = confirmingTwoGoods();
        waitFor(() -> text(screen, "rmb_fee").contains("407.00"));
        screen.onRequestSuccess(2, null, answer); // order.create's answer
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The null check makes a missing intent fail on this assert rather than with a
        // NullPointerException.
        assertEquals(PayWayChooserActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertEquals("WZ801", next.getStringExtra("order_sn"));
        return next;
    }

    @Test
    public void anOrderAnswerWithoutItsAmountPaysTheAmountShown() {
        Intent pay = payPageAfterOrderAnswer("{code:0,time:1700000000,data:{orderId:'801',orderSn:'WZ801'}}");
        // The answer has no payAmount, so the pay page gets 407.00, the amount the order screen
        // was showing.
        assertEquals("407.00", pay.getStringExtra("totalGoodsPrice"));
    }

    @Test
    public void anOrderAnswerWithoutItsTimeStillGoesToPay() {
        // The helper's asserts are the whole test. An answer without time must still reach the pay
        // way page with its order_sn.
        payPageAfterOrderAnswer("{code:0,data:{orderId:'801',orderSn:'WZ801',payAmount:'407.00'}}");
    }

    private PayWayChooserActivity payByCard() {
        login();
        JsonObject order = JsonParser.parseString("{order_id:'801',order_sn:'WZ801',user_id:'10001',order_amount:'199.00',"
                + "pay_status:0,order_status:0,goods:[]}").getAsJsonObject();
        // add_time is the current time in Unix seconds, as the server rows store it.
        order.addProperty("add_time", System.currentTimeMillis() / 1000);
        server.state().table("orders").add(order);
        PayWayChooserActivity screen = open(PayWayChooserActivity.class, new Intent().putExtra("order_sn", "WZ801")
                .putExtra("order_id", "801").putExtra("totalGoodsPrice", "199.00"));
        // The card pay way row becomes visible once the pay page has loaded its ways.
        waitFor(() -> Phone.find(screen, "layout_yijipay").getVisibility() == View.VISIBLE);
        Phone.find(screen, "yiji_pay").performClick();
        // With the card way chosen, paying opens the payment centre with the order_sn as tradeNo.
        Phone.find(screen, "pay_now_order").performClick();
        Intent[] cashier = new Intent[1];
        waitFor(() -> (cashier[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(TradeInfoActivity.class.getName(), cashier[0].getComponent().getClassName());
        assertEquals("WZ801", cashier[0].getStringExtra("tradeNo"));
        return screen;
    }

    @Test
    public void paymentCentreAnswerDecidesThePayResultPage() {
        PayWayChooserActivity screen = payByCard();
        // Result code 300 from the payment centre leads straight to the pay result page with
        // success false.
        shadowOf(screen).receiveResult(new Intent(screen, TradeInfoActivity.class), 300, null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("success", true));

        // Result code 200 leads to success true, but that intent arrives only after a wait.
        shadowOf(screen).receiveResult(new Intent(screen, TradeInfoActivity.class), 200, null);
        Intent[] paid = new Intent[1];
        waitFor(() -> (paid[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertTrue(paid[0].getBooleanExtra("success", false));
    }
}
