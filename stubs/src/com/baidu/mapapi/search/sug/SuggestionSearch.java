/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: looks a keyword up in its city with the platform's Geocoder on a worker thread (from API 33 by its listener) and hands the places found to the listener on the main thread. */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Geocoding;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        if (destroyed || option == null || TextUtils.isEmpty(option.keyword)) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = Geocoding.geocoder();
                if (geocoder == null) {
                    deliver(new SuggestionResult());
                    return;
                }
                // Where the Baidu SDK returns keyword completions from its own service, this stub
                // geocodes the keyword with the city appended, so keyword cafe and city Beijing
                // give cafe Beijing, and takes up to 10 places. Every failure still delivers a
                // result, with no suggestions list.
                String query = TextUtils.isEmpty(option.city) ? option.keyword : option.keyword + " " + option.city;
                try {
                    if (Build.VERSION.SDK_INT >= 33) {
                        // from API 33 the platform answers a name look-up through a listener
                        geocoder.getFromLocationName(query, 10, new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> found) {
                                deliver(suggestions(option, found));
                            }

                            @Override
                            public void onError(String message) {
                                deliver(new SuggestionResult());
                            }
                        });
                    } else {
                        deliver(suggestions(option, geocoder.getFromLocationName(query, 10)));
                    }
                } catch (Exception e) {
                    deliver(new SuggestionResult()); // nothing found: the result has no suggestions
                }
            }
        }, "bd-suggestion").start();
        return true;
    }

    private static SuggestionResult suggestions(SuggestionSearchOption option, List<Address> found) {
        SuggestionResult result = new SuggestionResult();
        if (found != null) {
            result.suggestions = new ArrayList<>();
            for (Address address : found) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                // The key falls back to the first address line, then to the keyword itself.
                info.key = address.getFeatureName() != null ? address.getFeatureName()
                        : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : option.keyword;
                info.city = address.getLocality();
                info.district = address.getSubLocality();
                info.pt = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                result.suggestions.add(info);
            }
        }
        return result;
    }

    private void deliver(final SuggestionResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener current = listener;
                if (!destroyed && current != null) {
                    current.onGetSuggestionResult(result);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
