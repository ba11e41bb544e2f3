package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stores part: the shop's stores near a place (data file "stores": city, district, coordinates, state
 * store_sta 1 open / 2 resting, delivery_sta, delivery terms, the goods each sells at its own price with
 * the shop's stock, its promotion codes and delivery times) and ordering from one.
 * Where the store section leads for a place (store.route), the stores of a place (store.show,
 * store.searchList), one store with its promotion codes (store.detail), a store's goods by category or
 * keyword (store.catGoods, store.searchGoods, store.categories), one goods in a store (store.goodsDetail),
 * checking a store cart out (store.checkout) and placing the order (store.create). Store orders are rows
 * of the shared "orders" table (is_store_order 1, store_id, shipping_fee, receiving_time, postscript), so
 * paying, cancelling, refunding and confirming them are the orders part's commands; store.orderList,
 * store.orderDetail and store.aftersalesList (refunded store orders) show them. The shipping addresses
 * of the store section (store.shippingAddressList, store.saveShippingAddress, store.deleteShippingAddress)
 * are table "store_addresses".
 */
public class StoreHandler extends Handler {

    private static final int PAGE_SIZE = 10;

    /** The web pages that store.route and store.detail link (served by WebPages) and their titles. */
    static final Map<String, String> PAGES = Map.of("/store/coupon", "门店优惠", "/store/coupon/join", "加入门店",
            "/store/coupon/list", "门店优惠券", "/store/list", "更多门店");

    @Override
    public void register(Registry r) {
        r.on("store.route", this::route);
        r.on("store.show", this::show);
        r.on("store.searchList", this::searchList);
        r.on("store.detail", this::detail);
        r.on("store.categories", this::categories);
        r.on("store.catGoods", this::goods);
        r.on("store.searchGoods", this::goods);
        r.on("store.goodsDetail", this::goodsDetail);
        r.on("store.checkout", this::checkout);
        r.on("store.create", this::create);
        r.on("store.orderList", this::orderList);
        r.on("store.orderDetail", this::orderDetail);
        r.on("store.aftersalesList", this::aftersales);
        r.on("store.shippingAddressList", this::addressList);
        r.on("store.saveShippingAddress", this::saveAddress);
        r.on("store.deleteShippingAddress", this::deleteAddress);
    }

    // ---- stores ----

    private static boolean sameName(String a, String b) {
        return !a.isEmpty() && !b.isEmpty() && (a.contains(b) || b.contains(a));
    }

    private static double coordinate(Request req, String name) {
        return number(req.str(name));
    }

