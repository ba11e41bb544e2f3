/*
 * Each cart test gets a fresh ShopServer on a free port, and the app's API base is pointed at it
 * through the wzh.api.base system property. The shared login state and the guest cart are reset
 * before and after every test. Subclasses seed the server's tables for user 10001 with login,
 * serverCart or confirmingTwoGoods, open screens with open, and drive them with swipeLeft and
 * waitFor. Those two helpers pump the main looper until the posted or asynchronous work a test
 * expects has run.
 */
package com.valvato.wzhouhui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Setup shared by the cart job and flow tests: the server stand-in, a signed-out start, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class CartTestBase {

    /**
     * Replaced in every start, so rows seeded by one test never reach the next.
     */
    protected ShopServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, so the address is read back through baseUrl
        // instead of being fixed.
        server = ShopServer.start(0);
        // Set before any screen opens, so every request the test causes goes to this test's
        // server.
        System.setProperty("wzh.api.base", server.baseUrl());
        // cartProducts is static, so without this clear, goods from an earlier test would still be
        // in the guest cart.
        AppConfig.cartProducts.clear();
        LoginManager.getInstance().setLoggedIn(false); // the manager outlives the tests before this one
    }

    @After
    public void stop() {
        // Logs out through the application context, so a test that called login leaves the next
        // one signed out.
        LoginManager.getInstance().logout(RuntimeEnvironment.getApplication());
        AppConfig.cartProducts.clear(); // the guest cart outlives the test too
        // The property is cleared only after the server is down, so nothing in between reaches a
        // stale address.
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * An interrupt during sign-in becomes an AssertionError, so tests need not declare
     * InterruptedException.
     */
    protected void login() {
        try {
            Session.signIn();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds one cart row for user 10001, the same user id that serverCartLines filters on and that
     * the seeded address uses. rec_id comes from the server's own counter, so the two calls in
     * confirmingTwoGoods give two distinct rows.
     */
    protected void serverCart(String goodsId, int nums) {
        JsonObject line = new JsonObject();
        line.addProperty("rec_id", server.state().newId());
        line.addProperty("user_id", "10001");
        line.addProperty("goods_id", goodsId);
        line.addProperty("goods_number", nums);
        line.addProperty("is_checked", 1);
        line.addProperty("buy_now", 0);
        server.state().table("cart").add(line);
    }

    /** Signed in with a default address and goods 1001 x1 and 2001 x2 in the server's cart, the order confirmation opened. */
    protected ConfirmOrderActivity confirmingTwoGoods() {
        login();
        // The JSON uses unquoted keys and single quotes, which Gson's parseString accepts because
        // it parses leniently; is_default_address '1' makes this the user's default address.
        server.state().table("addresses").add(JsonParser.parseString("{address_id:'301',user_id:'10001',username:'张小洲',"
                + "tel:'13800138000',province:'浙江',city:'杭州',district:'滨江',addressline:'江南大道 1 号',is_default_address:'1'}").getAsJsonObject());
        serverCart("1001", 1);
        serverCart("2001", 2);
        // Opens only after the address and both cart lines exist, so the screen's first load
        // already finds them.
        return open(ConfirmOrderActivity.class, new Intent());
    }

    /**
     * Only rows whose user_id is 10001 count, so lines added under another user are left out.
     */
    protected List<JsonObject> serverCartLines() {
        return server.state().findAll("cart", "user_id", "10001");
    }

    /**
     * setClass replaces any component already in the intent, so callers may pass a bare Intent.
     * setup takes the activity through create, start and resume before get returns it.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static String text(Activity activity, String id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return String.valueOf(((TextView) Phone.find(activity, id)).getText());
    }

    /** The view of the id under root that a finger can reach (a pager's pages share their ids), or null. */
    protected static View reachable(View root, int id) {
        // A view matches only when both its id fits and Phone.reachable accepts it. Otherwise the
        // search goes on, so a hidden page with the same id is skipped in favour of a later one.
        if (root.getId() == id && Phone.reachable(root)) {
            return root;
        }
        // Depth-first in child order. The instanceof test in the loop condition ends the loop at
        // once for a view that has no children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = reachable(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drawn from right to left across the row of the list. */
    protected static void swipeLeft(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        // Aims at the row's vertical middle and moves from 80% to 30% of the list's width: on a
        // 1000 px wide list, from x 800 to x 300.
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.8f, to = list.getWidth() * 0.3f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // Steps of 10 px give the list a gradual drag. From 800 to 300 that is 50 moves, at 800,
        // 790 and so on down to 310, before the up event at 300.
        for (float x = from; x > to; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the work the gesture posted to the main looper before the caller looks at the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10 s. The looper time advanced below does not count toward it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the paused main looper 100 ms forward, so delayed main-thread tasks
            // run. It then sleeps 10 ms of real time so background threads can progress before the
            // next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
