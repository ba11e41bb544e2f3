package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The shop's web pages that the app's web view screens open: /page/promo.html, each page address that the data
 * file names (adverts, banners, the home tab's 活动 tab, promotions; titled by the object naming it) and the
 * store section's pages ({@link StoreHandler#PAGES}). Each is a promotion page that lists the goods on sale, each
 * a product link the app takes over, and the calls a page makes into the app (callApp:// and appaction:// links;
 * 加入购物车 carries the goods' id, number, title, price and picture, URL-encoded: callApp://addShopCart with goodsNums
 * on a page a home tab names, which the tab's web view hands to WebViewJsBridge, else appaction://addToCart with qty,
 * which WebViewActivity reads).
 * The pages the app's code names ({@link #PLAIN}) are plain pages with their title; the about page shows the
 * version it was asked with (ver); /points/{userId} shows that person's points. An unknown page is null (the server answers 404).
 */
public class WebPages {

    /** The pages the app's code names (AppConfig, ApiConfig, ApiUrls) and their titles. */
    static final Map<String, String> PLAIN = Map.of("/about.html", "关于我们", "/agreement.html", "服务协议",
            "/coupon/tip.html", "优惠券说明", "/chat/index.html", "在线客服", "/invite.html", "邀请有礼", "/points.html", "我的积分");

    /** The points page of the person whose id follows (ApiConstants.POINTS_URL): that person's points. */
    static final String POINTS = "/points/";

    static byte[] html(String path, String query, ShopState state) {
        if (PLAIN.containsKey(path)) {
            String ver = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("ver=")) {
                    ver = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            return plain(PLAIN.get(path), ver.isEmpty() ? "" : "版本 " + ver);
        }
        if (path.startsWith(POINTS)) {
            String uid = path.substring(POINTS.length());
            JsonObject person = state.find("users", "userId", uid);
            person = person != null ? person : state.find("posts", "uid", uid); // a poster known only from the posts
            if (person == null) {
                return null;
            }
            String name = Json.str(person, "nickName").isEmpty() ? Json.str(person, "nickname") : Json.str(person, "nickName");
            String points = Json.str(person, "total_points").isEmpty() ? "0" : Json.str(person, "total_points");
            return plain("我的积分", name + " 积分 " + points);
        }
        String title = path.equals("/page/promo.html") ? "活动" : StoreHandler.PAGES.get(path);
        if (title == null) {
            title = titleOf(state.data(), state.baseUrl() + path);
        }
        if (title == null) {
            return null;
        }
        boolean bridge = titleOf(Json.array(state.object("home"), "tabs"), state.baseUrl() + path) != null;
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title.isEmpty() ? "活动" : title).append("</title></head><body>");
        for (JsonObject g : state.table("goods")) {
            if (!"0".equals(Json.str(g, "is_on_sale"))) {
                String id = Json.str(g, "goods_id");
                b.append("<p><a href=\"").append(state.baseUrl()).append("/product").append(id).append(".html\">")
                        .append(Json.str(g, "goods_title")).append(" ¥").append(Json.str(g, "shop_price")).append("</a>")
                        .append(bridge ? " <a href=\"callApp://addShopCart?goodsId=" + id + "&goodsNums=1"
                                : " <a href=\"appaction://addToCart?goodsId=" + id + "&qty=1").append("&goodsTitle=")
                        .append(enc(Json.str(g, "goods_title"))).append("&goodsPrice=").append(enc(Json.str(g, "shop_price")))
                        .append("&goodsImg=").append(enc(Json.str(g, "goods_thumb"))).append("\">加入购物车</a></p>");
            }
        }
        JsonObject coupon = null;
        for (JsonObject c : state.table("coupons")) {
            if (coupon == null && Json.integer(c, "center", 0) == 1) {
                coupon = c;
            }
        }
        if (coupon != null) {
            b.append("<p><a href=\"callApp://getCoupon?code=").append(Json.str(coupon, "code")).append("\">领取优惠券</a></p>");
        }
        b.append("<p><a href=\"appaction://login?from=").append(state.baseUrl()).append(path).append("\">登录</a></p>");
        b.append("</body></html>");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A plain page: its title as its heading, then the line given (if any). */
    private static byte[] plain(String title, String line) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + (line.isEmpty() ? "" : "<p>" + line.replace("&", "&amp;").replace("<", "&lt;") + "</p>")
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The title of the object in the data that names the address (its title, item_title, tab_title or name;
     * "" when it has none); null when nothing names it.
     */
    private static String titleOf(JsonElement e, String address) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                String title = titleOf(item, address);
                if (title != null) {
                    return title;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                if (field.getValue().isJsonPrimitive() && address.equals(field.getValue().getAsString())) {
                    for (String key : new String[]{"title", "item_title", "tab_title", "name"}) {
                        if (!Json.str(o, key).isEmpty()) {
                            return Json.str(o, key);
                        }
                    }
                    return "";
                }
                String title = titleOf(field.getValue(), address);
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }
}
