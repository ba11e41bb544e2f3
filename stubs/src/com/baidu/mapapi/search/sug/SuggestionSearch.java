/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves: looks a keyword up in its city with the platform's Geocoder on a worker thread and hands the places found to the listener on the main thread. */
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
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
                final SuggestionResult result = new SuggestionResult();
                Geocoder geocoder = Geocoding.geocoder();
                if (geocoder != null) {
                    String query = TextUtils.isEmpty(option.city) ? option.keyword : option.keyword + " " + option.city;
                    try {
                        List<Address> found = geocoder.getFromLocationName(query, 10);
                        if (found != null) {
                            result.suggestions = new ArrayList<>();
                            for (Address address : found) {
                                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                                info.key = address.getFeatureName() != null ? address.getFeatureName()
                                        : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : option.keyword;
                                info.city = address.getLocality();
                                info.district = address.getSubLocality();
                                info.pt = address.hasLatitude() && address.hasLongitude()
                                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
                                result.suggestions.add(info);
                            }
                        }
                    } catch (Exception e) {
                        // nothing found: the result has no suggestions
                    }
                }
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
        }, "bd-suggestion").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
