package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import com.dorrafen.www.paymentcenter.payment.activity.TradeInfoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Setup shared by the cart job and flow tests: the server stand-in, a signed-out start, and waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class CartTestBase {

    protected ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        AppConfig.cartProducts.clear();
        LoginManager.getInstance().setLoggedIn(false); // the manager outlives the tests before this one
    }

    @After
    public void stop() {
        LoginManager.getInstance().logout(RuntimeEnvironment.getApplication());
        AppConfig.cartProducts.clear(); // the guest cart outlives the test too
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    protected void login() {
        try {
            Session.signIn();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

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

    protected List<JsonObject> serverCartLines() {
        return server.state().findAll("cart", "user_id", "10001");
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static String text(Activity activity, String id) {
        return String.valueOf(((TextView) Phone.find(activity, id)).getText());
    }

    /** Whether a finger can reach the view: shown, enabled, with a size and inside the screen. */
    protected static boolean reachable(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View screen = view.getRootView();
        return view.isShown() && view.isEnabled() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight();
    }

    /** The view of the id under root that a finger can reach (a pager's pages share their ids), or null. */
    protected static View reachable(View root, int id) {
        if (root.getId() == id && reachable(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = reachable(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the view, which must be reachable; the main thread then runs what it started. */
    protected static void tap(View view) {
        assertTrue("a finger can't reach " + view, view != null && reachable(view));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from right to left across the row of the list. */
    protected static void swipeLeft(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.8f, to = list.getWidth() * 0.3f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (float x = from; x > to; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
