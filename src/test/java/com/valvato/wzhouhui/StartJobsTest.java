/*
 * Runs the app's start-up the way a user meets it: the splash built from the manifest's launcher
 * intent, its permission prompt answered, then whichever screen it starts next. The ShopServer
 * behind it has tables the tests edit between launches. Other tests build MainActivity directly
 * after Session.open or Session.signIn and check tab switching, the cart badge and the Weibo share
 * page. startUp keeps the splash in welcome, and toMain skips the guide or ad page to reach the
 * main screen. Server rows, shared preferences and CartCache's static list last for the whole
 * test, so the order of setup matters.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.model.home.activity.AdvierActivity;
import com.valvato.wzhouhui.model.home.activity.GuideViewpageActivity;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.modelCategory.fragment.CategoryFragment;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;
import com.valvato.wzhouhui.modelOthers.SearchActivity;
import com.valvato.wzhouhui.modelPersonal.fragment.MineFragment;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import shopserver.ShopServer;

/** The program's start: start-up, tabs, the cart badge, deep links, the Weibo share page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The last splash built by startUp, kept so a test can ask whether it started a second screen.
     */
    private Activity welcome;

    private Intent startUp(String link) throws Exception {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> splash =
                Robolectric.buildActivity(WelcomeActivity.class, Phone.launcher(link)).setup();
        welcome = splash.get();
        // A splash that asks for permissions waits for the answer. Pausing and resuming afterwards
        // replays the dialog closing, so the screen's onResume runs again with the grant.
        if (shadowOf(welcome).getLastRequestedPermission() != null) {
            Phone.allowPermissions(welcome);
            splash.pause().resume(); // the system's permission dialog closes
        }
        // Waits up to 15 s and returns null if the splash never moves on.
        return Phone.nextScreen(welcome, 15000);
    }

    /** The main screen reached from the splash's next screen (the guide or the ad page: "skip"). */
    private static Activity toMain(Intent next) throws Exception {
        Activity screen = Phone.launch(next);
        if (!(screen instanceof MainActivity)) {
            // The guide and the ad page both offer tv_skip. performClick skips Phone.tap's reach
            // check, and the screen it starts is taken from Robolectric's record.
            Phone.find(screen, "tv_skip").performClick();
            screen = Phone.launch(shadowOf(screen).getNextStartedActivity());
        }
        return screen;
    }

    @Test
    public void startUpShowsTheGuideOnFirstUseThenTheAdvertOrTheMainScreen() throws Exception {
        Intent first = startUp(null);
        assertNotNull("the splash moves on once the server settings are loaded", first);
        assertEquals(GuideViewpageActivity.class.getName(), first.getComponent().getClassName());
        // The intent just read was taken off the record, so any screen within 3 s would be a
        // second start after the grant.
        assertNull("one screen after allowing the permissions", Phone.nextScreen(welcome, 3000));

        Intent later = startUp(null);
        assertEquals(AdvierActivity.class.getName(), later.getComponent().getClassName());
        // the ad page shows the advert image the splash downloaded from the server
        assertTrue(new File(later.getStringExtra("img")).length() > 0);
        assertEquals(server.baseUrl() + "/page/spring", later.getStringExtra("advUrl"));

        // an advert that is only preloaded: the main screen follows
        server.state().find("ads", "position", "start").addProperty("type", 0);
        assertEquals(MainActivity.class.getName(), startUp(null).getComponent().getClassName());

        // no start-page advert at all: the main screen follows too
        server.state().table("ads").remove(server.state().find("ads", "position", "start"));
        // With the row removed, the splash must still move on rather than wait for an advert.
        Intent plain = startUp(null);
        assertNotNull("the splash moves on without an advert", plain);
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void homeSearchBoxOpensSearchAfterAColdStart() throws Exception {
        Activity main = toMain(startUp(null));
        final ViewPager pager = (ViewPager) Phone.find(main, "viewPager");
        // Waiting for the pager's adapter and first child makes sure the home content has loaded
        // before the tap.
        assertTrue(Phone.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000));
        // A condition that never holds makes this a plain pause of about 500 ms of wall time,
        // moving the looper clock by up to 2.5 s for the layout to settle; the false result is
        // ignored.
        Phone.waitUntil(() -> false, 500);
        // Phone.tap checks reach on the 320x640 dp screen set by the qualifiers, so the search box
        // must lie fully on screen.
        Phone.tap(Phone.find(main, "search_edit"));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinksOpenTheirScreenFromTheMainScreenOnce() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wuzhouhui", Context.MODE_PRIVATE);
        Intent next = startUp("wzhouhui://productDetail?productId=1001");
        // The splash stores the product id from the link in the wuzhouhui preferences and leaves
        // the coupon flag false; MainActivity reads them later.
        assertEquals("1001", prefs.getString("deeplink.goodsId", null));
        assertFalse(prefs.getBoolean("deeplink.couponList", false));
        // The link is acted on only once MainActivity starts, and it opens the product with the
        // stored id.
        Intent goods = shadowOf(toMain(next)).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1001", goods.getStringExtra("goodsId"));
        // A second MainActivity starts nothing, so the stored link was used up by the first.
        assertNull("opened once", shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());

        Session.signIn();
        next = startUp("wzhouhui://couponList");
        assertTrue(prefs.getBoolean("deeplink.couponList", false));
        assertEquals(MyCouponActivity.class.getName(), shadowOf(toMain(next)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowOneFragmentAtATime() throws Exception {
        Session.open();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is the selected tab on a fresh MainActivity.
        assertTrue(Phone.find(main, "home_tab").isSelected());
        assertTrue(shown(main) instanceof HomeTabFragment);

        Phone.find(main, "classfiy_tab").performClick();
        // Each switch may post fragment work, so the wait pumps the looper. Its result is ignored,
        // and the assertion after it reports any failure.
        Phone.waitUntil(() -> shown(main) instanceof CategoryFragment, 3000);
        assertTrue(shown(main) instanceof CategoryFragment);
        assertTrue(Phone.find(main, "classfiy_tab").isSelected());
        assertFalse(Phone.find(main, "home_tab").isSelected());

        Phone.find(main, "cart_tab").performClick();
        Phone.waitUntil(() -> shown(main) instanceof CartFragment, 3000);
        assertTrue(shown(main) instanceof CartFragment);

        Phone.find(main, "layout_zone").performClick();
        Phone.waitUntil(() -> shown(main) instanceof ZoneFragment, 3000);
        assertTrue(shown(main) instanceof ZoneFragment);
        // The zone tab swaps its own button, made INVISIBLE rather than GONE, for iv_zonephoto;
        // leaving for another tab swaps them back.
        assertEquals(View.VISIBLE, Phone.find(main, "iv_zonephoto").getVisibility());
        assertEquals(View.INVISIBLE, Phone.find(main, "layout_zone").getVisibility());

        Phone.find(main, "wzh_tab").performClick();
        Phone.waitUntil(() -> shown(main) instanceof MineFragment, 3000);
        assertTrue(shown(main) instanceof MineFragment);
        assertEquals("V4.4.1", ((android.widget.TextView) Phone.find(main, "tv_version")).getText().toString());
        assertEquals(View.VISIBLE, Phone.find(main, "layout_zone").getVisibility());
        assertEquals(View.GONE, Phone.find(main, "iv_zonephoto").getVisibility());
    }

    /** The one fragment in the container that is not hidden. */
    private static Fragment shown(MainActivity main) {
        // Fragments that are added and not hidden are counted. A second one fails the assertion,
        // and none gives null, which then fails the instanceof checks.
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertTrue("one tab at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void cartBadgeCountsLocalLinesForAGuestAndTheServerCartForAUser() throws Exception {
        Session.open();
        // CartCache.localGoods is static, so it is emptied before and after the guest part to keep
        // lines from elsewhere out of the count.
        CartCache.localGoods.clear();
        CartCache.localGoods.add(product(2));
        CartCache.localGoods.add(product(3));
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge sums goods_number across lines, 2 + 3 = 5, rather than counting the two lines.
        assertEquals("5", badge(guest).getText().toString());
        guest.updateCartBadge(false, 9);
        // A 200 ms pause lets the badge change run before its visibility is read.
        Phone.waitUntil(() -> false, 200);
        assertEquals(View.GONE, badge(guest).getVisibility());
        CartCache.localGoods.clear();

        Session.signIn();
        // Rows are added after sign-in but before MainActivity is built, so its cart fetch sees
        // them: 2 + 1 gives "3".
        serverCartLine("1001", 2);
        serverCartLine("1002", 1);
        MainActivity user = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server's cart arrives later, so the badge text is polled for up to 8 s.
        assertTrue("the badge shows the server's cart", Phone.waitUntil(() -> "3".equals(badge(user).getText().toString()), 8000));
    }

    private void serverCartLine(String goodsId, int number) {
        com.google.gson.JsonObject line = new com.google.gson.JsonObject();
        // newId gives a fresh rec_id, and user_id 10001 ties the line to the seeded user that
        // signIn logs in.
        line.addProperty("rec_id", server.state().newId());
        line.addProperty("user_id", "10001");
        line.addProperty("goods_id", goodsId);
        line.addProperty("goods_number", number);
        server.state().table("cart").add(line);
    }

    private static CartProduct product(int number) {
        CartProduct p = new CartProduct();
        p.setGoods_number(number);
        return p;
    }

    private static android.widget.TextView badge(MainActivity main) {
        // The badge is a BadgeView set beside cart_content in the same parent, so that parent's
        // children are scanned for it.
        View content = Phone.find(main, "cart_content");
        android.view.ViewGroup parent = (android.view.ViewGroup) content.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.solnedex.jauker.widget.BadgeView) {
                return (android.widget.TextView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("no badge on the cart tab");
    }


    @Test
    public void weiboSharePageSendsTheShareWithTheSavedToken() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // a Weibo app that takes share requests
        android.content.pm.PackageInfo weibo = new android.content.pm.PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.versionCode = 10351;
        // Registering a package, an activity and a filter for the Weibo SDK action lets the share
        // request resolve to an installed Weibo app.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        android.content.ComponentName composer = new android.content.ComponentName("com.sina.weibo", "com.sina.weibo.Composer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
        android.content.IntentFilter filter = new android.content.IntentFilter("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, filter);
        // A token that expires 3600000 ms, one hour, from now is stored in rc_sina_wblog, so the
        // page can send the share right away.
        app.getSharedPreferences("rc_sina_wblog", Context.MODE_PRIVATE).edit()
                .putString("token", "token-1").putLong("expiresTime", System.currentTimeMillis() + 3600000L).commit();

        Intent share = new Intent(app, RequestMessageActivity.class).putExtra("share", true)
                .putExtra("text", "Spring sale").putExtra("url", server.baseUrl() + "/page/spring");
        RequestMessageActivity page = Robolectric.buildActivity(RequestMessageActivity.class, share).setup().get();

        // The share intent is started during setup, so it is already on Robolectric's record
        // without any waiting.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertNotNull("the share goes to the Weibo app", sent);
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("Spring sale", sent.getStringExtra("_weibo_message_text"));
        assertEquals(server.baseUrl() + "/page/spring", sent.getStringExtra("_weibo_message_media_url"));
        // The page finishes itself once the share is handed off.
        assertTrue(page.isFinishing());
    }
}
