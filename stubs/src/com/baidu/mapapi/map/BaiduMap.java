/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map's state: its status (changed at once or "animated", with the status listener told start, change and finish on the main thread) and the user's own location, which the map view shows as text (no map tiles can be drawn here). */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus.Builder().build();
    private OnMapStatusChangeListener statusListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.show(status, myLocationEnabled ? myLocationData : null);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        status = update.applyTo(status);
        view.show(status, myLocationEnabled ? myLocationData : null);
        final MapStatus to = status;
        final OnMapStatusChangeListener listener = statusListener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapStatusChangeStart(from);
                listener.onMapStatusChange(to);
                listener.onMapStatusChangeFinish(to);
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.show(status, enabled ? myLocationData : null);
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        // Baidu uses this to choose how the location marker looks and whether the map follows it;
        // this stub only stores it.
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.show(status, myLocationEnabled ? data : null);
    }
}
