/*
 * These tests run the store section's screens against a ShopServer. Each test starts signed in,
 * with the region tree loaded, a Binjiang location saved in the application's shared StoreInfo,
 * and store 501's local cart emptied. Tests open activities with Phone.launch and follow the
 * intents those activities start with Phone.nextScreen. They check results in the rendered view
 * tree through screen and shows, or in the server's tables. placeOrder chains storeAddress, a
 * local cart item and the confirm screen, so both order tests build on one path; editor and
 * saveAddress do the same for the address editor. StoreInfo, CartManager and LoginManager are
 * shared singletons, so start sets them up in a fixed order and stop tears down the server and its
 * property.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.core.Geocoding;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.webview.CustomWebView;
import com.google.gson.JsonObject;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.model.store.activity.StoreAddrEditorActivity;
import com.valvato.wzhouhui.model.store.activity.StoreAddrListActivity;
import com.valvato.wzhouhui.model.store.activity.StoreConfirmOrderActivity;
import com.valvato.wzhouhui.model.store.activity.StoreDetailsActivity;
import com.valvato.wzhouhui.model.store.activity.StoreGoodsDetailActivity;
import com.valvato.wzhouhui.model.store.activity.StoreHomeActivity;
import com.valvato.wzhouhui.model.store.activity.StoreManualActivity;
import com.valvato.wzhouhui.model.store.activity.StoreManualChoseActivity;
import com.valvato.wzhouhui.model.store.activity.StoreManualSearchActivity;
import com.valvato.wzhouhui.model.store.activity.StoreNotSupportActivity;
import com.valvato.wzhouhui.model.store.activity.StoreOrderAfterActivity;
import com.valvato.wzhouhui.model.store.activity.StoreOrderDetailActivity;
import com.valvato.wzhouhui.model.store.activity.StoreOrderListActivity;
import com.valvato.wzhouhui.model.store.activity.StoreSearchActivity;
import com.valvato.wzhouhui.model.store.activity.StoreWebViewActivity;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.StoreCartItem;
import com.valvato.wzhouhui.model.store.bean.StoreRoute;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.model.store.helper.StoreManager;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.db.CartManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

import shopserver.ShopServer;

/** The store jobs against the server stand-in, each through its screens, for a signed-in user in Hangzhou. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Replaced in every start; helpers seed its tables and tests read them back.
     */
    private ShopServer server;
    /**
     * The application's own StoreInfo, so the location and address set on it are exactly what the
     * screens read.
     */
    private StoreInfo info;

    @Before
    public void start() throws Exception {
        // Port 0 picks any free port, so the URL must come from baseUrl.
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // Forces signed out first, so the wait below observes this sign-in and not one left over
        // from an earlier test.
        LoginManager.getInstance().setLoggedIn(false);
        Session.signIn();
        assertTrue(Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn(), 10000));
        // the store section's refresh loads the region tree; the user chose a place in Binjiang
        StoreManager.getInstance().refresh(false, false);
        // The refresh above runs without blocking, so the test waits up to 10 s for AddressCache
        // to hold an address before touching StoreInfo.
        assertTrue(Phone.waitUntil(AddressCache::hasAddress, 10000));
        info = BaseApplication.getContext().getStoreInfo();
        // refresh runs first, then saveAddress sets the fixed point at longitude 120.21 and
        // latitude 30.21. Those are the same coordinates the goods detail test passes for store
        // 501.
        info.refresh();
        info.saveAddress("杭州市", "滨江区", 120.21, 30.21, null, "江南大道 100 号");
        // CartManager keeps the store cart across tests, so store 501's goods are cleared before
        // each one.
        CartManager.getInstance(RuntimeEnvironment.getApplication()).clearStoreCart("501");
    }

    @After
    public void stop() {
        LoadingDialog.dismiss(); // a screen that finished on its answer leaves its loading dialog to the system
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * An explicit intent for the given screen, built on the application context.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Dumps the whole window's view tree as text. Checks use contains on it, so a text counts as
     * shown if it appears anywhere in the window.
     */
    private static String screen(Activity activity) {
        return Phone.viewTree(activity.getWindow().getDecorView());
    }

    /**
     * Polls for up to 10 s, because screen content arrives after the server answers.
     */
    private static boolean shows(Activity activity, String text) throws InterruptedException {
        return Phone.waitUntil(() -> screen(activity).contains(text), 10000);
    }

    /**
     * Throws a ClassCastException if the id is not a RecyclerView.
     */
    private static RecyclerView list(Activity activity, String id) {
        return (RecyclerView) Phone.find(activity, id);
    }

    /** A store address of the user on the server, the one the store section delivers to. */
    private AddressBean2 storeAddress() throws Exception {
        // The same JSON feeds both the server's store_addresses table and the AddressBean2 set on
        // info. The client and the server therefore agree on address_id 8801 for user 10001.
        JsonObject row = new JsonObject();
        row.addProperty("address_id", "8801");
        row.addProperty("user_id", "10001");
        row.addProperty("consignee", "张小洲");
        row.addProperty("tel", "13800138000");
        row.addProperty("city", "330100");
        row.addProperty("city_name", "杭州市");
        row.addProperty("district_name", "滨江区");
        row.addProperty("address", "江南大道 100 号");
        server.state().table("store_addresses").add(row);
        AddressBean2 bean = new AddressBean2(new JSONObject(row.toString()));
        info.setAddress(bean);
        return bean;
    }

    /** Puts a goods into the store's cart and confirms the order: time chosen, paid for by the pay chooser. */
    private Intent placeOrder() throws Exception {
        // The address must be in place before the confirm screen opens, so the order has somewhere
        // to deliver.
        storeAddress();
        StoreCartItem goods = new StoreCartItem();
        goods.setStoreId("501");
        goods.setGoodsId("1001");
        goods.setGoodsName("Lanmei 保湿面霜 50ml");
        goods.setPrice(189);
        goods.setStock(50);
        // One item of goods 1001, priced 189, goes into store 501's local cart, which the confirm
        // screen loads for its storeId.
        CartManager.getInstance(RuntimeEnvironment.getApplication()).addGoods(goods);
        Activity confirm = Phone.launch(intent(StoreConfirmOrderActivity.class).putExtra("storeId", "501"));
        // The confirm screen shows 194.0 for one item priced 189, so its total is more than the
        // goods price alone. The server later stores that same amount.
        assertTrue(shows(confirm, "194.0"));
        RecyclerView rows = list(confirm, "recyclerview");
        // Measuring and laying out the list by hand at 1080 by 1920 makes it bind its rows, so
        // findViewHolderForAdapterPosition below finds position 1 instead of returning null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // the first delivery time
        Phone.find(confirm, "btn_pay").performClick();
        // Returns the intent the pay button started, within 10 s, so callers can check its target
        // screen and read its order_sn.
        return Phone.nextScreen(confirm, 10000);
    }

    @Test
    public void storeHomeShowsTheNearestStoreAndItsGoods() throws Exception {
        StoreHomeActivity home = (StoreHomeActivity) Phone.launch(intent(StoreHomeActivity.class));
        assertTrue(shows(home, "Lanmei 保湿面霜"));
        // The store chosen for the saved Binjiang point must be 501, the id the other tests use.
        assertEquals("501", home.getStoreId());
        assertTrue(screen(home).contains("五洲体验店 · 滨江"));
    }

    @Test
    public void searchInAStoreListsItsGoods() throws Exception {
        Activity search = Phone.launch(intent(StoreSearchActivity.class).putExtra("storeId", "501"));
        assertTrue(shows(search, "面霜")); // the hot words
        ((EditText) Phone.find(search, "search_edit")).setText("洁面");
        Phone.find(search, "tv_search").performClick();
        // The search button must start a new screen carrying the typed keyword, within 5 s.
        Intent next = Phone.nextScreen(search, 5000);
        assertEquals("洁面", next.getStringExtra("keyword"));
        Activity results = Phone.launch(next);
        assertTrue(shows(results, "Lanmei 洁面乳"));
        // The moisturiser is absent from the second results, so the results are filtered by
        // keyword and not simply a list of all goods.
        assertTrue(!screen(results).contains("保湿面霜"));
    }

    @Test
    public void storeDetailsShowTheStoreAndItsCoupons() throws Exception {
        Activity details = Phone.launch(intent(StoreDetailsActivity.class).putExtra("storeId", "501"));
        assertTrue(shows(details, "门店通用"));
        assertTrue(screen(details).contains("10:00-22:00"));
    }

    @Test
    public void goodsDetailAddsTheGoodsToTheStoreCart() throws Exception {
        Activity detail = Phone.launch(intent(StoreGoodsDetailActivity.class).putExtra("goods_id", "1001")
                .putExtra("store_id", "501").putExtra("current_lng", 120.21).putExtra("current_lat", 30.21));
        assertTrue(shows(detail, "Lanmei 保湿面霜"));
        Phone.find(detail, "shopcar").performClick();
        // The count is read at once, without waiting, so the shopcar click must write to
        // CartManager synchronously.
        assertEquals(1, CartManager.getInstance(detail).getGoodsCount("501", "1001"));
        assertTrue(((TextView) Phone.find(detail, "tv_store_goods_totalprice")).getText().toString().contains("189.00"));
        // the cart icon opens the panel above the bar, where the icon closes it and 去结算 stays in reach
        View icon = Phone.find(detail, "layout_bottom_cart_icon");
        Phone.tap(icon);
        // The latest popup recorded by the application's shadow is the cart panel that the icon
        // tap opened.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's root view carries the WindowManager parameters it was added with, which hold
        // its gravity and y offset.
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) panel.getContentView().getRootView().getLayoutParams();
        int[] bar = new int[2];
        Phone.find(detail, "layout_bottom").getLocationOnScreen(bar);
        // The mask keeps only the vertical gravity bits, so horizontal flags set alongside BOTTOM
        // do not fail the check.
        assertEquals(Gravity.BOTTOM, placed.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // With bottom gravity, y is measured up from the window's bottom. For example, a 1920 px
        // tall window with y 300 puts the bottom edge at 1620, which must not fall below the bar's
        // top.
        assertTrue(detail.getWindow().getDecorView().getHeight() - placed.y <= bar[1]); // the panel's bottom edge
        Phone.tap(icon);
        // A second tap on the icon must close the panel the first tap opened.
        assertFalse(panel.isShowing());
        Phone.tap(icon);
        // The latest popup is fetched again after the third tap, because reopening may show a
        // different window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Phone.tap(Phone.find(detail, "tv_pay"));
        // The checkout button in the panel must start the store confirm screen within 5 s.
        assertEquals(StoreConfirmOrderActivity.class.getName(), Phone.nextScreen(detail, 5000).getComponent().getClassName());
    }

    @Test
    public void goodsDetailOfARestingStoreShowsNoCheckout() throws Exception {
        Activity detail = Phone.launch(intent(StoreGoodsDetailActivity.class).putExtra("goods_id", "1001")
                .putExtra("store_id", "502").putExtra("current_lng", 120.13).putExtra("current_lat", 30.28));
        assertTrue(shows(detail, "门店休息中"));
        // A resting store hides the whole bottom bar, so there is no checkout to reach.
        assertEquals(View.GONE, Phone.find(detail, "layout_bottom").getVisibility());
    }

    @Test
    public void confirmingAStoreOrderPlacesItUnpaid() throws Exception {
        Intent pay = placeOrder();
        assertEquals(PayWayChooserActivity.class.getName(), pay.getComponent().getClassName());
        // The order is found by the order_sn that the pay intent carries. A null result means the
        // server saved nothing under it.
        JsonObject order = server.state().find("orders", "order_sn", pay.getStringExtra("order_sn"));
        assertNotNull(order);
        // The server keeps the amount as a two-decimal string, matching the 194.0 the confirm
        // screen showed.
        assertEquals("194.00", order.get("order_amount").getAsString());
        assertEquals(0, order.get("pay_status").getAsInt());
        // After the order is placed, store 501's local cart holds nothing.
        assertEquals(0, CartManager.getInstance(RuntimeEnvironment.getApplication()).getStoreGoodsCount("501"));
    }

    @Test
    public void storeOrdersListDetailAndAfterSale() throws Exception {
        // Reuses the whole confirm path, so this test also fails if placing the order fails.
        String orderSn = placeOrder().getStringExtra("order_sn");
        Activity orders = Phone.launch(intent(StoreOrderListActivity.class));
        assertTrue(shows(orders, orderSn));
        String orderId = server.state().find("orders", "order_sn", orderSn).get("order_id").getAsString();
        Activity detail = Phone.launch(intent(StoreOrderDetailActivity.class).putExtra("order_id", orderId));
        assertTrue(shows(detail, "去支付"));
        // The raw add_time from the server must not appear on the screen; the detail shows a
        // formatted date and time instead.
        String placed = server.state().find("orders", "order_sn", orderSn).get("add_time").getAsString();
        assertTrue(screen(detail).matches("(?s).*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*")); // the order's time as a date
        assertFalse(screen(detail).contains(placed));
        server.state().markOrderPaid(orderSn);
        // The order is first marked paid and then given status 10, so it qualifies for the
        // after-sale list opened next.
        server.state().find("orders", "order_sn", orderSn).addProperty("order_status", 10); // refunded
        Activity after = Phone.launch(intent(StoreOrderAfterActivity.class));
        assertTrue(shows(after, "Lanmei 保湿面霜"));
    }

    /** Store 501's address editor for a place in the city. */
    private Activity editor(String city) throws Exception {
        Intent edit = intent(StoreAddrEditorActivity.class).putExtra("storeId", "501");
        // Passes the province whose city list contains the city, together with that city. If no
        // province matches, the editor opens without either extra; if several match, the last one
        // wins.
        for (com.valvato.wzhouhui.model.store.bean.ProvinceBean p : info.getProvinces()) {
            if (p.getCities().contains(info.findCity(city))) {
                edit.putExtra("provinceBean", p).putExtra("cityBean", info.findCity(city));
            }
        }
        return Phone.launch(edit);
    }

    /** Store 501's address editor filled in for a place in the city, its save tapped. */
    private Activity saveAddress(String city, String line) throws Exception {
        Activity editor = editor(city);
        ((EditText) Phone.find(editor, "et_name")).setText("张小洲");
        ((EditText) Phone.find(editor, "et_phone")).setText("13800138000");
        ((TextView) Phone.find(editor, "et_address")).setText(line);
        ((EditText) Phone.find(editor, "et_door_code")).setText("1 幢");
        // The title's right-hand action saves the filled form.
        Phone.find(editor, "tv_title_right").performClick();
        return editor;
    }

    @Test
    public void storeAddressIsAddedListedAndDeleted() throws Exception {
        Activity editor = saveAddress("杭州市", "江南大道 100 号");
        assertTrue(Phone.waitUntil(editor::isFinishing, 10000));
        // The saved address comes back in the result intent as a Serializable under
        // StoreShippingAddrBean.
        AddressBean2 saved = (AddressBean2) shadowOf(editor).getResultIntent().getSerializableExtra("StoreShippingAddrBean");
        assertEquals("张小洲", saved.getConsignee());
        // one in another city is out of the store's range: saved only as an address when the user insists
        Activity far = saveAddress("宁波市", "中山东路 1 号");
        // ProgressDialog extends AlertDialog, so the loading dialog is excluded here; otherwise it
        // could match before the range warning appears.
        assertTrue(Phone.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is drawn first, so getButton returns a laid-out button that a tap can reach.
        Phone.draw(tip);
        Phone.tap(tip.getButton(DialogInterface.BUTTON_NEGATIVE)); // 仅保存为收货地址
        assertTrue(Phone.waitUntil(far::isFinishing, 10000));
        // Both addresses reach the server, the out-of-range one included, even though the store's
        // list below omits it.
        assertEquals(2, server.state().table("store_addresses").size());

        Activity addresses = Phone.launch(intent(StoreAddrListActivity.class).putExtra("storeId", "501"));
        assertTrue(shows(addresses, "江南大道 100 号"));
        assertFalse(screen(addresses).contains("中山东路")); // the store's list holds only what it delivers to
        RecyclerView rows = list(addresses, "recyclerview");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The rows are laid out by hand so the first one exists. A long click on it deletes that
        // address, and the test waits until the server's table is down to one row.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(Phone.waitUntil(() -> server.state().table("store_addresses").size() == 1, 10000));
    }

    @Test
    public void placesSearchOpensOnTheFirstTouch() throws Exception {
        Activity editor = editor("杭州市");
        Phone.tap(Phone.find(editor, "et_address"));
        // The tap on the address field must start the places screen within 5 s.
        Activity places = Phone.launch(Phone.nextScreen(editor, 5000));
        View field = Phone.find(places, "et_search");
        // Waits until the field is reachable, so the coordinates read below point at the laid-out
        // field.
        assertTrue(Phone.waitUntil(() -> Phone.reachable(field), 10000));
        // a finger's touch, not performClick: a focusable field takes the first touch only as focus
        int[] at = new int[2];
        // The down and up events go to the window at the field's centre in screen coordinates,
        // both with time 0.
        field.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            places.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f, 0));
        }
        Intent next = Phone.nextScreen(places, 5000);
        assertNotNull("the first touch opened nothing", next);
        assertEquals(StoreManualSearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Phone.launch(next);
        // Before anything is typed, the empty-result message must be hidden.
        assertFalse("the search opened with a message", Phone.find(search, "tv_empty_result").isShown());
        ((EditText) Phone.find(search, "et_search")).setText("月亮湾"); // the geocoder finds nothing
        // After a search that finds nothing, the screen must show its not-found text.
        assertTrue(shows(search, "未搜索到"));
    }

    @Test
    public void manualChoiceTakesACityAndAnAddress() throws Exception {
        Activity chooser = Phone.launch(intent(StoreManualChoseActivity.class));
        // The chooser's initial city list must appear before any search.
        assertTrue(shows(chooser, "杭州市"));
        EditText search = (EditText) Phone.find(chooser, "et_search");
        search.setText("宁波");
        assertTrue(shows(chooser, "宁波市"));
        TextView empty = (TextView) Phone.find(chooser, "tv_empty");
        search.setText("火星"); // no city's name
        // Checked right after setText, without waiting, so the city filter must apply
        // synchronously.
        assertTrue(empty.isShown());
        assertEquals("未搜索到相关城市，换个搜索词试一试。", empty.getText().toString());
        search.setText("杭州");
        assertTrue(shows(chooser, "杭州市"));
        assertFalse(empty.isShown());

        AddressBean2 address = storeAddress();
        // storeAddress also set info's address; clearing it makes the manual screen open with no
        // address chosen.
        info.setAddress(null);
        Activity manual = Phone.launch(intent(StoreManualActivity.class));
        assertTrue(shows(manual, "张小洲"));
        RecyclerView rows = list(manual, "recyclerview");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row becomes info's shipping address, compared by address id (8801).
        assertEquals(address.getAddressId(), info.getShippingAddress().getAddressId());
        assertTrue(manual.isFinishing());
    }

    @Test
    public void manualSearchTakesAFoundPlace() throws Exception {
        Activity manual = Phone.launch(intent(StoreManualActivity.class));
        Phone.find(manual, "et_search").performClick();
        Activity search = Phone.launch(Phone.nextScreen(manual, 5000));
        // Built by hand because the platform geocoder returns nothing in tests unless its shadow
        // is given results.
        Address place = new Address(Locale.CHINA); // what the platform's geocoder finds
        place.setFeatureName("西湖文化广场");
        place.setLocality("杭州市");
        place.setSubLocality("西湖区");
        place.setLatitude(30.27);
        place.setLongitude(120.17);
        // The geocoder's shadow returns this single place for any lookup, so the search below
        // finds only it.
        shadowOf(Geocoding.geocoder()).setFromLocation(Collections.singletonList(place));
        ((EditText) Phone.find(search, "et_search")).setText("文化广场");
        assertTrue(shows(search, "西湖文化广场"));
        RecyclerView rows = list(search, "recyclerview");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The place's feature name becomes the address and its sub-locality the area.
        assertEquals("西湖文化广场", info.getAddress());
        assertEquals("西湖区", info.getArea());
        // Longitude is compared with a tolerance of 1e-9, since it is a double.
        assertEquals(120.17, info.getLongitude(), 1e-9);
        assertTrue("the search stayed open on the chosen place", search.isFinishing());
    }

    @Test
    public void afterSalesOfAGuestWhoLeftTheLoginStillScroll() throws Exception {
        // Signs out after the setup's sign-in, so the after-sale screen starts a login screen for
        // a result.
        LoginManager.getInstance().setLoggedIn(false);
        Activity after = Phone.launch(intent(StoreOrderAfterActivity.class));
        Intent login = shadowOf(after).getNextStartedActivityForResult().intent;
        // Hands back a cancelled result for that login intent, with no data.
        shadowOf(after).receiveResult(login, Activity.RESULT_CANCELED, null); // back on the login screen
        RecyclerView rows = list(after, "ry_mine_after_list");
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // a finger's drag over the empty list
        int[][] drag = {{MotionEvent.ACTION_DOWN, 1500}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] step : drag) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 540, step[1], 0));
        }
        // The screen must still be open after the drag.
        assertFalse(after.isFinishing());
    }

    @Test
    public void notSupportedPageListsTheStoresOfTheCity() throws Exception {
        Activity page = Phone.launch(intent(StoreNotSupportActivity.class));
        assertTrue(shows(page, "五洲体验店 · 西湖"));
        // The page must list the city's stores, including one shown as resting.
        assertTrue(screen(page).contains("休息中"));
    }

    @Test
    public void storeWebViewOpensTheRoutesLinkWhenLocatingFailedAndHandsAPickedFileToThePage() throws Exception {
        // The route JSON nests a link whose url and action_url both point at the local server.
        JSONObject data = new JSONObject().put("link", new JSONObject().put("url", server.baseUrl() + "/store/coupon")
                .put("action_url", server.baseUrl() + "/store/coupon/join"));
        // With from set to store_coupon_fail, the screen must load the route's url on opening.
        Activity web = Phone.launch(intent(StoreWebViewActivity.class).putExtra("from", "store_coupon_fail")
                .putExtra("route", StoreRoute.parse(data)));
        // CustomWebView holds a platform WebView among its children; getWebView finds it so its
        // shadow can report the last loaded URL.
        android.webkit.WebView page = getWebView((CustomWebView) Phone.find(web, "webview"));
        assertEquals(server.baseUrl() + "/store/coupon", shadowOf(page).getLastLoadedUrl());
        Phone.find(web, "tv_title_right").performClick(); // "join"
        assertEquals(server.baseUrl() + "/store/coupon/join", shadowOf(page).getLastLoadedUrl());

        // the page's file input opens the system's chooser; the picture chosen there reaches the page
        Uri[] picked = new Uri[1];
        // Calls the chrome client's file chooser directly with a callback that keeps the first
        // URI, and passes null for the chooser parameters.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris[0], null);
        // The file input must start the system chooser for a result.
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feeds back a result as if a picture had been picked, and the test then checks that its
        // URI reached the page's callback.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/8")));
        assertEquals("content://media/external/images/8", String.valueOf(picked[0]));
    }

    /**
     * Searches depth-first and returns the first WebView found, or null. A child group that holds
     * one is searched twice: once in the check and once for the return value.
     */
    private static android.webkit.WebView getWebView(android.view.ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof android.webkit.WebView) {
                return (android.webkit.WebView) child;
            }
            if (child instanceof android.view.ViewGroup && getWebView((android.view.ViewGroup) child) != null) {
                return getWebView((android.view.ViewGroup) child);
            }
        }
        return null;
    }
}
