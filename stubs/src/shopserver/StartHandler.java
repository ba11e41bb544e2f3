package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * App start-up: server.info (server config, start-page adverts, the version check's "update") and
 * goods.ad (the adverts of a position).
 */
public class StartHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("server.info", this::serverInfo);
        r.on("goods.ad", this::ads);
    }

    private Reply serverInfo(Request req) {
        ShopState state = req.state();
        JsonObject server = state.object("server");
        JsonObject data = new JsonObject();
        data.addProperty("msgRequestRate", Json.integer(server, "msgRequestRate", 10));
        data.addProperty("cartTime", Json.integer(server, "cartTime", 0));
        data.addProperty("addressVer", Json.str(server, "addressVer"));
        data.addProperty("addressVersion", Json.str(server, "addressVer"));
        data.addProperty("androidHotFix", 0);
        // the old splash needs both and swaps old for new in its addresses: both are this server, so nothing changes
        JsonObject apiDomain = new JsonObject();
        apiDomain.addProperty("old", state.baseUrl());
        apiDomain.addProperty("new", state.baseUrl());
        data.add("apiDomain", apiDomain);
        if (server.has("imgUploadConfig")) {
            data.add("imgUploadConfig", server.get("imgUploadConfig"));
        }
        data.add("update", update(req, server));

        JsonArray startPage = new JsonArray();
        JsonArray advertItems = new JsonArray();
        JsonObject advert = null;
        for (JsonObject ad : state.findAll("ads", "position", "start")) {
            JsonObject page = new JsonObject();
            page.addProperty("is_display", 1);
            page.addProperty("android_img", Json.str(ad, "image"));
            page.addProperty("url", Json.str(ad, "url"));
            page.addProperty("url_title", Json.str(ad, "title"));
            startPage.add(page);

            JsonObject item = new JsonObject();
            item.addProperty("type", Json.integer(ad, "type", 0));
            item.addProperty("image", Json.str(ad, "image"));
            item.addProperty("url", Json.str(ad, "url"));
            item.addProperty("title", Json.str(ad, "title"));
            advertItems.add(item);

            if (advert == null) {
                advert = new JsonObject();
                advert.addProperty("imageUrl", Json.str(ad, "image"));
                advert.addProperty("clickUrl", Json.str(ad, "url"));
                advert.addProperty("title", Json.str(ad, "title"));
            }
        }
        data.add("startPage", startPage);
        data.add("advertItems", advertItems);
        if (advert != null) {
            data.add("advert", advert);
        }
        return Reply.ok(data);
    }

    /**
     * The version check: a newer version is offered (upgrade 1, download address on this server)
     * when the request's version ("ver", "version" or "app_version") is older than the data file's
     * latest, or when the request names none.
     */
    private JsonObject update(Request req, JsonObject server) {
        JsonObject latest = server.getAsJsonObject("latestVersion");
        JsonObject update = new JsonObject();
        if (latest == null) {
            update.addProperty("upgrade", 0);
            return update;
        }
        String current = req.str("ver", "version", "app_version", "versionName");
        boolean newer = current.isEmpty() || compareVersions(Json.str(latest, "verName"), current) > 0;
        update.addProperty("obj_update", Json.str(latest, "verName"));
        update.addProperty("verName", Json.str(latest, "verName"));
        update.addProperty("updateMsg", Json.str(latest, "updateMsg"));
        update.addProperty("appUrl", req.state().baseUrl() + Json.str(latest, "apk"));
        update.addProperty("isForce", newer ? Json.integer(latest, "isForce", 0) : 0);
        update.addProperty("upgrade", newer ? 1 : 0);
        return update;
    }

    /** Compares dotted version names number by number ("4.10.0" > "4.9.2"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private Reply ads(Request req) {
        String position = req.str("position", "type");
        JsonArray list = new JsonArray();
        for (JsonObject ad : req.state().table("ads")) {
            if (position.isEmpty() || position.equals(Json.str(ad, "position"))) {
                list.add(ad);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }
}
