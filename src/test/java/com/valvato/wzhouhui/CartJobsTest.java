/*
 * Robolectric tests cover the goods page, goods comments, the cart (signed in, guest, and as the
 * main screen's tab), order confirmation, a timed sale, the pay result page and the Fuyou pay
 * page, all against `server`, whose tables are read back to check what each screen sent. Screens
 * are opened with open, or through Robolectric.buildActivity controllers where a test needs pause,
 * restart, recreate or destroy. Expected prices are worked out from the seeded goods, promotions
 * and coupons, and the comments show the sums. The arrives helper calls a picture view's
 * controller listener directly, standing in for Fresco's callback when a decoded picture of a
 * given size arrives.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.ImagePagerActivity;
import com.valvato.wzhouhui.activity.OrderPayForFuyouWebView;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.modelOthers.GoodsCommentActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;



/**
 * The cart part's jobs against the shop server stand-in, each on the screen the program opens for it:
 * goods details, goods comments, the cart (signed in and guest), confirming the order, the
 * pay result and the Fuyou pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends CartTestBase {

    @Test
    public void goodsDetailsShowTheGoodsAndPutItInTheCart() throws Exception {
        login();
        GoodsDetailsActivity screen = open(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "1001"));
        waitFor(() -> text(screen, "goods_title").contains("保湿面霜"));
        // 10001 follows Lanmei: no 关注品牌 offered; the origin line's flag is one the stand-in serves
        assertFalse(Phone.find(screen, "layout_care").isShown());
        // Memory cache keys start with the image URL, so startsWith matches whatever the cache
        // appends to the key.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(server.baseUrl() + "/img/flag-11.png")));
        assertEquals("促销：Lanmei 护肤满 199 元减 20 元", text(screen, "tv_nynj"));
        assertEquals("7.7折", text(screen, "goods_detail_zhekou"));
        // the goods picture in view opens the big picture viewer
        waitFor(() -> reachable(Phone.find(screen, "vpAdvertise"), R.id.ivAdvertise) != null);
        // once the picture comes the board takes its ratio and the pager fills the board, 300dp till then
        View board = Phone.find(screen, "llAdvertiseBoard");
        View pager = Phone.find(screen, "vpAdvertise");
        // The pager starts at 300dp converted to pixels with the display density, e.g. density 1.5
        // gives 450.
        assertEquals(Math.round(300 * board.getResources().getDisplayMetrics().density), pager.getHeight());
        // The picture is read from the server to learn its true width and height, which arrives
        // then reports.
        BufferedImage picture = ImageIO.read(new URL(server.baseUrl() + "/img/g1001.png"));
        arrives(reachable(pager, R.id.ivAdvertise), picture.getWidth(), picture.getHeight());
        // The pager takes the board's width scaled to the picture's ratio, e.g. a board 480 wide
        // and a picture of 800×600 give 480×600/800 = 360. The integer division matches how the
        // expected height is computed here.
        waitFor(() -> pager.getHeight() == board.getWidth() * picture.getHeight() / picture.getWidth());
        assertEquals(board.getHeight(), pager.getHeight());
        Phone.tap(reachable(Phone.find(screen, "vpAdvertise"), R.id.ivAdvertise));
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the newest post about the goods, 小洲's: its row opens the poster's zone centre
        assertEquals("这款面霜很好用，冬天也不干。", text(screen, "tv_tiezi_content"));
        Phone.tap(Phone.find(screen, "layout_tiezi"));
        Intent centre = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonZoneCenterActivity.class.getName(), centre.getComponent().getClassName());
        // fid carries the poster's user id.
        assertEquals("10001", centre.getStringExtra("fid"));

        // shopcar adds the goods shown to the signed-in user's server cart.
        Phone.find(screen, "shopcar").performClick();
        waitFor(() -> serverCartLines().size() == 1);
        assertEquals("1001", serverCartLines().get(0).get("goods_id").getAsString());

        // 1001 is among the user's collected goods: the tap drops it
        Phone.find(screen, "goods_kefu").performClick();
        waitFor(() -> text(screen, "tv_favorite").equals(RuntimeEnvironment.getApplication().getString(R.string.favorite)));
        assertTrue(server.state().findAll("collects", "goods_id", "1001").isEmpty());

        Phone.find(screen, "goto_cart").performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a tap follows Babycare, and the page opened again offers it no more
        GoodsDetailsActivity other = open(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "2001"));
        waitFor(() -> text(other, "goods_title").contains("纸尿裤"));
        Phone.tap(Phone.find(other, "tv_carebrand"));
        // The follow tap writes a brand_cares row for brand 12.
        waitFor(() -> server.state().find("brand_cares", "brand_id", "12") != null);
        GoodsDetailsActivity again = open(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "2001"));
        waitFor(() -> text(again, "goods_title").contains("纸尿裤"));
        // A fresh page for the same goods hides the follow row once the brand is followed.
        assertFalse(Phone.find(again, "layout_care").isShown());
    }

    @Test
    public void goodsPageReturnedToPutsItsOwnGoodsInTheCart() {
        login();
        // buildActivity with setup gives a controller, so the test can pause, stop and restart the
        // page the way the phone would.
        ActivityController<GoodsDetailsActivity> first = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodsId", "1001")).setup();
        waitFor(() -> text(first.get(), "goods_title").contains("保湿面霜"));
        // the brand row leads to the brand zone, whose goods open another goods page; back twice to the first
        Phone.tap(Phone.find(first.get(), "layout_brand"));
        assertEquals(BrandZoneActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // The first page is paused and stopped as if the brand zone covered it.
        first.pause().stop();
        ActivityController<GoodsDetailsActivity> second = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodsId", "2001")).setup();
        waitFor(() -> text(second.get(), "goods_title").contains("纸尿裤"));
        // The second goods page is destroyed, as going back would do.
        second.pause().stop().destroy();
        first.restart().resume();
        // After the restart, the cart tap must add 1001, this page's goods, and not 2001 from the
        // page opened later.
        Phone.tap(Phone.find(first.get(), "shopcar"));
        waitFor(() -> serverCartLines().size() == 1);
        assertEquals("1001", serverCartLines().get(0).get("goods_id").getAsString());
    }

    /**
     * Hands the picture view's listener its picture of the size given, as Fresco's pipeline does once it has decoded
     * one: the pipeline can't decode here, its native library is missing.
     */
    @SuppressWarnings("unchecked")
    private static void arrives(View picture, int width, int height) throws Exception {
        // getControllerListener is not public, so it is reached by reflection and opened with
        // setAccessible.
        Method listener = AbstractDraweeController.class.getDeclaredMethod("getControllerListener");
        listener.setAccessible(true);
        ((ControllerListener<ImageInfo>) listener.invoke(((SimpleDraweeView) picture).getController()))
                .onFinalImageSet("picture", new ImageInfo() {
                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public QualityInfo getQualityInfo() {
                        return ImmutableQualityInfo.FULL_QUALITY;
                    }
                }, null);
    }

    @Test
    public void goodsCommentsListTheReviews() {
        GoodsDetailsActivity details = open(GoodsDetailsActivity.class, new Intent().putExtra("goodsId", "1001"));
        waitFor(() -> text(details, "goods_title").contains("保湿面霜"));
        // layoutfortishi is not shown for goods 1001.
        assertFalse(Phone.find(details, "layoutfortishi").isShown());
        Phone.find(details, "tv_comment_more").performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(GoodsCommentActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<GoodsCommentActivity> page = Robolectric.buildActivity(GoodsCommentActivity.class, next).setup();
        GoodsCommentActivity comments = page.get();
        ListView list = (ListView) Phone.find(comments, "list_comment");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Two reviews with a 50% good rate means one of the two counts as good.
        assertEquals("共 2 条评价，好评率 50%", text(comments, "tv_comment_summary"));

        // turning the phone makes the screen anew, its reviews' fragment too
        page.recreate();
        ListView again = (ListView) Phone.find(page.get(), "list_comment");
        waitFor(() -> again.getAdapter().getCount() == 2);
    }

    @Test
    public void signedInCartComesFromTheServerAndChangesThere() {
        login();
        serverCart("1001", 1);
        serverCart("2001", 2);
        CartActivity screen = open(CartActivity.class, new Intent());
        ListView list = (ListView) Phone.find(screen, "listview");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        waitFor(() -> ((TextView) Phone.find(screen, "layout_bottom").findViewById(R.id.tv_price)).getText().toString().contains("437.00")); // 199 + 2 × 129 - 20 off; the rows have a tv_price too

        // 编辑 shows each row's quantity buttons
        Phone.tap(Phone.find(screen, "tv_right"));
        // In edit mode, the plus button on row 1 raises goods 2001 from 2 to 3 on the server.
        Phone.tap(list.getChildAt(1).findViewById(R.id.tv_plus));
        waitFor(() -> serverCartLines().get(1).get("goods_number").getAsInt() == 3);
        // 199 + 3 × 129 − 20 off = 566.00.
        waitFor(() -> ((TextView) Phone.find(screen, "layout_bottom").findViewById(R.id.tv_price)).getText().toString().contains("566.00"));

        // the row's 删除 lies beyond the right edge until a swipe brings it in
        Phone.tap(Phone.find(screen, "tv_right"));
        View delete = list.getChildAt(0).findViewById(R.id.item_right);
        // The delete control sits off the row's visible area, so it cannot be reached before the
        // swipe.
        assertFalse(Phone.reachable(delete));
        swipeLeft(list, list.getChildAt(0));
        Phone.tap(delete);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_button)); // 确定
        waitFor(() -> serverCartLines().size() == 1);
        assertEquals("2001", serverCartLines().get(0).get("goods_id").getAsString());
    }

    @Test
    public void cartTabOfTheMainScreenListsTheCart() {
        login();
        serverCart("2001", 1);
        MainActivity main = open(MainActivity.class, new Intent());
        Phone.find(main, "cart_tab").performClick();
        // Idling the main looper lets the tab's fragment transaction commit and its view come up.
        shadowOf(Looper.getMainLooper()).idle();
        // the home tab and the cart's rows have views of the same ids: look in the cart tab's bottom bar
        View cart = main.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab instanceof CartFragment).findFirst().get().getView();
        ListView list = (ListView) cart.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // One unit of 2001 at 129.00.
        assertEquals("¥129.00", ((TextView) cart.findViewById(R.id.layout_bottom).findViewById(R.id.tv_price)).getText().toString());
        // the row's picture view is handed the product's thumbImg: the goods' picture
        assertTrue(((CartProduct) list.getAdapter().getItem(0)).getThumbImg().endsWith("/img/g2001-s.png"));
    }

    @Test
    public void guestCartIsKeptOnThePhone() {
        CartProduct product = new CartProduct();
        product.setGoods_id("1002");
        product.setGoods_title("Lanmei 洁面乳 120g");
        product.setGoods_price(89);
        product.setGoods_number(2);
        AppConfig.cartProducts.add(product);
        ActivityController<CartActivity> page = Robolectric.buildActivity(CartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CartActivity.class)).setup();
        CartActivity screen = page.get();
        ListView list = (ListView) Phone.find(screen, "listview");
        // There is no wait here because the guest cart is read from memory during setup.
        assertEquals(1, list.getAdapter().getCount());
        // 89 × 2 units = ¥178.00.
        assertEquals("¥178.00", ((TextView) Phone.find(screen, "layout_bottom").findViewById(R.id.tv_price)).getText().toString());
        // A guest cart sends nothing to the server.
        assertTrue(serverCartLines().isEmpty());

        // turning the phone makes the screen anew, its cart fragment too
        page.recreate();
        ListView again = (ListView) Phone.find(page.get(), "listview");
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void confirmingTheOrderPricesItAndCreatesIt() {
        ConfirmOrderActivity screen = confirmingTwoGoods();
        // 457 - 20 full-minus - 30 coupon MJ200-30
        waitFor(() -> text(screen, "rmb_fee").contains("407.00"));

        // The number of orders before submitting. The new order is appended at this index.
        int seeded = server.state().table("orders").size();
        Phone.tap(Phone.find(screen, "pay_now")); // 提交订单 is enabled with the 满减 applied
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null); // the server has answered
        JsonObject order = server.state().table("orders").get(seeded);
        assertEquals("407.00", order.get("order_amount").getAsString());
        // The checked lines leave the server cart once the order is created.
        assertTrue(serverCartLines().isEmpty());
        assertEquals(PayWayChooserActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(order.get("order_sn").getAsString(), next[0].getStringExtra("order_sn"));
    }

    @Test
    public void timedSaleGoodsKeepsItsPriceFromThePageToTheOrder() throws Exception {
        // a round of the sale ends at each full hour: start clear of its last half minute and its first seconds
        long inHour = System.currentTimeMillis() / 1000 % 3600;
        if (inHour > 3570 || inHour < 2) {
            Thread.sleep((3602 - inHour) % 3600 * 1000);
        }
        login();
        // the home's 限时特卖 sells 3003 at 98.00 × 0.8 till the next full hour
        ActivityController<GoodsDetailsActivity> page = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goodsId", "3003")).setup();
        GoodsDetailsActivity screen = page.get();
        waitFor(() -> Phone.find(screen, "layout_promp").isShown() && text(screen, "tv_promp_time").contains(":"));
        // 98.00 × 0.8 = ¥78.40.
        assertEquals("¥78.40", text(screen, "tv_promp_price"));
        Calendar now = Calendar.getInstance();
        String[] left = text(screen, "tv_promp_time").split(":");
        // The countdown shown as h:m:s must match the seconds left to the next full hour by the
        // local clock, within 2 seconds.
        assertEquals(3600 - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND),
                Integer.parseInt(left[0]) * 3600 + Integer.parseInt(left[1]) * 60 + Integer.parseInt(left[2]), 2);
        Phone.tap(Phone.find(screen, "layout_guanshui"));
        TextView tax = (TextView) Phone.find(screen, "tv_shuifei_price");
        // 78.40 × 0.119 = 9.3296, shown rounded as 9.33.
        assertEquals("¥9.33", tax.getText().toString()); // 78.40 × 11.9%, struck through: 50 or less
        assertTrue((tax.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        Phone.tap(Phone.find(screen, "layout_guanshuiclose"));

        Phone.tap(Phone.find(screen, "buynow"));
        View sheet = Phone.find(screen, "popupwindow_buyrightnow");
        // Sale goods cannot be bought more than one at a time: plus shows prompgoodstip and the
        // quantity stays at 1.
        Phone.tap(sheet.findViewById(R.id.plusbutton));
        assertEquals(screen.getString(R.string.prompgoodstip), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.edt)).getText().toString());
        Phone.tap(sheet.findViewById(R.id.buynow));
        Intent next = Phone.nextScreen(screen, 10000);
        page.destroy(); // its countdown ticker stops
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next);
        waitFor(() -> text(confirm, "rmb_fee").contains("78.40"));

        // two checked units: the cart charges both at the sale price and refuses to go on
        serverCartLines().get(0).addProperty("goods_number", 2);
        CartActivity cart = open(CartActivity.class, new Intent());
        // 2 × 78.40 = 156.80.
        waitFor(() -> ((TextView) Phone.find(cart, "layout_bottom").findViewById(R.id.tv_price)).getText().toString().contains("156.80"));
        Phone.tap(Phone.find(cart, "tv_pay"));
        // Paying is refused with the errorprompmulti message in a dialog, and no screen starts.
        assertEquals(cart.getString(R.string.errorprompmulti), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    private JsonObject order() {
        // An unpaid order 801 of 199.00 for user 10001, holding one line of goods 1001 in category
        // 1.
        JsonObject order = JsonParser.parseString("{order_id:'801',order_sn:'WZ801',user_id:'10001',order_amount:'199.00',"
                + "pay_status:0,order_status:0,goods:[{goods_id:'1001',cat_id:'1'}]}").getAsJsonObject();
        order.addProperty("add_time", System.currentTimeMillis() / 1000);
        server.state().table("orders").add(order);
        return order;
    }

    @Test
    public void payResultShowsTheUnpaidOrderAndGoodsToBuy() {
        login();
        order();
        PayResultActivity screen = open(PayResultActivity.class, new Intent().putExtra("success", false)
                .putExtra("order_id", "801"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payresult_fail), text(screen, "tv_tip"));
        waitFor(() -> Phone.find(screen, "rl_conntent").getVisibility() == View.VISIBLE);
        // The goods grid on the pay result page holds one entry.
        assertEquals(1, ((android.widget.GridView) Phone.find(screen, "grid_goods")).getAdapter().getCount());
    }

    @Test
    public void fuyouPageEndsWithThePayResult() {
        OrderPayForFuyouWebView screen = open(OrderPayForFuyouWebView.class,
                new Intent().putExtra("url", server.baseUrl() + "/m-flow-a-app_trun_pay.html?order_id=801"));
        WebView web = (WebView) Phone.find(screen, "webview_pay_fuyou");
        // The page has loaded a URL, whatever it is, before the pay-ok address is handed to the
        // client.
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        // Calls the WebViewClient as if the page navigated to the pay-ok address. The screen then
        // sets result code 111 and finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/m-flow-a-payok.html");
        assertEquals(111, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
