/*
 * Extra names and helpers on top of ActivityHolder's list of open screens. Most methods just
 * forward to the inherited finish methods. The rest search the list from its end for a screen of a
 * given class, or pass a refresh request to the main screen, the order list or HomeHelper.
 */
package com.valvato.wzhouhui.support.network;

import android.app.Activity;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.model.store.activity.StoreGoodsDetailActivity;
import com.valvato.wzhouhui.model.store.activity.StoreHomeActivity;
import com.valvato.wzhouhui.modelHome.HomeHelper;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

import java.util.ArrayList;

/**
 * The newer screens' names for the app's list of open screens ({@link ActivityHolder}, one list).
 */
public class ActivityTracker extends ActivityHolder {

    public static boolean isAppRunning() {
        // True when at least one screen is in the list.
        return activities != null && !activities.isEmpty();
    }

    public static boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    /** Finishes every screen but the main one. */
    public static void finishAllExceptMain() {
        if (activities != null) {
            // Iterates over a copy, because removing from the live list inside a for-each loop
            // would throw ConcurrentModificationException.
            for (Activity activity : new ArrayList<Activity>(activities)) {
                if (!(activity instanceof MainActivity)) {
                    // The screen is taken out of the list before it is told to finish.
                    activities.remove(activity);
                    activity.finish();
                }
            }
        }
    }

    public static void closeLoginPages() {
        finishAccountActivities();
    }

    public static void finishAfterSaleManager() {
        closeAfterSaleManager();
    }

    public static void finishOrderDetail() {
        closeOrderDetail();
    }

    public static void finishOrderList() {
        closeOrderList();
    }

    public static void finishOrderPages() {
        finishOrderActivities();
    }

    /** The screens opened from the "mine" tab: orders, after-sale, coupons, addresses. */
    public static void finishMineActivities() {
        finishOrderActivities();
        closeAfterSaleManager();
        finishMyCouponActivities();
        finishAddressActivities();
    }

    public static void finishMinePages() {
        finishMineActivities();
    }

    public static void finishGoodsActivities() {
        finishProductActivities();
    }

    public static void finishPayActivities() {
        finishConfirmOrderActivities();
        // The pay method and pay result screens close after the confirm-order pages.
        finishInstances(PayWayChooserActivity.class);
        finishInstances(PayResultActivity.class);
    }

    public static void finishPaymentActivities() {
        finishPayActivities();
    }

    public static void finishReleasePages() {
        finishZoneActivities();
    }

    public static Activity getServiceWebView() {
        return getServiceWebViewActivity();
    }

    public static StoreGoodsDetailActivity getStoreGoodsDetailActivity() {
        return lastOf(StoreGoodsDetailActivity.class);
    }

    public static StoreHomeActivity getStoreHomeActivity() {
        return lastOf(StoreHomeActivity.class);
    }

    /** After the expired sign-in is confirmed the cart and order pages close; the caller opens the login. */
    public static void onReLoginConfirm() {
        finishCartActivities();
        finishConfirmOrderActivities();
    }

    /** After the sign-in is declined only the main screen stays. */
    public static void onReLoginCancel() {
        finishAllExceptMain();
    }

    /** The open order list loads its orders again (after an order was reviewed or changed). */
    public static void refreshOrderList() {
        OrdersActivity orders = lastOf(OrdersActivity.class);
        if (orders != null) {
            orders.refreshPages();
        }
    }

    /** The mine tab loads the signed-in user again (its order counts). */
    public static void refreshMinePage() {
        MainActivity main = getMainActivity();
        // Refreshes only when the main screen is open and the mine fragment's view exists.
        if (main != null && main.getMineFragment() != null && main.getMineFragment().getView() != null) {
            main.getMineFragment().refreshLoginState();
        }
    }

    /** The cart tab loads the cart again. */
    public static void refreshCart() {
        HomeHelper.refreshCart();
    }

    /** The cart is counted again: the cart tab reloads it; the main screen's badge recounts when it shows. */
    public static void refreshCartCount() {
        // Does nothing when the main screen is not open.
        if (getMainActivity() != null) {
            HomeHelper.refreshCart();
        }
    }

    private static <T extends Activity> T lastOf(Class<T> type) {
        if (activities != null) {
            // Searches from the end of the list, so the most recently added matching screen is
            // returned.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (type.isInstance(activities.get(i))) {
                    return type.cast(activities.get(i));
                }
            }
        }
        return null;
    }
}
