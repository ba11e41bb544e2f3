/*
 * Turns the "data" object of the route answer into a StoreRoute, and parse is the only place its
 * fields are set. Both Link objects exist from construction, so getLink and getCoupon never return
 * null, even when the answer lacks them; their url and actionUrl then stay null.
 */
package com.valvato.wzhouhui.model.store.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Where the store section leads for the current place (the "data" of "store.route"): the page type, the
 * link the web page opens (its address and the address of its action) and the coupon page.
 */
public class StoreRoute implements Serializable {
    private String type;
    private Link link = new Link();
    private Link coupon = new Link();

    public static StoreRoute parse(JSONObject data) {
        StoreRoute route = new StoreRoute();
        // optString gives "" when "type" is absent, never null.
        route.type = data.optString("type");
        // optJSONObject gives null for a missing or non-object "link", which leaves both of the
        // link's fields null; a "link" object without "url" gives "" instead, so null and "" tell
        // these two cases apart.
        JSONObject link = data.optJSONObject("link");
        if (link != null) {
            route.link.url = link.optString("url");
            route.link.actionUrl = link.optString("action_url");
        }
        JSONObject coupon = data.optJSONObject("coupon");
        if (coupon != null) {
            route.coupon.url = coupon.optString("url");
            route.coupon.actionUrl = coupon.optString("action_url");
        }
        return route;
    }

    public String getType() {
        return type;
    }

    public Link getLink() {
        return link;
    }

    public Link getCoupon() {
        return coupon;
    }

    public static class Link implements Serializable {
        private String url;
        private String actionUrl;

        public String getUrl() {
            return url;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
