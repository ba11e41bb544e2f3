/*
 * Keeps one LocationClient per process, created on the first start and reused after that. The
 * client asks for the address and nearby POI, uses GPS, and reports every 1000 ms until stop is
 * called. Each fix is first written into the app's StoreInfo, and StoreInfo's isLocationFailed
 * then decides success. The callback is one-shot and must be set again before each start; the
 * listener stays set and hears every fix.
 */
package com.valvato.wzhouhui.model.store.helper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvato.wzhouhui.BaseApplication;

/**
 * Locates the phone for the store section: one location client for the app; each fix is kept in the
 * app's StoreInfo and handed to the callback and the listener set last, with whether it is a usable
 * position.
 */
public class LocationManager implements BDLocationListener {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LocationManager instance;

    private LocationClient client;
    private LocationCallback callback;
    private OnLocationListener listener;

    public interface LocationCallback {
        void onLocationResult(boolean success, BDLocation result);
    }

    public interface OnLocationListener {
        void onReceiveLocation(boolean success, BDLocation location);
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    /**
     * A later start reuses the existing client and its options. The listener is registered only
     * once, so fixes are never delivered twice.
     */
    public void start() {
        if (client == null) {
            client = new LocationClient(BaseApplication.getContext());
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setIsNeedLocationPoiList(true);
            option.setOpenGps(true);
            // With a span of 1000 ms the client keeps reporting rather than reporting once, so it
            // runs until stop is called.
            option.setScanSpan(1000);
            client.setLocOption(option);
            client.registerLocationListener(this);
        }
        client.start();
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        BaseApplication.getContext().getStoreInfo().setLocation(location);
        boolean success = !BaseApplication.getContext().getStoreInfo().isLocationFailed();
        if (callback != null) {
            // The callback is cleared before it runs. A callback that sets a new callback or calls
            // start again then gets a fresh slot, and the old callback cannot fire a second time.
            LocationCallback c = callback;
            callback = null;
            c.onLocationResult(success, location);
        }
        if (listener != null) {
            listener.onReceiveLocation(success, location);
        }
    }
}
