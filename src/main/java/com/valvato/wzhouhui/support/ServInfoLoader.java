/*
 * Sends one "server.info" request and parses the answer into a BeanServInfo. Parsed settings are
 * stored in the application whether or not the asking screen still wants them. The listener hears
 * onLoadStart when the request goes out, then success or failure only while isActive is true. The
 * loading flag blocks overlapping requests until RequestHelper calls onComplete.
 */
package com.valvato.wzhouhui.support;

import android.content.Context;

import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.model.home.bean.BeanServInfo;
import com.valvato.wzhouhui.model.home.bean.ServInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the server's start-up settings ("server.info") and keeps them in the application, where the
 * listener reads them once told of success.
 */
public class ServInfoLoader implements RequestHelper.ResponseListener {

    /**
     * onLoadStart is called synchronously from load; the other callbacks come from the request's
     * answer.
     */
    public interface LoadListener {
        void onLoadStart();

        /** Whether the listener still takes the result. */
        boolean isActive();

        void onLoadSuccess(String result);

        void onLoadFailed();
    }

    private final LoadListener listener;
    /** Set while a request is under way, so a second load() does not start another one. */
    private boolean loading;

    /** @param context the screen that asks */
    public ServInfoLoader(Context context, LoadListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (loading) {
            return;
        }
        // The flag is cleared only in onComplete, so another load can start only after that has
        // been called.
        loading = true;
        listener.onLoadStart();
        // Sent as request code 1 with no parameters.
        RequestHelper.requestWithParams(1, "server.info", new HashMap<String, Object>(), this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        BeanServInfo servInfo = parse(response);
        if (servInfo != null) {
            // The settings are stored even if the listener is no longer active, so a later screen
            // can still read them.
            BaseApplication.getContext().setBeanServInfo(servInfo);
        }
        if (listener.isActive()) {
            if (servInfo != null) {
                // The listener receives the raw answer text, not the parsed settings.
                listener.onLoadSuccess(response);
            } else {
                listener.onLoadFailed();
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object extra, String response) {
        if (listener.isActive()) {
            listener.onLoadFailed();
        }
    }

    @Override
    public void onComplete(int requestCode, Object extra) {
        loading = false;
    }

    /** The settings in the answer, or null when the server did not give them. */
    static BeanServInfo parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // A missing code counts as −1, which is a failure. {"code":0,"data":{}} gives empty
            // settings, not null.
            if (json.optInt("code", -1) != 0 || data == null) {
                return null;
            }
            BeanServInfo servInfo = new BeanServInfo();
            // Null, not an empty string, when addressVersion is absent.
            servInfo.setAddressVersion(data.optString("addressVersion", null));
            JSONObject advert = data.optJSONObject("advert");
            if (advert != null) {
                // A missing advert field becomes an empty string.
                servInfo.setAdvert(new ServInfo.ServInfoAdvert(advert.optString("imageUrl"),
                        advert.optString("clickUrl"), advert.optString("title")));
            }
            JSONArray items = data.optJSONArray("advertItems");
            if (items != null) {
                ArrayList<ServInfo.AdvertItem> list = new ArrayList<ServInfo.AdvertItem>();
                for (int i = 0; i < items.length(); i++) {
                    // Entries that are not JSON objects are skipped.
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        list.add(new ServInfo.AdvertItem(item.optInt("type"), item.optString("image"),
                                item.optString("url"), item.optString("title")));
                    }
                }
                servInfo.setAdvertItems(list);
            }
            JSONObject upload = data.optJSONObject("imgUploadConfig");
            if (upload != null) {
                JSONObject imgType = upload.optJSONObject("imgType");
                // The processing address is processDomain, a slash, then processRoute; if both are
                // missing it is just "/". With no imgType the second value is null.
                servInfo.setShopInfo(new BeanServInfo.BeanServShopInfo(upload.optString("processDomain") + "/"
                        + upload.optString("processRoute"), imgType == null ? null : imgType.optString("user_after_sale", null)));
            }
            return servInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
