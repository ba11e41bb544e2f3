/*
 * Robolectric tests that drive the app's web-facing screens against a local shop server. Each test
 * gets a fresh server on a free port, with the app's API base pointed at it and the stored
 * preferences set up, and each test ends by clearing the static loading dialog and the guest cart
 * and then stopping the server. Tests build activities and read the last loaded URL from the
 * WebView's shadow. They hand links to its WebViewClient and then poll with Phone.waitUntil for
 * the server's tables, a toast or a dialog. Helpers fetch the served HTML over HTTP and pull links
 * out of it, so the assertions check the server's pages as well as the app.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.team.library.widget.LoadingDialog;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.ImagePagerActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderCouponActivity;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.mine.activity.AboutActivity;
import com.valvato.wzhouhui.model.mine.activity.AfterDetailActivity;
import com.valvato.wzhouhui.model.mine.activity.CouponListActivity;
import com.valvato.wzhouhui.model.mine.activity.ModifyBindMobileActivity;
import com.valvato.wzhouhui.model.mine.activity.NotificationActivity;
import com.valvato.wzhouhui.model.mine.activity.OrderDetailsActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.valvato.wzhouhui.model.mine.activity.SettingActivity;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.model.store.activity.StoreOrderDetailActivity;
import com.valvato.wzhouhui.modelHome.adapter.HomeTabPagerAdapter;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.zbar.lib.QrActivity;
import com.zbar.lib.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import shopserver.Json;
import shopserver.ShopServer;

/**
 * The web part's jobs: a web page screen on a page the shop server stand-in serves, the calls a page makes into
 * the app (adding a goods to the cart from the home tab's 活动 page and from a home banner's page), the pages the
 * screens name (about, agreement, coupon tip, customer service, a person's points) served by the stand-in,
 * scanning a QR code through the camera's frames, and the image pager.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. baseUrl then carries whichever port was bound,
        // and every address the tests build or expect starts from it.
        server = ShopServer.start(0);
        // Each screen address asserted below begins with this base, so the property is set before
        // any activity is built.
        System.setProperty("wzh.api.base", server.baseUrl());
        // the stored settings, as the splash opens them at the program's start
        AppPreferences.init(RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit runs this after a failing test too, so a failed test still leaves no dialog, cart
     * items or server behind.
     */
    @After
    public void stopServer() {
        // the progress dialog is kept in a static field: one left by a test must not block the next scan
        LoadingDialog.dismiss();
        CartCache.items.clear(); // a guest's cart outlives the test
        server.stop();
    }

    /**
     * Session.signIn is followed by a poll of up to 8 s on three conditions: the manager reports a
     * login, the server holds a session for user 10001, and the stored uid is 10001. If they are
     * not all met in time, assertTrue fails the calling test. Tests that expect "?uid=10001" on
     * page addresses call this first.
     */
    private void signIn() throws Exception {
        Session.signIn();
        // the manager is one for the whole run: wait for this server's session, not an earlier test's
        assertTrue(Phone.waitUntil(() -> LoginManager.getInstance().isLoggedIn()
                && server.state().userWithSession("10001") != null && "10001".equals(AppPreferences.getUid()), 8000));
    }

    @Test
    public void webViewScreenShowsTheServersPageAndOpensGoodsFromItsLinksAndScript() throws Exception {
        // The page is read straight from the server first, so a missing product link fails here,
        // before the screen is involved.
        String page = server.baseUrl() + "/page/promo.html";
        try (Scanner body = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // With "\A" as the delimiter, Scanner returns the whole stream as one token.
            assertTrue(body.useDelimiter("\\A").next().contains("/product1001.html"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "活动").putExtra("url", page);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) Phone.find(screen, "webview_forbanner");
        // No one is signed in here, so the address is loaded without the uid suffix that the
        // signed-in tests expect.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("活动", ((TextView) Phone.find(screen, "center_title")).getText().toString());

        // True means the client took the link itself. It starts the goods screen with "1001", read
        // from product1001.html.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/product1001.html"));
        Intent goods = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1001", goods.getStringExtra("goodsId"));

        // "wzh" is the name under which the screen added its JavaScript interface. The bridge is
        // reached only as an Object, so its methods are looked up by reflection, and setAccessible
        // lets invoke succeed even if the bridge's class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("wzh");
        Method productDetail = bridge.getClass().getMethod("productDetail", int.class);
        productDetail.setAccessible(true);
        productDetail.invoke(bridge, 2001);
        assertEquals("2001", shadowOf(screen).getNextStartedActivity().getStringExtra("goodsId"));

        Method getUid = bridge.getClass().getMethod("getUid");
        getUid.setAccessible(true);
        // With no user signed in, getUid starts the login screen instead of answering the page.
        getUid.invoke(bridge);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInPageGetsTheUserAndItsShareLinkShowsTheFriendsMoney() throws Exception {
        signIn();
        String page = server.baseUrl() + "/page/promo.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", page);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) Phone.find(screen, "webview_forbanner");
        // Signed in, the same page is loaded with the user's id appended as uid.
        assertEquals(page + "?uid=10001", shadowOf(web).getLastLoadedUrl());

        // A second bridge on the same screen returns false for the page's own address, so an
        // ordinary link is left for the web view to load.
        WebViewJsBridge bridge = new WebViewJsBridge(screen);
        assertTrue(!bridge.handleUrlOverride(web, page));

        // a page's share link asks the server what to share and shows the share dialog with the friend's money
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                page + "?shareUrl=" + server.baseUrl() + "/img/g2001.png"));
        // The share dialog appears only after a round trip to the server, so the test polls up to
        // 8 s for a dialog that holds tv_share_score.
        assertTrue(Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_score) != null, 8000));
        assertEquals("10.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_score)).getText().toString());
    }

    @Test
    public void signedInUserGoesToTheShopsPagesOnlyNotToAnotherSitesPage() throws Exception {
        signIn();
        String partner = "http://m.partner.example/event.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", partner);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) Phone.find(screen, "webview_forbanner");
        assertEquals(partner, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("wzh");
        Method getUid = bridge.getClass().getMethod("getUid");
        getUid.setAccessible(true);
        // On a foreign page getUid loads nothing, so the user's id is not pushed to that site.
        getUid.invoke(bridge);
        assertEquals(partner, shadowOf(web).getLastLoadedUrl());

        // a login link back to the shop's page hands it the user; one to another site opens that site without it
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        String page = server.baseUrl() + "/page/promo.html";
        assertTrue(client.shouldOverrideUrlLoading(web, "appaction://login?from=" + page));
        assertEquals(page + "?uid=10001", shadowOf(web).getLastLoadedUrl());
        // Now that the shop's page is loaded, getUid hands the id over by loading a javascript:
        // URL that calls doLogin.
        getUid.invoke(bridge);
        assertEquals("javascript:doLogin('10001')", shadowOf(web).getLastLoadedUrl());
        // A login link whose from points at the other site reloads that site without the uid.
        assertTrue(client.shouldOverrideUrlLoading(web, "appaction://login?from=" + partner));
        assertEquals(partner, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signedInUserAddsAGoodsToTheServersCartFromTheHomeActivityPage() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = homeTabs(main);
        pager.setCurrentItem(2); // 活动
        // The condition is never true, so this only waits 300 ms for the pager to settle on the
        // tab and load its page. The returned false is ignored.
        Phone.waitUntil(() -> false, 300);
        WebView web = ((HomeTabPagerAdapter) pager.getAdapter()).getTabPages().get(2).getWebTab().getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/page/home-activity?uid=10001", page);

        addsToTheServersCart(web, page, "callApp://addShopCart", "2001");
        // The latest toast, if any, must not be the bridge's message for a link without its
        // parameters, which shows the whole query of the link was read.
        assertTrue(!"Missing parameters!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signedInUserAddsAGoodsToTheServersCartFromTheHomeBannersPage() throws Exception {
        signIn();
        WebView web = bannersPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/page/spring?uid=10001", page);

        addsToTheServersCart(web, page, "appaction://addToCart", "1001");
    }

    @Test
    public void aSoldOutGoodsFromTheHomePagesIsNotToldAsAddedToTheCart() throws Exception {
        signIn();
        // The server's rows are JsonObjects changed in place, so a stock of 0 makes both goods
        // sold out for the rest of this test.
        server.state().find("goods", "goods_id", "2001").addProperty("goods_number", 0);
        server.state().find("goods", "goods_id", "1001").addProperty("goods_number", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = homeTabs(main);
        pager.setCurrentItem(2); // 活动
        Phone.waitUntil(() -> false, 300);
        WebView web = ((HomeTabPagerAdapter) pager.getAdapter()).getTabPages().get(2).getWebTab().getWebView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                link(shadowOf(web).getLastLoadedUrl(), "callApp://addShopCart", "2001")));
        assertTrue(Phone.waitUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()), 8000));

        WebView banner = bannersPage(main);
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner,
                link(shadowOf(banner).getLastLoadedUrl(), "appaction://addToCart", "1001")));
        assertTrue(Phone.waitUntil(() -> "加入购物车失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void guestsGoodsFromTheHomeBannersPageShowsInTheCartTabUnderItsTitle() throws Exception {
        // A guest session: the goods go into the local CartCache rather than into a cart on the
        // server.
        Session.open();
        CartCache.items.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = bannersPage(main);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "appaction://addToCart", "1001")));

        Phone.tap(Phone.find(main, "cart_tab"));
        // After the tab tap, the cart fragment is picked from the attached support fragments.
        // get() fails the test if none is attached.
        View cart = main.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab instanceof CartFragment).findFirst().get().getView();
        ListView list = (ListView) cart.findViewById(R.id.listview);
        assertTrue(Phone.waitUntil(() -> list.getChildCount() == 1, 3000));
        assertEquals("Lanmei 保湿面霜 50ml", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The cached item's thumbnail is the server's small image for goods 1001, a full address
        // built on the server base.
        assertEquals(server.baseUrl() + "/img/g1001-s.png", CartCache.items.get(0).getThumbImg());
    }

    /** The page of the home tab's first banner (春季美妆节), as a tap on it opens it in the web page screen. */
    private static WebView bannersPage(MainActivity main) throws Exception {
        ViewPager pager = homeTabs(main);
        RecyclerView list = (RecyclerView) ((HomeTabPagerAdapter) pager.getAdapter()).getTabPages().get(0).getView()
                .findViewById(R.id.recyclerview);
        // The banner row is laid out only after the home data arrives, so the test polls up to 10
        // s for the first holder and its ViewPager.
        assertTrue(Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewpager) != null, 10000));
        ViewPager banners = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewpager);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // A ViewPager places its pages side by side, and the page on screen is the child whose
            // left edge equals the scroll offset. For example, with scrollX 0 the child at left 0
            // is the one tapped.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) { // the banner shown: 春季美妆节
                Phone.tap(banners.getChildAt(i));
            }
        }
        // The screen is built from the intent the tap started, with the same extras the main
        // screen put in, including the title checked next.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("春季美妆节", ((TextView) Phone.find(screen, "center_title")).getText().toString());
        return (WebView) Phone.find(screen, "webview_forbanner");
    }

    /** The started main screen's home tabs, once they are loaded. */
    private static ViewPager homeTabs(MainActivity main) throws Exception {
        ViewPager pager = (ViewPager) Phone.find(main, "viewPager");
        // The adapter is set only once the tabs have loaded, so the test polls up to 10 s for it.
        assertTrue(Phone.waitUntil(() -> pager.getAdapter() != null, 10000));
        return pager;
    }

    /**
     * The page's 加入购物车 of the goods (a link of the given form), as the web view hands the tapped link to its
     * client: the goods lands in the signed-in user's cart on the server, once.
     */
    private void addsToTheServersCart(WebView web, String page, String form, String goodsId) throws Exception {
        String add = link(page, form, goodsId);
        // The link itself is the assertion message, so a failure shows which link was not taken.
        assertTrue(add, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, add));
        // The server's cart rows for user 10001 are polled until one has this goods_id with a
        // goods_number of exactly 1. A missing goods_number counts as 0, and a count of 2 would
        // fail the poll.
        assertTrue(Phone.waitUntil(() -> server.state().findAll("cart", "user_id", "10001").stream()
                .anyMatch(l -> goodsId.equals(Json.str(l, "goods_id")) && Json.integer(l, "goods_number", 0) == 1), 8000));
    }

    /** The page's 加入购物车 link (of the given form) of the goods, as the stand-in serves it. */
    private static String link(String page, String form, String goodsId) throws Exception {
        // (?s) lets . match across lines, and the group captures an href value that starts with
        // form?goodsId=id followed by &. The & keeps goods 1001 from matching goodsId=10011.
        // replaceAll returns the whole page unchanged if no link matches, and the caller's
        // assertion then fails on it.
        return served(page).replaceAll("(?s).*href=\"(" + form + "\\?goodsId=" + goodsId + "&[^\"]*)\".*", "$1");
    }

    /** The stand-in's answer to the address: a web page. */
    private static String served(String address) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
        // Only a 200 answer with an HTML content type counts as a served page.
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8")) {
            return body.useDelimiter("\\A").next();
        }
    }

    /** The web page screen the caller started loads the page at path from the stand-in, which answers it with the page (returned). */
    private String opensFromStandIn(Activity caller, String path, String title) throws Exception {
        // Takes the caller's next started intent, checks that it opens the web page screen, and
        // builds that screen from it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String page = shadowOf((WebView) Phone.find(screen, "webview_forbanner")).getLastLoadedUrl();
        // Every page opened this way carries ?uid=10001, so the caller must already be signed in.
        assertEquals(server.baseUrl() + path + "?uid=10001", page);
        String body = served(page);
        assertTrue(body.contains("<h1>" + title + "</h1>"));
        return body;
    }

    /** The dialog's button, once the dialog is laid out and drawn as its next frame would be. */
    private static View button(AlertDialog dialog, int which) {
        Phone.draw(dialog);
        return dialog.getButton(which);
    }

    @Test
    public void screensOpenThePagesTheyNameFromTheStandIn() throws Exception {
        signIn();
        // 关于: the page shows the version the app asked with
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Phone.tap(Phone.find(settings, "txt_about_wzh"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        String aboutPage = shadowOf((WebView) Phone.find(about, "about_wv_body")).getLastLoadedUrl();
        // The about page's address carries the app's version as ver, and the served page echoes it
        // back.
        assertEquals(server.baseUrl() + "/about.html?ver=4.4.1", aboutPage);
        assertTrue(served(aboutPage).contains("版本 4.4.1"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Phone.tap(Phone.find(register, "tv_service"));
        opensFromStandIn(register, "/agreement.html", "服务协议");

        CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        Phone.tap(Phone.find(coupons, "txt_coupon_declare"));
        opensFromStandIn(coupons, "/coupon/tip.html", "优惠券说明");
        // The coupon choice screen is given an empty coupon list. Its tip link still opens the
        // same page as the coupon list's link.
        Intent choice = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderCouponActivity.class)
                .putExtra("availCoupons", new ArrayList<Coupon>());
        ConfirmOrderCouponActivity choose = Robolectric.buildActivity(ConfirmOrderCouponActivity.class, choice).setup().get();
        Phone.tap(Phone.find(choose, "tv_title_right"));
        opensFromStandIn(choose, "/coupon/tip.html", "优惠券说明");

        // 在线客服: the chat notification's screen, and each screen's way to customer service
        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The notification screen starts the service chat screen itself, so its next started
        // intent is built without a tap.
        ServiceWebViewActivity chat = Robolectric.buildActivity(ServiceWebViewActivity.class,
                shadowOf(notice).getNextStartedActivity()).setup().get();
        String chatPage = shadowOf((WebView) Phone.find(chat, "webview")).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/chat/index.html?uid=10001", chatPage);
        assertTrue(served(chatPage).contains("<h1>在线客服</h1>"));

        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", "30001")).setup().get();
        // Waits up to 8 s for the order to load from the server, shown by its number in the view,
        // before tapping the service link.
        assertTrue(Phone.waitUntil(() -> "WZ2026120130001".contentEquals(
                ((TextView) Phone.find(order, "order_number")).getText()), 8000));
        Phone.tap(Phone.find(order, "oder_kefu"));
        opensFromStandIn(order, "/chat/index.html", "在线客服");

        AfterDetailActivity after = Robolectric.buildActivity(AfterDetailActivity.class,
                new Intent().putExtra("order_sn", "WZ2026120130001").putExtra("goods_id", "1001")).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.find(after, "btn_repeal").isShown(), 8000));
        // past the shop's time to withdraw, 撤销 offers customer service (the stand-in's reviews never run out of time)
        Field direct = AfterDetailActivity.class.getDeclaredField("canRepealDirectly");
        direct.setAccessible(true);
        direct.set(after, false);
        Phone.tap(Phone.find(after, "btn_repeal"));
        // The dialog's positive button sends the user on to customer service.
        Phone.tap(button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
        opensFromStandIn(after, "/chat/index.html", "在线客服");

        // a store order of the user, as the store section places them
        JsonObject storeOrder = server.state().find("orders", "order_id", "30003").deepCopy();
        storeOrder.addProperty("order_id", "30901");
        storeOrder.addProperty("order_sn", "WZS30901");
        storeOrder.addProperty("is_store_order", 1);
        storeOrder.addProperty("store_id", "501");
        server.state().table("orders").add(storeOrder);
        Activity storeDetail = Phone.launch(new Intent(RuntimeEnvironment.getApplication(),
                StoreOrderDetailActivity.class).putExtra("order_id", "30901"));
        // Waits until the order number shows anywhere in the screen's view tree, which means the
        // store order has loaded.
        assertTrue(Phone.waitUntil(() -> Phone.viewTree(storeDetail.getWindow().getDecorView()).contains("WZS30901"), 8000));
        Phone.tap(Phone.find(storeDetail, "oder_kefu"));
        opensFromStandIn(storeDetail, "/chat/index.html", "在线客服");

        ModifyBindMobileActivity bind = Robolectric.buildActivity(ModifyBindMobileActivity.class,
                new Intent().putExtra("phone", "13800138000")).setup().get();
        Phone.tap(Phone.find(bind, "txt_mobile_enable"));
        Phone.tap(button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
        opensFromStandIn(bind, "/chat/index.html", "在线客服");

        // 我的积分 on her zone centre: her points page
        PersonZoneCenterActivity hers = Robolectric.buildActivity(PersonZoneCenterActivity.class,
                new Intent().putExtra("fid", "10002").putExtra("name", "宝妈阿琳")).setup().get();
        RecyclerView centre = (RecyclerView) Phone.find(hers, "home_goods_listView");
        assertTrue(Phone.waitUntil(() -> centre.findViewHolderForAdapterPosition(0) != null, 8000));
        Phone.tap(centre.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jifen_layout));
        // Her points page is addressed by her fid, 10002, and the served page lists her points as
        // 0.
        assertTrue(opensFromStandIn(hers, "/points/10002", "我的积分").contains("宝妈阿琳 积分 0"));
    }

    @Test
    public void scanningAQrCodeOfAShopProductOpensTheGoods() throws Exception {
        // No sign-in here: the scan and goods link work for a guest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.waitUntil(() -> Phone.find(main, "icon_qrcode") != null, 3000));
        Phone.find(main, "icon_qrcode").performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), scan.getComponent().getClassName());
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, scan).setup().get();
        SurfaceView preview = (SurfaceView) Phone.find(qr, "capture_preview");
        SurfaceHolder holder = preview.getHolder();
        // surfaceCreated is called by hand on each registered callback, as a created surface
        // would, so the scanner opens its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager's private camera field gives access to the shadow camera and its preview
        // size, so the frame can be built to match.
        java.lang.reflect.Field opened = CameraManager.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // a landscape frame whose portrait view (h wide, w high) holds the code in its middle
        int side = Math.min(w, h) / 2;
        BitMatrix code = new QRCodeWriter().encode("shop.example/product1001.html", BarcodeFormat.QR_CODE, side, side);
        // w*h*3/2 is the size of a YUV 4:2:0 frame. Only the first w*h luminance bytes are
        // written, and the chroma bytes stay 0.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps each landscape pixel to a cell of the code turned a quarter turn and
                // centred. With w=640, h=480 and side=240, the pixel x=200, y=359 gives col
                // 480−1−359−120 = 0 and row 200−200 = 0, the code's top-left cell.
                int col = h - 1 - y - (h - side) / 2, row = x - (w - side) / 2;
                boolean black = col >= 0 && row >= 0 && col < side && row < side && code.get(col, row);
                // Black cells become luminance 0 and white cells 255. The cast stores 255 as the
                // byte −1, which has the same bits.
                frame[x + y * w] = (byte) (black ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the scanner registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent goods = Phone.nextScreen(qr, 8000);
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        // The decoded text names product1001.html, so the goods screen gets goodsId "1001".
        assertEquals("1001", goods.getStringExtra("goodsId"));
    }

    @Test
    public void scannedTextThatIsNoShopLinkIsHandedBack() throws Exception {
        QrActivity qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) Phone.find(qr, "capture_preview");
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The decoded text is handed in directly, without the camera. Text that is not a shop link
        // is returned to the caller rather than opened.
        qr.handleDecodeResult("WZH-GIFT-42");
        assertTrue(Phone.waitUntil(qr::isFinishing, 8000));
        // −1 is Activity.RESULT_OK, and the scanned text rides back under "result".
        assertEquals(-1, shadowOf(qr).getResultCode());
        assertEquals("WZH-GIFT-42", shadowOf(qr).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void imagePagerCountsThePagesAsItTurns() throws Exception {
        String[] images = {server.baseUrl() + "/img/g1001.png", server.baseUrl() + "/img/g1001-b.png"};
        HttpURLConnection picture = (HttpURLConnection) new URL(images[1]).openConnection();
        // The second image must be served before the pager opens it.
        assertEquals(200, picture.getResponseCode());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_urls", images).putExtra("image_index", 0);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager view = (ViewPager) Phone.find(pager, "pager");
        TextView indicator = (TextView) Phone.find(pager, "indicator");
        assertEquals(2, view.getAdapter().getCount());
        // The indicator shows the page's 1-based position over the page count, and it updates on
        // setCurrentItem without any tap.
        assertEquals("1/2", indicator.getText().toString());
        view.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());
    }

    @Test
    public void webViewScreenTakesOverCategoryBrandLoginAndBackLinks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", server.baseUrl().substring("http://".length()) + "/page/promo.html");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) Phone.find(screen, "webview_forbanner");
        // an address without a scheme is opened over http
        assertEquals(server.baseUrl() + "/page/promo.html", shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // Each row holds a path, the expected list id and the expected list type. The category
        // link gives id 2 with type 1, and the brand link gives its last number, 12, with type 2.
        String[][] lists = {{"/category-list-2.html", "2", "1"}, {"/brand-1-12.html", "12", "2"}};
        for (String[] link : lists) {
            assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + link[0]));
            Intent goods = shadowOf(screen).getNextStartedActivity();
            assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
            assertEquals(link[1], goods.getStringExtra("id"));
            assertEquals(link[2], goods.getStringExtra("type"));
        }
        // Other pages on the server return false, so the web view loads them itself.
        assertTrue(!client.shouldOverrideUrlLoading(web, server.baseUrl() + "/page/other.html"));

        assertTrue(client.shouldOverrideUrlLoading(web, "appaction://login?from=" + server.baseUrl() + "/page/promo.html"));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 2.
        assertEquals(2, login.requestCode);

        // The client takes this server path too, and the screen is finishing right after.
        assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/bufagongzideshabigongsi"));
        assertTrue(screen.isFinishing());
    }
}