    private static double number(String s) {
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** Kilometres between two points (0 when the request gave no position). */
    private static double distance(Request req, JsonObject store) {
        double lat = coordinate(req, "lat"), lng = coordinate(req, "lng");
        if (lat == 0 && lng == 0) {
            return 0;
        }
        double dLat = Math.toRadians(store.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(store.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(store.get("lat").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The stores of the request's region (all when it names none), nearest first. */
    private static List<JsonObject> storesOf(final Request req) {
        String region = req.str("region_name");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject store : req.state().table("stores")) {
            if (region.isEmpty() || sameName(Json.str(store, "city"), region)) {
                list.add(store);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(req, a), distance(req, b));
            }
        });
        return list;
    }

    private static JsonObject store(Request req, String... names) {
        JsonObject store = req.state().find("stores", "store_id", req.str(names));
        if (store == null) {
            throw new ApiError(Reply.NOT_FOUND, "门店不存在");
        }
        return store;
    }

    private static JsonObject storeRow(Request req, JsonObject store) {
        JsonObject row = new JsonObject();
        int sta = Json.integer(store, "store_sta", 1);
        row.addProperty("id", Json.str(store, "store_id"));
        row.addProperty("store_name", Json.str(store, "store_name"));
        row.addProperty("store_image", Json.array(store, "store_picture_list").size() > 0
                ? Json.array(store, "store_picture_list").get(0).getAsString() : "");
        row.addProperty("store_address", Json.str(store, "store_address"));
        row.addProperty("phone", Json.str(store, "phone"));
        row.addProperty("distance_format", String.format(Locale.ROOT, "%.1fkm", distance(req, store)));
        row.addProperty("store_sta", sta);
        row.addProperty("store_sta_format", sta == 1 ? "营业中" : "休息中");
        row.addProperty("delivery_sta", Json.integer(store, "delivery_sta", 0));
        row.addProperty("floor_price", Json.str(store, "floor_price"));
        row.addProperty("delivery_fee", Json.str(store, "delivery_fee"));
        row.addProperty("store_promotion_format", Json.array(store, "promotion_codes").size() > 0 ? "有门店优惠" : "");
        JsonArray activities = Json.array(store, "store_activity_list");
        row.addProperty("store_activity_format", activities.size() > 0 ? activities.get(0).getAsString() : "");
        row.add("store_activity_list", activities);
        return row;
    }

    /** store.route {region_name, lng, lat, location_failed}: fail (not located), not_support (no store there) or detail. */
    private Reply route(Request req) {
        String base = req.state().baseUrl();
        String region = req.str("region_name");
        String type;
        if (region.isEmpty() && "1".equals(req.str("location_failed"))) {
            type = "fail";
        } else {
            type = storesOf(req).isEmpty() || region.isEmpty() ? "not_support" : "detail";
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", base + "/store/coupon?region=" + URLEncoder.encode(region, StandardCharsets.UTF_8));
        link.addProperty("action_url", base + "/store/coupon/join");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("url", base + "/store/coupon/list");
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.add("link", link);
        data.add("coupon", coupon);
        return Reply.ok(data);
    }

    /** store.show {store_id | region_name, lng, lat}: the store asked for first (else the nearest), then the others of its city. */
    private Reply show(Request req) {
        List<JsonObject> stores = new ArrayList<>();
        if (!req.str("store_id").isEmpty()) {
            JsonObject first = store(req, "store_id");
            stores.add(first);
            for (JsonObject s : req.state().table("stores")) {
                if (s != first && sameName(Json.str(s, "city"), Json.str(first, "city"))) {
                    stores.add(s);
                }
            }
        } else {
            stores.addAll(storesOf(req));
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : stores) {
            list.add(storeRow(req, s));
        }
        JsonObject data = new JsonObject();
        data.add("store_list", list);
        return Reply.ok(data);
    }

    private static JsonObject pagination(int page, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("curPageNo", page);
        p.addProperty("totalPage", Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE));
        p.addProperty("total", total);
        return p;
    }

    /** store.searchList {region_name, lng, lat, page_no}: the stores of the region, nearest first, page by page. */
    private Reply searchList(Request req) {
        List<JsonObject> stores = storesOf(req);
        int page = Math.max(1, req.integer("page_no", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < stores.size() && i < page * PAGE_SIZE; i++) {
            list.add(storeRow(req, stores.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("banner_list", new JsonArray());
        data.add("store_list", list);
        data.add("pagination", pagination(page, stores.size()));
        return Reply.ok(data);
    }

    /** store.detail {id, lng, lat, page_no}: the store and a page of its promotion codes. */
    private Reply detail(Request req) {
        JsonObject store = store(req, "id");
        JsonObject info = storeRow(req, store);
        info.addProperty("business_hours", Json.str(store, "business_hours"));
        info.add("store_picture_list", Json.array(store, "store_picture_list"));
        JsonArray codes = Json.array(store, "promotion_codes");
        int page = Math.max(1, req.integer("page_no", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < codes.size() && i < page * PAGE_SIZE; i++) {
            list.add(codes.get(i));
        }
        JsonObject promotion = new JsonObject();
        promotion.add("list", list);
        promotion.add("pagination", pagination(page, codes.size()));
        JsonObject data = new JsonObject();
        data.addProperty("moreStoreUrl", req.state().baseUrl() + "/store/list?city=" + URLEncoder.encode(Json.str(store, "city"), StandardCharsets.UTF_8));
        data.add("store_info", info);
        data.add("promotion_code_list", promotion);
        return Reply.ok(data);
    }

    /** The goods a store sells, each with the shop's row: [store line, goods row]. */
    private static List<JsonObject[]> storeGoods(Request req, JsonObject store) {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonElement e : Json.array(store, "goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject goods = req.state().find("goods", "goods_id", Json.str(line, "goods_id"));
            if (goods != null) {
                list.add(new JsonObject[]{line, goods});
            }
        }
        return list;
    }

    /** store.categories {store_id}: the categories of the store's goods. */
    private Reply categories(Request req) {
        JsonObject store = store(req, "store_id");
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject[] g : storeGoods(req, store)) {
            String catId = Json.str(g[1], "cat_id");
            JsonObject cat = req.state().find("categories", "cat_id", catId);
            if (cat != null && !seen.contains(catId)) {
                seen.add(catId);
                JsonObject row = new JsonObject();
                row.addProperty("cat_id", catId);
                row.addProperty("cat_name", Json.str(cat, "cat_name"));
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /**
     * store.catGoods {store_id, cat_id (0: all), page, ord hot|sale|price, orderBy asc|desc} and
     * store.searchGoods {store_id, keyword, ...}: a page of the store's goods at the store's prices.
     */
    private Reply goods(Request req) {
        JsonObject store = store(req, "store_id");
        String keyword = req.str("keyword").trim().toLowerCase(Locale.ROOT);
        String catId = req.str("cat_id");
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject[] g : storeGoods(req, store)) {
            boolean catOk = catId.isEmpty() || "0".equals(catId) || catId.equals(Json.str(g[1], "cat_id"));
            boolean wordOk = keyword.isEmpty() || Json.str(g[1], "goods_title").toLowerCase(Locale.ROOT).contains(keyword)
                    || Json.str(g[1], "keywords").toLowerCase(Locale.ROOT).contains(keyword);
            if (catOk && wordOk) {
                found.add(g);
            }
        }
        if ("price".equals(req.str("ord"))) {
            final boolean asc = "asc".equals(req.str("orderBy"));
            Collections.sort(found, new Comparator<JsonObject[]>() {
                @Override
                public int compare(JsonObject[] a, JsonObject[] b) {
                    int c = Json.money(a[0], "price").compareTo(Json.money(b[0], "price"));
                    return asc ? c : -c;
                }
            });
        }
        int page = Math.max(1, req.integer("page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            JsonObject[] g = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", Json.str(g[1], "goods_id"));
            item.addProperty("goodsTitle", Json.str(g[1], "goods_title"));
            item.addProperty("goodsImg", Json.str(g[1], "goods_thumb"));
            item.addProperty("shopPrice", Json.str(g[0], "price"));
            item.addProperty("marketPrice", Json.str(g[1], "market_price"));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("currentPage", page);
        data.addProperty("totalPages", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return Reply.ok(data);
    }

    private static JsonObject[] goodsOf(Request req, JsonObject store, String goodsId) {
        for (JsonObject[] g : storeGoods(req, store)) {
            if (Json.str(g[1], "goods_id").equals(goodsId)) {
                return g;
            }
        }
        throw new ApiError(Reply.NOT_FOUND, "门店没有该商品");
    }

    /** store.goodsDetail {goodsId, store_id}: the goods at the store's price, its stock and the store's terms. */
    private Reply goodsDetail(Request req) {
        JsonObject store = store(req, "store_id");
        JsonObject[] g = goodsOf(req, store, req.str("goodsId", "goods_id"));
        JsonObject data = new JsonObject();
        data.addProperty("store_id", Json.str(store, "store_id"));
        data.addProperty("store_name", Json.str(store, "store_name"));
        data.addProperty("goods_id", Json.str(g[1], "goods_id"));
        data.addProperty("goods_name", Json.str(g[1], "goods_title"));
        data.addProperty("goods_desc", Json.str(g[1], "goods_desc"));
        data.add("images", Json.array(g[1], "pictures"));
        data.addProperty("price", Json.str(g[0], "price"));
        data.addProperty("stock", Json.integer(g[1], "goods_number", 0));
        data.addProperty("sale_status", "1".equals(Json.str(g[1], "is_on_sale")) ? 1 : 2);
        int open = Json.integer(store, "store_sta", 1);
        data.addProperty("open_status", open);
        data.addProperty("rest_tip", open == 1 ? "" : "门店休息中，营业时间 " + Json.str(store, "business_hours"));
        data.addProperty("min_delivery_price", Json.str(store, "floor_price"));
        data.addProperty("delivery_fee", Json.str(store, "delivery_fee"));
        return Reply.ok(data);
    }

    // ---- ordering ----

    /** The lines of "products" ("goodsId|count,goodsId|count"), checked against the store and its stock. */
    private static List<JsonObject> orderLines(Request req, JsonObject store) {
        String products = req.required("购物车是空的", "products");
        List<JsonObject> lines = new ArrayList<>();
        for (String part : products.split(",")) {
            String[] p = part.split("\\|");
            int count = p.length > 1 ? Integer.parseInt(p[1].trim()) : 1;
            JsonObject[] g = goodsOf(req, store, p[0].trim());
            if (count < 1 || count > Json.integer(g[1], "goods_number", 0)) {
                throw new ApiError(Reply.BAD_INPUT, Json.str(g[1], "goods_title") + " 库存不足");
            }
            JsonObject line = new JsonObject();
            line.addProperty("goods_id", Json.str(g[1], "goods_id"));
            line.addProperty("goods_title", Json.str(g[1], "goods_title"));
            line.addProperty("goods_thumb", Json.str(g[1], "goods_thumb"));
            line.addProperty("goods_price", Json.str(g[0], "price"));
            line.addProperty("goods_number", count);
            lines.add(line);
        }
        return lines;
    }

    private static BigDecimal goodsAmount(List<JsonObject> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject line : lines) {
            sum = sum.add(Json.money(line, "goods_price").multiply(new BigDecimal(Json.integer(line, "goods_number", 1))));
        }
        return sum;
    }

    /** store.checkout {store_id, products}: the order to confirm; the store's state says whether it takes orders now. */
    private Reply checkout(Request req) {
        req.requireUser();
        JsonObject store = store(req, "store_id");
        List<JsonObject> lines = orderLines(req, store);
        BigDecimal amount = goodsAmount(lines);
        BigDecimal fee = Json.money(store, "delivery_fee");
        JsonObject status = new JsonObject();
        if (Json.integer(store, "store_sta", 1) != 1 || Json.integer(store, "delivery_sta", 0) != 1) {
            status.addProperty("code", 1);
            status.addProperty("msg", "门店暂不配送");
        } else if (amount.compareTo(Json.money(store, "floor_price")) < 0) {
            status.addProperty("code", 2);
            status.addProperty("msg", "未达到起送金额 " + Json.str(store, "floor_price") + " 元");
        } else {
            status.addProperty("code", 0);
            status.addProperty("msg", "");
        }
        JsonArray goods = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject g = new JsonObject();
            g.addProperty("goods_id", Json.str(line, "goods_id"));
            g.addProperty("goods_name", Json.str(line, "goods_title"));
            g.addProperty("goods_image", Json.str(line, "goods_thumb"));
            g.addProperty("price", Json.str(line, "goods_price"));
            g.addProperty("goods_number", Json.integer(line, "goods_number", 1));
            goods.add(g);
        }
        JsonObject data = new JsonObject();
        data.addProperty("store_id", Json.str(store, "store_id"));
        data.addProperty("store_name", Json.str(store, "store_name"));
        data.add("store_status", status);
        data.add("goods_list", goods);
        data.addProperty("goods_amount", Json.money(amount));
        data.addProperty("shipping_fee", Json.money(fee));
        data.addProperty("pay_amount", Json.money(amount.add(fee)));
        data.add("delivery_times", Json.array(store, "delivery_times"));
        return Reply.ok(data);
    }

    /** store.create {address_id, store_id, products, receivingTime, postscript}: an unpaid store order; the stock is taken. */
    private Reply create(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject store = store(req, "store_id");
        JsonObject address = state.find("store_addresses", "address_id", req.required("请填写收货地址", "address_id"));
        if (address == null || !Json.str(user, "userId").equals(Json.str(address, "user_id"))) {
            throw new ApiError(Reply.BAD_INPUT, "请填写收货地址");
        }
        String time = req.required("请选择送达时间", "receivingTime");
        if (Json.integer(store, "store_sta", 1) != 1 || Json.integer(store, "delivery_sta", 0) != 1) {
            throw new ApiError(Reply.BAD_INPUT, "门店暂不配送");
        }
        List<JsonObject> lines = orderLines(req, store);
        BigDecimal amount = goodsAmount(lines);
        BigDecimal fee = Json.money(store, "delivery_fee");
        JsonArray goods = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject g = state.find("goods", "goods_id", Json.str(line, "goods_id"));
            g.addProperty("goods_number", Json.integer(g, "goods_number", 0) - Json.integer(line, "goods_number", 1));
            goods.add(line);
        }
        String id = state.newId();
        JsonObject consignee = new JsonObject();
        consignee.addProperty("username", Json.str(address, "consignee"));
        consignee.addProperty("tel", Json.str(address, "tel"));
        consignee.addProperty("address", fullAddress(address));
        JsonObject order = new JsonObject();
        order.addProperty("order_id", id);
        order.addProperty("order_sn", "WZS" + id);
        order.addProperty("user_id", Json.str(user, "userId"));
        order.addProperty("goods_amount", Json.money(amount));
        order.addProperty("shipping_fee", Json.money(fee));
        order.addProperty("order_amount", Json.money(amount.add(fee)));
        order.addProperty("pay_status", 0);
        order.addProperty("order_status", OrdersHandler.UNPAID);
        order.addProperty("add_time", System.currentTimeMillis() / 1000);
        order.addProperty("is_store_order", 1);
        order.addProperty("store_id", Json.str(store, "store_id"));
        order.addProperty("receiving_time", time);
        order.addProperty("postscript", req.str("postscript"));
        order.add("consignee", consignee);
        order.add("goods", goods);
        state.table("orders").add(order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", id);
        data.addProperty("orderSn", "WZS" + id);
        data.addProperty("payAmount", Json.money(amount.add(fee)));
        return Reply.ok(data);
    }

    private static List<JsonObject> storeOrders(Request req, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : req.state().findAll("orders", "user_id", Json.str(user, "userId"))) {
            if (Json.integer(order, "is_store_order", 0) == 1) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** store.orderList: the user's store orders, newest first. */
    private Reply orderList(Request req) {
        JsonObject user = req.requireUser();
        JsonArray list = new JsonArray();
        for (JsonObject order : storeOrders(req, user)) {
            JsonObject row = new JsonObject();
            row.addProperty("order_id", Json.str(order, "order_id"));
            row.addProperty("order_sn", Json.str(order, "order_sn"));
            row.addProperty("store_name", Json.str(req.state().find("stores", "store_id", Json.str(order, "store_id")), "store_name"));
            row.addProperty("status_text", OrdersHandler.statusName(OrdersHandler.status(req.state(), order)));
            row.addProperty("pay_amount", Json.str(order, "order_amount"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    private static JsonObject button(String text, String action, String tip) {
        JsonObject b = new JsonObject();
        b.addProperty("text", text);
        b.addProperty("action", action);
        b.addProperty("tip", tip);
        return b;
    }

    /** store.orderDetail {order_id}: the order, its store, goods, progress and the buttons its state offers. */
    private Reply orderDetail(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject order = state.find("orders", "order_id", req.required("缺少订单号", "order_id"));
        if (order == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))
                || Json.integer(order, "is_store_order", 0) != 1) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        int status = OrdersHandler.status(state, order);
        JsonObject store = state.find("stores", "store_id", Json.str(order, "store_id"));
        JsonObject data = new JsonObject();
        data.addProperty("order_id", Json.str(order, "order_id"));
        data.addProperty("order_sn", Json.str(order, "order_sn"));
        data.addProperty("status_text", OrdersHandler.statusName(status));
        data.addProperty("pay_amount", Json.str(order, "order_amount"));
        data.addProperty("goods_amount", Json.str(order, "goods_amount"));
        data.addProperty("shipping_fee", Json.str(order, "shipping_fee"));
        data.addProperty("min_order_amount", Json.str(store, "floor_price"));
        JsonObject consignee = order.getAsJsonObject("consignee");
        data.addProperty("consignee", Json.str(consignee, "username"));
        data.addProperty("tel", Json.str(consignee, "tel"));
        data.addProperty("address", Json.str(consignee, "address"));
        data.addProperty("receiving_time", Json.str(order, "receiving_time"));
        data.addProperty("postscript", Json.str(order, "postscript"));
        data.addProperty("add_time", OrdersHandler.time(order, "add_time"));
        JsonObject s = new JsonObject();
        s.addProperty("store_id", Json.str(store, "store_id"));
        s.addProperty("store_name", Json.str(store, "store_name"));
        s.addProperty("store_logo", Json.array(store, "store_picture_list").size() > 0
                ? Json.array(store, "store_picture_list").get(0).getAsString() : "");
        s.addProperty("store_address", Json.str(store, "store_address"));
        s.addProperty("store_phone", Json.str(store, "phone"));
        data.add("store", s);
        JsonArray goods = new JsonArray();
        for (JsonElement e : Json.array(order, "goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.addProperty("goods_id", Json.str(line, "goods_id"));
            g.addProperty("goods_name", Json.str(line, "goods_title"));
            g.addProperty("price", Json.str(line, "goods_price"));
            g.addProperty("goods_number", Json.str(line, "goods_number"));
            g.addProperty("goods_image", Json.str(line, "goods_thumb"));
            goods.add(g);
        }
        data.add("goods_list", goods);
        JsonArray progress = new JsonArray();
        JsonObject placed = new JsonObject();
        placed.addProperty("title", "订单已提交");
        placed.addProperty("time", OrdersHandler.time(order, "add_time"));
        progress.add(placed);
        if (status != OrdersHandler.UNPAID) {
            JsonObject now = new JsonObject();
            now.addProperty("title", OrdersHandler.statusName(status));
            now.addProperty("time", OrdersHandler.time(order, Json.str(order, "close_time").isEmpty() ? "pay_time" : "close_time"));
            progress.add(now);
        }
        data.add("progress", progress);
        JsonArray buttons = new JsonArray();
        if (status == OrdersHandler.UNPAID) {
            buttons.add(button("去支付", "to_pay", ""));
            buttons.add(button("取消订单", "cancel_order", ""));
        } else if (status == OrdersHandler.PAID) {
            buttons.add(button("申请退款", "refund_order", "退款将原路退回"));
            buttons.add(button("订单进度", "order_progress", ""));
        } else if (status == OrdersHandler.SHIPPED) {
            buttons.add(button("确认收货", "confirm_goods", ""));
        } else {
            buttons.add(button("再来一单", "buy_again", ""));
        }
        data.add("buttons", buttons);
        return Reply.ok(data);
    }

    /** store.aftersalesList {page_no}: the user's refunded store goods, a row per goods. */
    private Reply aftersales(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : storeOrders(req, user)) {
            if (OrdersHandler.status(req.state(), order) != OrdersHandler.REFUNDED) {
                continue;
            }
            for (JsonElement e : Json.array(order, "goods")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("order_sn", Json.str(order, "order_sn"));
                row.addProperty("goods_id", Json.str(line, "goods_id"));
                row.addProperty("goods_name", Json.str(line, "goods_title"));
                row.addProperty("goods_image", Json.str(line, "goods_thumb"));
                row.addProperty("status_text", OrdersHandler.statusName(OrdersHandler.REFUNDED));
                row.addProperty("store_name", Json.str(req.state().find("stores", "store_id", Json.str(order, "store_id")), "store_name"));
                row.addProperty("refund_amount", Json.money(Json.money(line, "goods_price")
                        .multiply(new BigDecimal(Json.integer(line, "goods_number", 1)))));
                rows.add(row);
            }
        }
        int page = Math.max(1, req.integer("page_no", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagination", pagination(page, rows.size()));
        return Reply.ok(data);
    }

    // ---- shipping addresses ----

    private static String fullAddress(JsonObject a) {
        return Json.str(a, "province_name") + Json.str(a, "city_name") + Json.str(a, "district_name")
                + Json.str(a, "address") + Json.str(a, "house_number");
    }

    /**
     * store.shippingAddressList {store_id, delivery_flag}: the user's store addresses (data is the array); with
     * delivery_flag "1" and a store, only those the store delivers to.
     */
    private Reply addressList(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> rows = req.state().findAll("store_addresses", "user_id", Json.str(user, "userId"));
        if ("1".equals(req.str("delivery_flag")) && !req.str("store_id").isEmpty()) {
            JsonObject store = store(req, "store_id");
            rows.removeIf(a -> !delivers(store, Json.str(a, "city_name"), number(Json.str(a, "lat")), number(Json.str(a, "lng"))));
        }
        return Reply.ok(Json.arrayOf(rows));
    }

    /** The store's range: an address in its city, and within 5 km of it when the address has a position. */
    private static boolean delivers(JsonObject store, String city, double lat, double lng) {
        if (!sameName(Json.str(store, "city"), city)) {
            return false;
        }
        if (lat == 0 && lng == 0) {
            return true;
        }
        double dLat = Math.toRadians(store.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(store.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLng * dLng) <= 5;
    }

    /** The name of a region code in the tree, "" when it is not there. */
    private static String regionName(JsonArray tree, String code) {
        for (JsonElement e : tree) {
            JsonObject r = e.getAsJsonObject();
            if (code.equals(Json.str(r, "c"))) {
                return Json.str(r, "n");
            }
            String inner = regionName(Json.array(r, "childs"), code);
            if (!inner.isEmpty()) {
                return inner;
            }
        }
        return "";
    }

    /**
     * store.saveShippingAddress {address_id (empty: new), username, tel, province, city, district, addressline,
     * house_number, address_lng, address_lat, store_id, force_save}: region names come from the tree;
     * data{address_id}. For a store (store_id) an address outside its city or farther than 5 km is not
     * saved but answered code 2, unless force_save is "1".
     */
    private Reply saveAddress(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonArray tree = Json.arrayOf(state.table("regions"));
        String name = req.required("请填写收货人", "username");
        String tel = req.required("请填写手机号码", "tel");
        if (!tel.matches("1\\d{10}")) {
            throw new ApiError(Reply.BAD_INPUT, "手机号码格式不正确");
        }
        String city = regionName(tree, req.str("city"));
        if (city.isEmpty()) {
            throw new ApiError(Reply.BAD_INPUT, "省市区不能为空");
        }
        if (!req.str("store_id").isEmpty() && !"1".equals(req.str("force_save"))) {
            if (!delivers(store(req, "store_id"), city, coordinate(req, "address_lat"), coordinate(req, "address_lng"))) {
                return Reply.error(2, "超出门店配送范围");
            }
        }
        String id = req.str("address_id");
        JsonObject row = id.isEmpty() ? null : state.find("store_addresses", "address_id", id);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("address_id", state.newId());
            row.addProperty("user_id", Json.str(user, "userId"));
            state.table("store_addresses").add(row);
        } else if (!Json.str(user, "userId").equals(Json.str(row, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "地址不存在");
        }
        row.addProperty("consignee", name);
        row.addProperty("tel", tel);
        row.addProperty("province", req.str("province"));
        row.addProperty("city", req.str("city"));
        row.addProperty("district", req.str("district"));
        row.addProperty("province_name", regionName(tree, req.str("province")));
        row.addProperty("city_name", city);
        row.addProperty("district_name", regionName(tree, req.str("district")));
        row.addProperty("address", req.str("addressline"));
        row.addProperty("house_number", req.str("house_number"));
        row.addProperty("lng", req.str("address_lng"));
        row.addProperty("lat", req.str("address_lat"));
        row.addProperty("is_default", 1);
        JsonObject data = new JsonObject();
        data.addProperty("address_id", Json.str(row, "address_id"));
        return Reply.ok(data);
    }

    /** store.deleteShippingAddress {address_id}: removes one of the user's store addresses. */
    private Reply deleteAddress(Request req) {
        JsonObject user = req.requireUser();
        JsonObject row = req.state().find("store_addresses", "address_id", req.required("缺少地址", "address_id"));
        if (row == null || !Json.str(user, "userId").equals(Json.str(row, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "地址不存在");
        }
        req.state().table("store_addresses").remove(row);
        return Reply.ok(new JsonObject(), "删除成功");
    }
}
