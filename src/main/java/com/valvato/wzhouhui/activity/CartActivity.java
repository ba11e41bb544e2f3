/*
 * Shows the shopping cart by placing a CartParser fragment in the layout, with a title, and a back
 * area that finishes the activity. On creation it also reports a cart-view event to TalkingData.
 * As a MainActivityListener it lets callers ask the main screen to change tabs.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.fragment.CartParser;
import com.valvato.wzhouhui.logic.MainActivityListener;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.tendcloud.appcpa.ShoppingCart;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class CartActivity extends BaseFragmentActivity implements MainActivityListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartfragment);

        CartParser cartParser = new CartParser(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.cartFragment, cartParser);
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        ft.commitAllowingStateLoss();

        ((TextView) findViewById(R.id.center_title)).setText(R.string.cart);

        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sends the cart-view event with one item whose fields are all "0" or 0.
        ShoppingCart shoppingCart = ShoppingCart.createShoppingCart();
        shoppingCart.addItem("0", "0", "0", 0, 0);
        TalkingDataAppCpa.onViewShoppingCart(shoppingCart);
    }


    @Override
    public void switchToTab(int selectIndex, boolean isAnim) {
        // The main activity comes from ActivityHolder; the tab change is skipped when it is absent
        // or finishing.
        MainActivity mainActivity = ActivityHolder.getMainActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {

            mainActivity.selectTab(selectIndex, isAnim);

        }
    }
}
