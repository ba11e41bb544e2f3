/*
 * Drives the app's coupon screens under Robolectric against a local ShopServer, checking both what
 * each screen shows and what the server's state holds afterwards. Every test gets a new server on
 * a free port, points the app at it through the wzh.api.base system property, opens the stored
 * preferences and signs user 10001 in before any screen is built. Shared helpers find a pager's
 * list page by its adapter class, count rows (with -1 for a missing list or adapter), tap the app
 * dialog's left button and read the user's held coupon ids straight from the server's users table.
 * Most checks poll with Phone.waitUntil because the server's answers arrive asynchronously.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.global.team.library.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnedex.zxing.DecodeImage;
import com.valvato.wzhouhui.activity.HoldCouponCenter;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.adapter.UnusedCouponAdapter;
import com.valvato.wzhouhui.adapter.UsedCouponAdapter;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderCouponActivity;
import com.valvato.wzhouhui.model.cart.activity.CouponGoodsListActivity;
import com.valvato.wzhouhui.model.cart.bean.CartCouponBean;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.mine.activity.CouponDetailActivity;
import com.valvato.wzhouhui.model.mine.activity.CouponListActivity;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Json;
import shopserver.ShopServer;

/**
 * The coupons part's jobs against the shop server stand-in (seed: user 10001 holds online coupon 701 unused and
 * 704 used, store coupons 703 and 705, the latter expired; the coupon centre offers 702 and 704).
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

    /**
     * Replaced before each test and stopped after it, so no test sees the coupons, carts or orders
     * another test left behind.
     */
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl() carries the real one, so the
        // property can only be set after start.
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // the stored settings, as the splash opens them at the program's start
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Sign-in finishes asynchronously, so setup fails unless the app flag, the server's
        // session for 10001 and the stored uid all agree within 8 seconds.
        Session.signIn();
        // the manager is one for the whole run: wait for this server's session, not an earlier test's
        assertTrue(Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn()
                && server.state().userWithSession("10001") != null && "10001".equals(AppPreferences.getUid()), 8000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list page of the pager whose adapter is of exactly that class. */
    private static ListView page(ViewPager pager, Class<?> adapter) {
        // Only the pager's current children are searched, so a page the ViewPager has not created
        // yet gives null. The exact class comparison keeps one adapter type from matching the
        // other page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ListView && ((ListView) child).getAdapter() != null
                    && ((ListView) child).getAdapter().getClass() == adapter) {
                return (ListView) child;
            }
        }
        return null;
    }

    private static int count(ListView list) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // -1 for a null list or adapter lets a poll such as count(...) == 1 keep waiting while the
        // page is still being built, instead of throwing.
        return adapter == null ? -1 : adapter.getCount();
    }

    private static int count(RecyclerView list) {
        // Unlike the ListView overload this one expects a non-null list; only a missing adapter
        // gives -1.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps the left ("OK") button of the dialog on screen. */
    private static void confirmDialog() {
        // The most recently shown dialog; the assertion fails at once when no confirmation opened,
        // rather than with a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The app's own dialog layout, not a platform AlertDialog; the checkout screen's platform
        // dialog is answered through its positive button instead.
        dialog.findViewById(R.id.tv_left_button).performClick();
    }

    private JsonObject user() {
        // Reads the live server record on every call, so holds() sees claims and exchanges the
        // screens made after setup.
        return server.state().find("users", "userId", "10001");
    }

    private boolean holds(String list, String id) {
        for (JsonElement e : Json.array(user(), list)) {
            // Ids are compared as strings, so a coupon counts as held only when stored as, for
            // example, "702".
            if (id.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myCouponsFromTheMineTabListByStateAndExchangeACode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.find(main, "wzh_tab").performClick();
        // The coupon entry exists only once the mine tab's content has loaded, hence the wait
        // before tapping it.
        assertTrue(Phone.waitUntil(() -> Phone.find(main, "my_coupon_info_layout") != null, 3000));
        Phone.find(main, "my_coupon_info_layout").performClick();
        // Robolectric records a started activity instead of running it, so the test builds
        // MyCouponActivity itself from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), open.getComponent().getClassName());

        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) Phone.find(coupons, "coupon_pager");
        // Only 701 is unused at first, so the unused page shows one row, whose money reads 30.00.
        assertTrue(Phone.waitUntil(() -> count(page(pager, UnusedCouponAdapter.class)) == 1, 8000));
        ListView unused = page(pager, UnusedCouponAdapter.class);
        View row = unused.getAdapter().getView(0, null, unused);
        assertEquals("30.00", ((TextView) row.findViewById(R.id.coupon_money)).getText().toString());

        ((EditText) Phone.find(coupons, "coupon_number_edit")).setText("BABY-10");
        Phone.find(coupons, "duihuan_button").performClick();
        confirmDialog();
        // The same ListView reference is polled, so this passes only if the page's adapter is
        // refilled to two rows after the exchange, with 702 now held on the server.
        assertTrue(Phone.waitUntil(() -> count(unused) == 2, 8000));
        assertTrue(holds("coupons", "702"));
        for (int i = 0; i < 2; i++) {
            // The row order after the exchange is not assumed: the loop taps whichever unused
            // coupon has category id "2", and that tap opens GoodsListActivity.
            if ("2".equals(((UnusedCouponAdapter) unused.getAdapter()).getCoupon(i).getCat_id())) {
                unused.performItemClick(null, i, i);
            }
        }
        Intent goods = shadowOf(coupons).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());

        // Turning to page 1 makes the pager create the used page, which shows the seeded 704.
        pager.setCurrentItem(1);
        assertTrue(Phone.waitUntil(() -> count(page(pager, UsedCouponAdapter.class)) == 1, 8000));
    }

    @Test
    public void exchangeRefusesAnUnknownAnExpiredAndAnOwnCode() throws Exception {
        // Built without an intent, unlike the first test.
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ViewPager pager = (ViewPager) Phone.find(coupons, "coupon_pager");
        assertTrue(Phone.waitUntil(() -> count(page(pager, UnusedCouponAdapter.class)) == 1, 8000));
        // An unknown code, an expired one and one user 10001 already holds; each must be refused,
        // leaving one unused row.
        for (String code : new String[]{"NO-SUCH", "OLD-15", "MJ200-30"}) {
            ((EditText) Phone.find(coupons, "coupon_number_edit")).setText(code);
            Phone.find(coupons, "duihuan_button").performClick();
            confirmDialog();
            // A condition that is never true turns waitUntil into a fixed 1.5 s pause, giving a
            // wrong acceptance time to show up as a second row.
            Phone.waitUntil(() -> false, 1500);
            assertEquals(1, count(page(pager, UnusedCouponAdapter.class)));
        }
        assertFalse(holds("coupons", "705"));
        ((EditText) Phone.find(coupons, "coupon_number_edit")).setText("  ");
        Phone.find(coupons, "duihuan_button").performClick();
        assertNotNull(((EditText) Phone.find(coupons, "coupon_number_edit")).getError());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storeCouponOpensItsDetailWithAQrCodeOfTheCodeAndTheUser() throws Exception {
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // Switches the list to store coupons; page 0 then holds only 703, since 705 has expired.
        Phone.find(list, "radio_shop").performClick();
        ViewPager pager = (ViewPager) Phone.find(list, "vp_coupon");
        RecyclerView unused = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycle_coupon);
        assertTrue(Phone.waitUntil(() -> count(unused) == 1, 8000));
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        unused.measure(1080, 1920);
        unused.layout(0, 0, 1080, 1920);
        unused.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("703", open.getStringExtra("code_id"));

        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, open).setup().get();
        ImageView qr = (ImageView) Phone.find(detail, "iv_icon");
        // The QR image is drawn asynchronously; only a BitmapDrawable can be decoded below.
        assertTrue(Phone.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable, 8000));
        assertEquals("望京体验店", ((TextView) Phone.find(detail, "txt_shop_name")).getText().toString());
        String text = DecodeImage.handleQRCodeFormBitmap(((BitmapDrawable) qr.getDrawable()).getBitmap()).getText();
        // The decoded text is the coupon's code and the user id joined by "||".
        assertEquals("STORE-20||10001", text);
    }

    @Test
    public void couponCentreClaimsACouponOnceOnly() throws Exception {
        HoldCouponCenter centre = Robolectric.buildActivity(HoldCouponCenter.class).setup().get();
        ListView list = (ListView) Phone.find(centre, "listviewforconpon");
        // The centre offers 702 and 704; 704 is already held, so exactly one row reads as
        // claimable.
        assertTrue(Phone.waitUntil(() -> count(list) == 2, 8000));
        int claimable = -1, claimed = -1;
        // The row order is not assumed: each row's label is compared with the claim string
        // resource to tell the claimable row from the claimed one.
        for (int i = 0; i < 2; i++) {
            TextView state = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.coupon_receive);
            if (state.getText().toString().equals(centre.getString(R.string.coupon_receive))) {
                claimable = i;
            } else {
                claimed = i;
            }
        }
        // Tapping the claimed row only brings up a dialog whose message says it was already
        // claimed.
        list.performItemClick(null, claimed, claimed);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals("您已经领取过", message.getText().toString());

        list.performItemClick(null, claimable, claimable);
        confirmDialog();
        // A final copy, since the lambda below cannot capture the reassigned claimable.
        final int row = claimable;
        // the screen's own answer: the list reloaded after the claim shows that coupon claimed
        assertTrue(Phone.waitUntil(() -> holds("coupons", "702") && !((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.coupon_receive)).getText().toString().equals(centre.getString(R.string.coupon_receive)), 8000));
    }

    @Test
    public void checkoutCouponChoiceTakesAnExchangedCodeAndReturnsIt() throws Exception {
        // Two checked, non-buy-now cart lines, for goods 1001 and 2001, are written straight into
        // the server's cart table before the checkout loads.
        for (String goods : new String[]{"1001", "2001"}) {
            JsonObject line = new JsonObject();
            // newId() keeps rec_id unique among the table's rows.
            line.addProperty("rec_id", server.state().newId());
            line.addProperty("user_id", "10001");
            line.addProperty("goods_id", goods);
            line.addProperty("goods_number", 1);
            line.addProperty("is_checked", 1);
            line.addProperty("buy_now", 0);
            server.state().table("cart").add(line);
        }
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
        RecyclerView order = (RecyclerView) Phone.find(confirm, "confirm_order_recycle");
        // the header and footer rows are there from the start; the two goods rows come with the checkout answer
        assertTrue(Phone.waitUntil(() -> count(order) == 4, 8000));
        // Called directly rather than through a tap, then read back as the started
        // ConfirmOrderCouponActivity intent.
        confirm.onCouponClick();
        Intent open = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ConfirmOrderCouponActivity.class.getName(), open.getComponent().getClassName());

        ConfirmOrderCouponActivity choose = Robolectric.buildActivity(ConfirmOrderCouponActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) Phone.find(choose, "vp_confirm_coupon");
        RecyclerView usable = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycle_coupon);
        // The usable list comes from the opening intent, so it is counted at once with no wait.
        assertEquals(1, count(usable));

        ((EditText) Phone.find(choose, "coupon_number_edit")).setText("baby-10");
        // The code is typed in lower case yet the chosen coupon's code reads BABY-10. The
        // confirmation here is a platform AlertDialog, answered through its positive button.
        Phone.find(choose, "duihuan_button").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitUntil(() -> count(usable) == 2, 8000));

        // Lays the list out so its rows exist as child views and can be read and tapped.
        usable.measure(1080, 1920);
        usable.layout(0, 0, 1080, 1920);
        for (int i = 0; i < usable.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = usable.getChildViewHolder(usable.getChildAt(i));
            String money = ((TextView) holder.itemView.findViewById(R.id.coupon_money)).getText().toString();
            if (money.equals("30.00")) {
                // MJ200-30's row shows its range and its tag, as 我的优惠券's rows do
                assertEquals("全场通用 线上", ((TextView) holder.itemView.findViewById(R.id.range)).getText() + " "
                        + ((TextView) holder.itemView.findViewById(R.id.coupon_tag)).getText());
            }
            // Tapping the 10.00 row's body picks the exchanged coupon and sets RESULT_OK with that
            // coupon in the result.
            if (money.equals("10.00")) {
                holder.itemView.findViewById(R.id.coupon_body).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The coupon travels back as a Serializable extra under "selectedCoupon".
        Coupon chosen = (Coupon) shadowOf(choose).getResultIntent().getSerializableExtra("selectedCoupon");
        assertEquals("BABY-10", chosen.getCode());

        // giving up the chosen MJ200-30 instead: the page and the order go without a coupon (328 - 20 full-minus)
        server.state().table("addresses").add(new Gson().fromJson("{address_id:'301',user_id:'10001',is_default_address:'1'}", JsonObject.class));
        // Rebuilt from the same intent, so MJ200-30 is preselected again; the address row added
        // just above is in the server's table before the checkout reloads and the order is placed.
        ConfirmOrderCouponActivity giveUp = Robolectric.buildActivity(ConfirmOrderCouponActivity.class, open).setup().get();
        RecyclerView preselected = (RecyclerView) ((ViewPager) Phone.find(giveUp, "vp_confirm_coupon")).getChildAt(0).findViewById(R.id.recycle_coupon);
        preselected.measure(1080, 1920);
        preselected.layout(0, 0, 1080, 1920);
        // The first row is the preselected coupon; tapping it asks whether to stop using it, and
        // confirmDialog answers yes.
        preselected.getChildAt(0).findViewById(R.id.coupon_body).performClick();
        confirmDialog();
        // Robolectric does not pass results between separately built activities, so the give-up
        // screen's result code and intent are handed to the checkout by hand.
        shadowOf(confirm).receiveResult(open, shadowOf(giveUp).getResultCode(), shadowOf(giveUp).getResultIntent());
        // With no coupon, 328 less the 20 full-minus leaves 308.00 as the order fee.
        assertTrue(Phone.waitUntil(() -> ((TextView) Phone.find(confirm, "rmb_fee")).getText().toString().endsWith("308.00"), 8000));
        assertEquals("优惠券：2 张可用", ((TextView) Phone.find(confirm, "tv_confirm_coupon")).getText().toString());
        Phone.tap(Phone.find(confirm, "pay_now"));
        // Paying must leave an order of 308.00 in the server's orders table, showing the dropped
        // coupon reached the server too.
        assertTrue(Phone.waitUntil(() -> server.state().table("orders").stream().anyMatch(o -> "308.00".equals(Json.str(o, "order_amount"))), 8000));
    }

    @Test
    public void couponGoodsListsTheGoodsOfTheCouponsCategoryAndClaimsIt() throws Exception {
        // The bean is built from JSON with category 2, the one category the goods list is filtered
        // by.
        CartCouponBean coupon = new Gson().fromJson("{couponId:'702',couponCode:'BABY-10',money:10.0,title:'母婴立减 10 元',"
                + "area:'母婴用品',startTime:'2026-01-01',endTime:'2027-12-31',received:false,categoryType:2,"
                + "categories:[{id:'2',name:'母婴用品'}]}", CartCouponBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponGoodsListActivity.class)
                .putExtra("CartCouponBean", coupon);
        CouponGoodsListActivity screen = Robolectric.buildActivity(CouponGoodsListActivity.class, intent).setup().get();
        // A money of 10.0 is shown without decimals, as "10".
        assertEquals("10", ((TextView) Phone.find(screen, "tv_coupon_money")).getText().toString());
        RecyclerView goods = (RecyclerView) Phone.find(screen, "recyclerview");
        // the one goods of category 2, and the list's footer
        assertTrue(Phone.waitUntil(() -> count(goods) == 2, 8000));

        // Claims the coupon; afterwards 702 must be held and the loading dialog gone.
        Phone.find(screen, "v_coupon_clicker").performClick();
        // the screen's loading dialog closes when its answer has come
        assertTrue(Phone.waitUntil(() -> holds("coupons", "702") && !LoadingDialog.isShowing(), 8000));
    }

    @Test
    public void couponChoiceTellsBackFromGivingUpTheChosenCouponAndDetailNeedsACoupon() throws Exception {
        // Coupon 701, also passed as defaultCouponId below, so it opens preselected.
        Coupon chosen = new Gson().fromJson("{id:'701',code:'MJ200-30',showDiscountMoney:'30.00'}", Coupon.class);
        java.util.ArrayList<Coupon> usableCoupons = new java.util.ArrayList<>();
        usableCoupons.add(chosen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderCouponActivity.class)
                .putExtra("availCoupons", usableCoupons).putExtra("defaultCouponId", 701);
        ConfirmOrderCouponActivity back = Robolectric.buildActivity(ConfirmOrderCouponActivity.class, intent).setup().get();
        // Back gives RESULT_CANCELED, and isCancel is read with a default of true, so the check
        // passes only if the screen wrote false.
        back.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra("isCancel", true));

        ConfirmOrderCouponActivity giveUp = Robolectric.buildActivity(ConfirmOrderCouponActivity.class, intent).setup().get();
        RecyclerView usable = (RecyclerView) ((ViewPager) Phone.find(giveUp, "vp_confirm_coupon")).getChildAt(0)
                .findViewById(R.id.recycle_coupon);
        usable.measure(1080, 1920);
        usable.layout(0, 0, 1080, 1920);
        // the preselected coupon is tapped again: "don't use it?"
        usable.getChildAt(0).findViewById(R.id.coupon_body).performClick();
        confirmDialog();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(giveUp).getResultCode());
        // Here the default is false, so only an isCancel the screen set to true passes.
        assertTrue(shadowOf(giveUp).getResultIntent().getBooleanExtra("isCancel", false));

        // With no extras the detail screen finishes as soon as it is set up.
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class).setup().get();
        assertTrue(detail.isFinishing());
    }
}
