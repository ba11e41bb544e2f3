/*
 * A single instance that is also the ResponseCallback for both of its requests; the request code
 * tells the two answers apart. refresh starts the region-tree load only when AddressCache has
 * none. It then either asks for the route at once, or first starts LocationManager with a one-shot
 * callback that stops location and asks for the route whatever the fix was. A tree answer is
 * cached and refreshes StoreInfo; any other answer is read as a route.
 */
package com.valvato.wzhouhui.model.store.helper;

import com.baidu.location.BDLocation;
import com.global.team.library.utils.http.ResponseCallback;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.model.store.bean.StoreRoute;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Refreshes where the store section leads: loads the region tree when the app has none ("address.tree"),
 * locates the phone first when asked, then asks the server ("store.route") for the route of the current
 * place and hands it to the main screen's RouteManager.
 */
public class StoreManager implements ResponseCallback {

    /**
     * Request codes that let onSuccess tell the route answer from the tree answer.
     */
    private static final int ROUTE_REQUEST = 0x51;
    private static final int TREE_REQUEST = 0x52;
    private static StoreManager instance;

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    /**
     * @param showLoading kept with the request as its extra
     * @param locate      locate the phone before asking for the route
     */
    public void refresh(final boolean showLoading, boolean locate) {
        if (!AddressCache.hasAddress()) {
            // The tree request runs alongside the route request, and nothing orders the two.
            ApiClient.request(TREE_REQUEST, "address.tree", new HashMap<String, Object>(), this);
        }
        if (locate) {
            LocationManager.getInstance().setCallback(new LocationManager.LocationCallback() {
                @Override
                public void onLocationResult(boolean success, BDLocation result) {
                    LocationManager.getInstance().stop();
                    requestRoute(showLoading);
                }
            });
            LocationManager.getInstance().start();
        } else {
            requestRoute(showLoading);
        }
    }

    private void requestRoute(boolean showLoading) {
        StoreInfo info = BaseApplication.getContext().getStoreInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("region_name", info.getRegionName());
        // A coordinate of exactly 0 is sent as an empty string. For example, a longitude of 0 goes
        // as "" and 120.1 goes as "120.1".
        params.put("lng", info.getLongitude() == 0 ? "" : String.valueOf(info.getLongitude()));
        params.put("lat", info.getLatitude() == 0 ? "" : String.valueOf(info.getLatitude()));
        params.put("location_failed", info.isLocationFailed() ? 1 : 0);
        ApiClient.request(ROUTE_REQUEST, showLoading, AppConfig.API_URL, "store.route", params, this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        if (requestCode == TREE_REQUEST) {
            AddressCache.store(response);
            BaseApplication.getContext().getStoreInfo().refresh();
            return;
        }
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            MainActivity main = ActivityTracker.getMainActivity();
            // When the answer has no data, or no main screen is tracked, the route is dropped.
            if (data != null && main != null) {
                main.getRouteManager().setRoute(StoreRoute.parse(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
