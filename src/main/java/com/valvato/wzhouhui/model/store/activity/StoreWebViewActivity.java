/*
 * Shows a store web page whose title bar changes with the "from" extra: a store address with a
 * picker, a location failure, an unsupported city, or a default city. initData reads the from,
 * route and "statu" extras, falling back to the main activity's RouteManager route when the intent
 * carries none. initTitleBar then sets up the bar from those fields. The failure, unsupported and
 * default cases also set url from the route link, and the first two may show a dialog chosen by
 * the status. onResume rewrites the centre text from the current store address in every case
 * except a location failure.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.manager.RouteManager;
import com.valvato.wzhouhui.model.store.bean.StoreRoute;
import com.valvato.wzhouhui.support.util.AppNavigator;
import com.valvato.wzhouhui.support.widget.ChoiceDialog;

public class StoreWebViewActivity extends StoreWebBaseActivity {

    private String fromPage = "";
    private StoreRoute route;
    private int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Overrides any showShareButton value set by the caller, and does it before the base
        // class's onCreate runs.
        getIntent().putExtra("showShareButton", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_web;
    }

    @Override
    public void initData() {
        super.initData();
        // When the extra is absent this is null; each comparison calls equalsIgnoreCase on a
        // literal, so null simply matches no branch.
        fromPage = getIntent().getStringExtra("from");
        route = (StoreRoute) getIntent().getSerializableExtra("route");
        // The key "statu" is used as written; the default 0 means neither status dialog is shown.
        status = getIntent().getIntExtra("statu", 0);
        // Without a route extra, the route comes from the main activity's RouteManager and stays
        // null if either is missing.
        if (route == null) {
            MainActivity activity = AppNavigator.getMainActivity();
            RouteManager manager = activity == null ? null : activity.getRouteManager();
            route = manager == null ? null : manager.getRoute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the failure case the "fail_location" text set by showLocationFailure is left as it
        // is.
        if ("store_coupon_fail".equalsIgnoreCase(fromPage)) {
            return;
        }
        // Refreshed on every resume except after a location failure, so an address chosen in
        // StoreManualActivity appears on return.
        String storeLocation = BaseApplication.getContext().getStoreInfo().getAddress();
        String text;
        // With no saved address a generic label is shown; otherwise send_to is joined to the
        // address, giving send_to + "X" for address "X".
        if (TextUtils.isEmpty(storeLocation)) {
            text = getString(R.string.store_address);
        } else {
            text = getString(R.string.send_to) + storeLocation;
        }
        customTitleBar.setTextCenter(text);
        customTitleBar.setTextCenterSize(14);
        customTitleBar.setTextCenterDrawables(R.drawable.store_order_address_icon, R.drawable.arrow_down_grey);
    }

    @Override
    public void initTitleBar(CustomTitleBar titleBar, String title) {
        super.initTitleBar(titleBar, title);
        titleBar.hideRightView();
        // At most one branch runs. Any other from value leaves the bar as the base class set it,
        // with the right view hidden.
        if ("store_coupon_detail".equalsIgnoreCase(fromPage)) {
            setupAddressBar();
        } else if ("store_coupon_fail".equalsIgnoreCase(fromPage)) {
            showLocationFailure();
        } else if ("store_coupon_not_support".equalsIgnoreCase(fromPage)) {
            showCityNotSupported();
        } else if ("store_coupon_default".equalsIgnoreCase(fromPage)) {
            showCityDefault();
        }
    }

    /**
     * Uses the same address text as onResume and adds a tap on the centre text that opens
     * StoreManualActivity to pick an address.
     */
    private void setupAddressBar() {
        String text;
        String storeLocation = BaseApplication.getContext().getStoreInfo().getAddress();
        if (TextUtils.isEmpty(storeLocation)) {
            text = getString(R.string.store_address);
        } else {
            text = getString(R.string.send_to) + storeLocation;
        }
        customTitleBar.setTextCenter(text);
        customTitleBar.setTextCenterSize(14);
        customTitleBar.setTextCenterDrawables(R.drawable.store_order_address_icon, R.drawable.arrow_down_grey);
        customTitleBar.hideRightText();
        customTitleBar.setOnClickCenterTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                startActivity(intent);
            }
        });
    }


    private void showLocationFailure() {
        // Needs a non-null route, either from the intent or from RouteManager, and replaces url
        // with its link URL.
        url = route.getLink().getUrl();
        customTitleBar.showRightText();
        customTitleBar.setTextRight(R.string.loc_join);
        customTitleBar.setTextCenterSize(14);
        customTitleBar.setTextCenterDrawables(R.drawable.store_order_address_icon, R.drawable.arrow_down_grey);
        customTitleBar.setTextCenter(R.string.fail_location);
        customTitleBar.setOnClickCenterTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                startActivity(intent);
            }
        });
        // The right-hand text loads the route's action URL into the current page instead of
        // opening a new screen.
        customTitleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(route.getLink().getActionUrl());
            }
        });
        // Status 1 offers a dialog whose settings button opens the system location settings.
        // Status 2 offers a three-way choice: switch address, open location settings, or a button
        // with no listener. Any other status shows no dialog.
        if (status == 1) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.store_null_tip1)
                    .setLeftButton(R.string.dialog_cancel, null)
                    .setRightButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .show();
        } else if (status == 2) {
            ChoiceDialog.show(this, R.string.store_null_tip2, R.string.switch_address, R.string.open_gps, R.string.continue_see,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //选择切换地址
                            Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                            startActivity(intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }, null);
        }
    }

    private void showCityNotSupported() {
        // Same url rule as the failure case; here the right-hand text opens the supported-city
        // list rather than loading a URL.
        url = route.getLink().getUrl();
        customTitleBar.showRightText();
        customTitleBar.setTextRight(R.string.city_supports);
        customTitleBar.setOnClickCenterTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                startActivity(intent);
            }
        });
        customTitleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualChoseActivity.class);
                intent.putExtra("from", "from_type_see_support");
                startActivity(intent);
            }
        });
        // Status 1 offers a jump to the supported-city list, and status 2 offers switching the
        // address; both pass null for the remaining listeners.
        if (status == 1) {
            ChoiceDialog.show(this, R.string.store_not_support_tip1, R.string.see_city_supports, 0, R.string.continue_see,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //去城市支持页
                            Intent intent = new Intent(StoreWebViewActivity.this, StoreManualChoseActivity.class);
                            intent.putExtra("from", "from_type_see_support");
                            startActivity(intent);
                        }
                    }, null, null);
        } else if (status == 2) {
            ChoiceDialog.show(this, R.string.store_not_support_tip2, R.string.switch_address, R.string.continue_location, 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //选择切换地址
                            Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                            startActivity(intent);
                        }
                    }, null, null);
        }
    }


    /**
     * The same bar and click targets as the unsupported-city case, but with no status dialog and
     * no address drawables.
     */
    private void showCityDefault() {
        url = route.getLink().getUrl();
        customTitleBar.showRightText();
        customTitleBar.setTextRight(R.string.city_supports);
        customTitleBar.setOnClickCenterTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualActivity.class);
                startActivity(intent);
            }
        });
        customTitleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreWebViewActivity.this, StoreManualChoseActivity.class);
                intent.putExtra("from", "from_type_see_support");
                startActivity(intent);
            }
        });
    }
}
