/*
 * Both refresh methods go through findTab, which takes the main activity from ActivityStack and
 * scans its support FragmentManager for a fragment of the wanted class. If either the activity or
 * the fragment is missing, the call does nothing.
 */
package com.valvato.wzhouhui.modelHome;

import android.support.v4.app.Fragment;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;

/**
 * Refreshes the main screen's tabs when a screen it opened reports a change, e.g. a sign-in.
 */
public class HomeHelper {

    /** The home tab's pages load again for the signed-in user. */
    public static void refreshHome() {
        HomeTabFragment home = findTab(HomeTabFragment.class);
        if (home != null) {
            home.resumeTabs();
        }
    }

    /** The cart tab loads the cart again. */
    public static void refreshCart() {
        CartFragment cart = findTab(CartFragment.class);
        // A cart tab without a view, because it is not yet created or already destroyed, is
        // skipped; refreshHome has no such check.
        if (cart != null && cart.getView() != null) {
            cart.loadCart();
        }
    }

    /** The tab of that type the main screen has opened, or null. */
    private static <T> T findTab(Class<T> type) {
        MainActivity main = ActivityStack.getMainActivity();
        if (main == null) {
            return null;
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The first match wins; fragments nested in other fragments' child managers are not
            // scanned.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
