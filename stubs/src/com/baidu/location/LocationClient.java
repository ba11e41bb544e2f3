/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: takes the newest fix the platform's LocationManager knows (GPS when the option opens it, else the network), looks up its address and nearby places with the platform's Geocoder when asked, and hands it to the listeners on the main thread; with a scan span of 1000 ms or more it repeats until stopped. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BDLocation location = locateOnce();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!started) {
                                return;
                            }
                            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                                listener.onReceiveLocation(location);
                            }
                            if (option.scanSpan >= 1000) {
                                handler.postDelayed(locate, option.scanSpan);
                            }
                        }
                    });
                }
            }, "bd-location").start();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation locateOnce() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            List<String> providers = new ArrayList<>();
            if (option.openGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
            for (String provider : providers) {
                try {
                    // Baidu's client works out a fresh fix of its own; this stub only reads the
                    // newest fix the platform already has, so with none cached the listeners get
                    // an empty BDLocation of type 62.
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for, or no such, provider: try the next one
                }
            }
        }
        if (best == null) {
            return result;
        }
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        result.setRadius(best.getAccuracy());
        result.setDirection(best.hasBearing() ? best.getBearing() : -1);
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if ((option.needAddress || option.needPoiList) && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 10);
                if (addresses != null && !addresses.isEmpty()) {
                    Address first = addresses.get(0);
                    if (option.needAddress) {
                        result.setAddress(first.getLocality(), first.getSubLocality(),
                                first.getMaxAddressLineIndex() >= 0 ? first.getAddressLine(0) : null);
                    }
                    if (option.needPoiList) {
                        List<Poi> pois = new ArrayList<>();
                        for (int i = 0; i < addresses.size(); i++) {
                            String name = addresses.get(i).getFeatureName();
                            if (name != null) {
                                // Baidu ranks nearby places itself; here the rank only falls with
                                // the geocoder's order: 1, 0.5 and about 0.33 for the first three.
                                pois.add(new Poi(String.valueOf(i), name, 1.0 / (i + 1)));
                            }
                        }
                        result.setPoiList(pois);
                    }
                }
            } catch (Exception e) {
                // no address for this fix: the fix is still handed on
            }
        }
        return result;
    }
}
