package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons: the member's coupons by state, exchanging a code, a coupon's detail (its QR code is drawn by the
 * app), the coupon centre and claiming from it, and the goods a coupon applies to.
 * Table "coupons" (seeded): id, code, name, type_money, min_amount, code_desc, start_time, exp_time, goods_id,
 * cat_id; store 1 = a store coupon (shop_name), center 1 = offered in the coupon centre. A user's coupons are
 * id lists on the user row: "coupons" (online, unused; the cart's checkout reads and spends these),
 * "used_coupons", "store_coupons". A held coupon whose exp_time has passed counts as expired.
 */
public class CouponsHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("coupon.list", this::list);
        r.on("coupon.conversion", this::conversion);
        r.on("coupon.detail", this::detail);
        r.on("coupon.center", this::center);
        r.on("coupon.getcoupon", this::receive);
        r.on("coupon.goods", this::goods);
    }

    /** coupon.list {type 1 unused / 2 used / 3 expired, online "3" = store coupons, pageNo, page_size}: data = the page's coupons. */
    private Reply list(Request req) {
        JsonObject user = req.requireUser();
        int type = req.integer("type", 1);
        boolean store = "3".equals(req.str("online"));
        List<JsonObject> found = new ArrayList<>();
        if (type == 2) {
            found.addAll(coupons(req.state(), user, store ? "store_used_coupons" : "used_coupons"));
        } else {
            for (JsonObject c : coupons(req.state(), user, store ? "store_coupons" : "coupons")) {
                if (expired(c) == (type == 3)) {
                    found.add(c);
                }
            }
        }
        int size = Math.max(1, req.integer("page_size", 10));
        int page = Math.max(1, req.integer("pageNo", req.integer("page", 1)));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            data.add(couponJson(found.get(i), type, user));
        }
        return Reply.ok(data);
    }

    /** coupon.conversion {pcode}: the coupon with that code joins the user's unused coupons. */
    private Reply conversion(Request req) {
        JsonObject user = req.requireUser();
        String pcode = req.required("请输入优惠券兑换码", "pcode");
        JsonObject coupon = null;
        for (JsonObject c : req.state().table("coupons")) {
            if (pcode.equalsIgnoreCase(Json.str(c, "code"))) {
                coupon = c;
            }
        }
        if (coupon == null) {
            return Reply.error(Reply.NOT_FOUND, "兑换码不存在");
        }
        if (expired(coupon)) {
            return Reply.error(Reply.BAD_INPUT, "该优惠券已过期");
        }
        if (holds(user, Json.str(coupon, "id"))) {
            return Reply.error(Reply.BAD_INPUT, "您已经兑换过该优惠券");
        }
        give(user, coupon);
        return Reply.ok(new JsonObject(), "兑换成功");
    }

    /** coupon.detail {codeId}: one of the user's coupons, with its state as type. */
    private Reply detail(Request req) {
        JsonObject user = req.requireUser();
        String id = req.required("缺少优惠券", "codeId", "id");
        JsonObject coupon = req.state().find("coupons", "id", id);
        if (coupon == null || !holds(user, id)) {
            return Reply.error(Reply.NOT_FOUND, "优惠券不存在");
        }
        int type = contains(user, "used_coupons", id) || contains(user, "store_used_coupons", id) ? 2 : expired(coupon) ? 3 : 1;
        return Reply.ok(couponJson(coupon, type, user));
    }

    /** coupon.center {page_size}: data.coupon_list = the centre's coupons, receive "1" for those the user has. */
    private Reply center(Request req) {
        JsonObject user = req.user();
        JsonArray list = new JsonArray();
        for (JsonObject c : req.state().table("coupons")) {
            if (Json.integer(c, "center", 0) == 1 && !expired(c) && list.size() < req.integer("page_size", 20)) {
                JsonObject o = couponJson(c, 1, user);
                o.addProperty("receive", user != null && holds(user, Json.str(c, "id")) ? "1" : "0");
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("coupon_list", list);
        return Reply.ok(data);
    }

    /** coupon.getcoupon {code|pcode}: claims a coupon of the centre. */
    private Reply receive(Request req) {
        JsonObject user = req.requireUser();
        String code = req.required("缺少优惠券", "code", "pcode");
        JsonObject coupon = null;
        for (JsonObject c : req.state().table("coupons")) {
            if (Json.integer(c, "center", 0) == 1 && code.equalsIgnoreCase(Json.str(c, "code"))) {
                coupon = c;
            }
        }
        if (coupon == null || expired(coupon)) {
            return Reply.error(Reply.NOT_FOUND, "优惠券不存在或已领完");
        }
        if (holds(user, Json.str(coupon, "id"))) {
            return Reply.error(Reply.BAD_INPUT, "您已经领取过");
        }
        give(user, coupon);
        return Reply.ok(new JsonObject(), "领取成功");
    }

    /**
     * coupon.goods {couponId, keyword, cat_id, pageNo, page_size}: the goods on sale the coupon applies to, as
     * "products" (the coupon goods screen) and "list" (the goods list's coupon mode).
     */
    private Reply goods(Request req) {
        JsonObject coupon = req.state().find("coupons", "id", req.required("缺少优惠券", "couponId"));
        if (coupon == null) {
            return Reply.error(Reply.NOT_FOUND, "优惠券不存在");
        }
        String keyword = req.str("keyword");
        String cat = req.str("cat_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : req.state().table("goods")) {
            if (appliesTo(coupon, g) && (cat.isEmpty() || cat.equals(Json.str(g, "cat_id")))
                    && (keyword.isEmpty() || Json.str(g, "goods_title").contains(keyword))
                    && !"0".equals(Json.str(g, "is_on_sale"))) {
                found.add(g);
            }
        }
        int size = Math.max(1, req.integer("page_size", 10));
        int page = Math.max(1, req.integer("pageNo", 1));
        JsonArray products = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject g = found.get(i);
            JsonObject p = GoodsHandler.listItem(req.state(), g);
            p.addProperty("goods_img", Json.str(g, "original_img"));
            p.addProperty("goods_num", String.valueOf(Json.integer(g, "goods_number", 0)));
            products.add(p);
        }
        JsonObject data = new JsonObject();
        data.addProperty("result_count", found.size());
        data.addProperty("pageNo", page);
        data.addProperty("page_size", String.valueOf(size));
        data.addProperty("pageCount", (found.size() + size - 1) / size);
        data.add("products", products);
        data.add("list", products);
        return Reply.ok(data);
    }

    static boolean appliesTo(JsonObject coupon, JsonObject goods) {
        String only = Json.str(coupon, "goods_id");
        String cat = Json.str(coupon, "cat_id");
        return (only.isEmpty() || only.equals(Json.str(goods, "goods_id")))
                && (cat.isEmpty() || cat.equals(Json.str(goods, "cat_id")));
    }

    private static boolean expired(JsonObject coupon) {
        String end = Json.str(coupon, "exp_time");
        return !end.isEmpty() && LocalDate.parse(end).isBefore(LocalDate.now());
    }

    private static boolean contains(JsonObject user, String list, String id) {
        for (JsonElement e : Json.array(user, list)) {
            if (id.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(JsonObject user, String id) {
        return contains(user, "coupons", id) || contains(user, "used_coupons", id)
                || contains(user, "store_coupons", id) || contains(user, "store_used_coupons", id);
    }

    /** Adds the coupon to the user's unused coupons: the store list for a store coupon. */
    private static void give(JsonObject user, JsonObject coupon) {
        String list = Json.integer(coupon, "store", 0) == 1 ? "store_coupons" : "coupons";
        JsonArray ids = Json.array(user, list);
        ids.add(Json.str(coupon, "id"));
        user.add(list, ids);
    }

    private static List<JsonObject> coupons(ShopState state, JsonObject user, String list) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : Json.array(user, list)) {
            JsonObject c = state.find("coupons", "id", id.getAsString());
            if (c != null) {
                found.add(c);
            }
        }
        return found;
    }

    /** A coupon as the app's coupon beans read it (by name, or by Gson field). */
    private static JsonObject couponJson(JsonObject c, int type, JsonObject user) {
        JsonObject o = new JsonObject();
        String money = Json.str(c, "type_money");
        o.addProperty("id", Json.str(c, "id"));
        o.addProperty("code", Json.str(c, "code"));
        o.addProperty("name", Json.str(c, "name"));
        o.addProperty("type", type);
        o.addProperty("code_desc", Json.str(c, "code_desc"));
        o.addProperty("start_time", Json.str(c, "start_time"));
        o.addProperty("exp_time", Json.str(c, "exp_time"));
        o.addProperty("startDate", Json.str(c, "start_time"));
        o.addProperty("endDate", Json.str(c, "exp_time"));
        o.addProperty("goods_id", Json.str(c, "goods_id"));
        o.addProperty("cat_id", Json.str(c, "cat_id"));
        o.addProperty("discountMoney", money);
        o.addProperty("showDiscountMoney", money);
        o.addProperty("showDiscountTitle", Json.str(c, "name"));
        aimAndTag(o, c);
        o.addProperty("coupon_rule", "满 " + Json.str(c, "min_amount") + " 元可用");
        JsonObject link = new JsonObject();
        link.addProperty("link_type", Json.str(c, "cat_id").isEmpty() ? 1 : 2);
        JsonArray values = new JsonArray();
        if (!Json.str(c, "cat_id").isEmpty()) {
            values.add(Json.str(c, "cat_id"));
        }
        link.add("link_value", values);
        o.add("link", link);
        return o;
    }

    /** A coupon's 适用范围 (the shop's name, 全场通用 or 限指定品类) and its tag (门店 or 线上), for each coupon row. */
    static void aimAndTag(JsonObject o, JsonObject c) {
        o.addProperty("showAimTitle", Json.integer(c, "store", 0) == 1 ? Json.str(c, "shop_name")
                : Json.str(c, "cat_id").isEmpty() ? "全场通用" : "限指定品类");
        o.addProperty("tag", Json.integer(c, "store", 0) == 1 ? "门店" : "线上");
    }
}
