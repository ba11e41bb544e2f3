package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The orders part: the signed-in user's orders (the "orders" table that order.create fills, plus seed
 * orders) listed by state and searched (user.userOrder), one order's detail (user.orderInfo), and what
 * can be done with one: cancel while unpaid (user.orderCencel), refund while paid and not shipped
 * (aftersales.applyRefund, with the reasons of aftersales.msgBox), confirm receipt once shipped
 * (user.orderComfirm), buy again once closed (order.reBuy), see its parcel's way (user.shippinginfo) and
 * review its goods once received (review.write, with the review page banner user.orderProductEvaluate);
 * order.orderNotice is the notice above the order list.
 * Order states (order_status): 0 unpaid, 1 paid and waiting for shipment, 3 shipped, 4 received and
 * waiting for a review, 5 done, 9 cancelled, 10 refunded. An order stays 0 until it is paid
 * (pay_status 1, which only a test sets), and then reads as 1. A shipped order carries
 * "shipping": {shipping_name, shipping_no, tel, steps: [{time, context}], newest first}.
 */
public class OrdersHandler extends Handler {

    static final int UNPAID = 0, PAID = 1, SHIPPED = 3, RECEIVED = 4, DONE = 5, CANCELLED = 9, REFUNDED = 10;

    @Override
    public void register(Registry r) {
        r.on("user.userOrder", this::list);
        r.on("user.orderInfo", this::info);
        r.on("order.orderNotice", this::notice);
        r.on("user.orderCencel", this::cancel);
        r.on("aftersales.msgBox", this::reasons);
        r.on("aftersales.applyRefund", this::refund);
        r.on("user.orderComfirm", this::confirm);
        r.on("order.reBuy", this::reBuy);
        r.on("user.shippinginfo", this::shipping);
        r.on("review.write", this::review);
        r.on("user.orderProductEvaluate", this::reviewBanner);
    }

    /** The order's state; an unpaid order that has been paid meanwhile becomes "paid". */
    static int status(ShopState state, JsonObject order) {
        int status = Json.integer(order, "order_status", UNPAID);
        if (status == UNPAID && state.isOrderPaid(order)) {
            status = PAID;
            order.addProperty("order_status", PAID);
        }
        return status;
    }

    /** An order's time field (seconds) as the order details show it, "" when it has none. */
    static String time(JsonObject order, String key) {
        long seconds = Json.integer(order, key, 0);
        return seconds == 0 ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000L));
    }

    static String statusName(int status) {
        switch (status) {
            case UNPAID: return "待付款";
            case PAID: return "待发货";
            case SHIPPED: return "待收货";
            case RECEIVED: return "待评价";
            case DONE: return "已完成";
            case CANCELLED: return "已取消";
            case REFUNDED: return "已退款";
            default: return "";
        }
    }

    /** The user's order by orderId (or order_sn), else the "not found" error. */
    private static JsonObject userOrder(Request req, JsonObject user) {
        String id = req.str("orderId", "order_id");
        JsonObject order = id.isEmpty() ? req.state().find("orders", "order_sn", req.required("缺少订单号", "order_sn", "orderSn"))
                : req.state().find("orders", "order_id", id);
        if (order == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    private static int productNum(JsonObject order) {
        int n = 0;
        for (JsonElement g : Json.array(order, "goods")) {
            n += Json.integer(g.getAsJsonObject(), "goods_number", 1);
        }
        return n;
    }

    /** Seconds left to pay: 30 minutes from the order's creation, for an unpaid order. */
    private static long leftTime(ShopState state, JsonObject order) {
        if (status(state, order) != UNPAID) {
            return 0;
        }
        return Math.max(0, Json.integer(order, "add_time", 0) + 1800 - System.currentTimeMillis() / 1000);
    }

    private static JsonObject goodsLine(JsonObject g) {
        JsonObject line = new JsonObject();
        line.addProperty("goods_id", Json.str(g, "goods_id"));
        line.addProperty("goods_name", Json.str(g, "goods_title"));
        line.addProperty("goods_sn", Json.str(g, "goods_sn"));
        line.addProperty("goods_img", Json.str(g, "goods_thumb").isEmpty() ? Json.str(g, "original_img") : Json.str(g, "goods_thumb"));
        line.addProperty("goods_price", Json.str(g, "goods_price"));
        line.addProperty("goods_number", Json.integer(g, "goods_number", 1));
        line.addProperty("apply_status", Json.integer(g, "apply_status", 0));
        line.addProperty("apply_status_name", g.has("apply_status_name") ? Json.str(g, "apply_status_name") : "申请售后");
        line.add("tags", new JsonArray());
        return line;
    }

    private static JsonArray goodsLines(JsonObject order) {
        JsonArray lines = new JsonArray();
        for (JsonElement g : Json.array(order, "goods")) {
            lines.add(goodsLine(g.getAsJsonObject()));
        }
        return lines;
    }

    private static JsonObject cancelInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("text", "");
        info.addProperty("remark", "");
        return info;
    }

    private static JsonObject shippingOf(JsonObject order) {
        JsonElement s = order.get("shipping");
        return s != null && s.isJsonObject() ? s.getAsJsonObject() : null;
    }

    /** An order as a row of the order list. */
    private static JsonObject listRow(ShopState state, JsonObject order) {
        int status = status(state, order);
        JsonObject row = new JsonObject();
        JsonObject shipping = shippingOf(order);
        row.addProperty("order_id", Json.str(order, "order_id"));
        row.addProperty("order_sn", Json.str(order, "order_sn"));
        row.addProperty("stock_name", "五洲自营仓");
        row.addProperty("product_num", productNum(order));
        row.addProperty("shipping_no", shipping == null ? "" : Json.str(shipping, "shipping_no"));
        row.addProperty("order_status", status);
        row.addProperty("status_name", statusName(status));
        row.addProperty("is_store_order", 0);
        row.addProperty("is_multi_shipping", 0);
        row.addProperty("yuan_goods_amount", Json.str(order, "goods_amount"));
        row.addProperty("order_amount", Json.str(order, "order_amount"));
        row.addProperty("shipping_fee", "0.00");
        row.addProperty("left_time", leftTime(state, order));
        row.add("cancel_info", cancelInfo());
        row.add("goods_list", goodsLines(order));
        return row;
    }

    private static boolean matchesType(int type, int status) {
        switch (type) {
            case -1: return true;
            case 0: return status == UNPAID;
            case 1: return status == PAID;
            case 3: return status == SHIPPED;
            case 4: return status == RECEIVED;
            default: return false;
        }
    }

    private static boolean matchesKeyword(JsonObject order, String keyword) {
        if (keyword.isEmpty() || Json.str(order, "order_sn").contains(keyword)) {
            return true;
        }
        for (JsonElement g : Json.array(order, "goods")) {
            if (Json.str(g.getAsJsonObject(), "goods_title").contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** user.userOrder: one page (pageNo, page_size) of the user's orders of a state (orderlist_Type), newest first. */
    private Reply list(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        int type = req.integer("orderlist_Type", -1);
        String keyword = req.str("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : state.findAll("orders", "user_id", Json.str(user, "userId"))) {
            if (matchesType(type, status(state, order)) && matchesKeyword(order, keyword)) {
                found.add(order);
            }
        }
        found.sort((a, b) -> Json.integer(a, "add_time", 0) != Json.integer(b, "add_time", 0)
                ? Integer.compare(Json.integer(b, "add_time", 0), Json.integer(a, "add_time", 0))
                : Json.str(b, "order_id").compareTo(Json.str(a, "order_id")));
        int size = Math.max(1, req.integer("page_size", 10));
        int page = Math.max(1, req.integer("pageNo", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            rows.add(listRow(state, found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("page_size", size);
        data.addProperty("total_count", found.size());
        data.addProperty("page_count", (found.size() + size - 1) / size);
        data.add("order_list", rows);
        return Reply.ok(data);
    }

    private static JsonObject priceLine(String name, String money) {
        JsonObject line = new JsonObject();
        line.addProperty("name", name);
        line.addProperty("money", money);
        line.addProperty("tag", "");
        line.addProperty("remark", "");
        line.addProperty("url", "");
        line.addProperty("underline", "0");
        return line;
    }

    /** user.orderInfo: the order's detail (receiver, price lines, its parcel with the goods, progress). */
    private Reply info(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject order = userOrder(req, user);
        int status = status(state, order);
        JsonObject shipping = shippingOf(order);
        JsonObject info = listRow(state, order);
        info.remove("goods_list");
        info.addProperty("orderType", 0);
        info.addProperty("add_time", time(order, "add_time"));
        info.addProperty("pay_time", "");
        info.addProperty("shipping_num", 1);
        info.addProperty("store_id", "");
        info.addProperty("coupon_saving", Json.str(order, "coupon_money"));
        info.addProperty("full_minus_saving", Json.str(order, "full_minus_money"));
        info.addProperty("gift_money", "0.00");
        info.addProperty("tariff", "0.00");
        info.addProperty("tuan_money", "0.00");
        info.addProperty("user_cash", "0.00");
        JsonObject consignee = order.has("consignee") ? order.getAsJsonObject("consignee") : null;
        JsonObject address = state.find("addresses", "address_id", Json.str(order, "address_id"));
        if (consignee == null && address != null) {
            consignee = new JsonObject();
            consignee.addProperty("username", Json.str(address, "username"));
            consignee.addProperty("tel", Json.str(address, "tel"));
            consignee.addProperty("address", Json.str(address, "province") + Json.str(address, "city")
                    + Json.str(address, "district") + Json.str(address, "addressline"));
        }
        info.addProperty("username", Json.str(consignee, "username"));
        info.addProperty("phone_num", Json.str(consignee, "tel"));
        info.addProperty("address", Json.str(consignee, "address"));
        JsonArray steps = shipping == null ? new JsonArray() : Json.array(shipping, "steps");
        info.addProperty("newest_shipping_info", steps.size() == 0 ? "" : Json.str(steps.get(0).getAsJsonObject(), "context"));

        JsonArray money = new JsonArray();
        money.add(priceLine("商品总额", "¥" + Json.str(order, "goods_amount")));
        money.add(priceLine("运费", "¥0.00"));
        if (Json.money(order, "full_minus_money").signum() > 0) {
            money.add(priceLine("满减", "-¥" + Json.str(order, "full_minus_money")));
        }
        if (Json.money(order, "coupon_money").signum() > 0) {
            money.add(priceLine("优惠券", "-¥" + Json.str(order, "coupon_money")));
        }
        money.add(priceLine("实付款", "¥" + Json.str(order, "order_amount")));
        info.add("moneyList", money);

        JsonObject parcel = new JsonObject();
        parcel.addProperty("shipping_name", shipping == null ? "" : Json.str(shipping, "shipping_name"));
        parcel.addProperty("shipping_no", shipping == null ? "" : Json.str(shipping, "shipping_no"));
        parcel.addProperty("title", "包裹1");
        parcel.add("goods_list", goodsLines(order));
        JsonArray shippings = new JsonArray();
        shippings.add(parcel);
        info.add("shippings", shippings);

        int stage = status == UNPAID ? 1 : status == PAID ? 2 : status == SHIPPED ? 3 : status == RECEIVED ? 4 : status == DONE ? 5 : 0;
        if (stage > 0) {
            JsonObject progress = new JsonObject();
            JsonArray names = new JsonArray();
            for (String n : new String[]{"提交订单", "付款成功", "商品出库", "确认收货", "完成评价"}) {
                names.add(n);
            }
            progress.add("info", names);
            progress.addProperty("index", stage);
            long left = leftTime(state, order);
            progress.addProperty("text", status == UNPAID && left > 0 ? "请在 " + (left + 59) / 60 + " 分钟内完成支付" : "");
            info.add("progress", progress);
        }
        JsonObject data = new JsonObject();
        data.add("orderinfo", info);
        return Reply.ok(data);
    }

    /** order.orderNotice: the notice shown above the order list (the data file's "order_notice"; none when absent). */
    private Reply notice(Request req) {
        JsonObject data = new JsonObject();
        JsonObject notice = req.state().object("order_notice");
        if (notice.size() > 0) {
            data.add("notice", notice);
        }
        return Reply.ok(data);
    }

    /** Puts the order's goods back on the stock. */
    private static void restock(ShopState state, JsonObject order) {
        for (JsonElement e : Json.array(order, "goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject goods = state.find("goods", "goods_id", Json.str(line, "goods_id"));
            if (goods != null) {
                goods.addProperty("goods_number", Json.integer(goods, "goods_number", 0) + Json.integer(line, "goods_number", 1));
            }
        }
    }

    private static void close(JsonObject order, int status, Request req) {
        order.addProperty("order_status", status);
        order.addProperty("close_reason", req.str("reason"));
        order.addProperty("close_time", System.currentTimeMillis() / 1000);
    }

    /** user.orderCencel: cancels an unpaid order (with the reason chosen) and restocks its goods. */
    private Reply cancel(Request req) {
        JsonObject user = req.requireUser();
        JsonObject order = userOrder(req, user);
        int status = status(req.state(), order);
        if (status != UNPAID) {
            throw new ApiError(Reply.BAD_INPUT, status == PAID ? "订单已支付，请申请退款" : "该订单不能取消");
        }
        close(order, CANCELLED, req);
        restock(req.state(), order);
        return Reply.ok(new JsonObject(), "订单已取消");
    }

    /** aftersales.msgBox: the reasons to cancel (1) or refund (3) an order and the refund notice (2), from the data file. */
    private Reply reasons(Request req) {
        return Reply.ok(req.state().object("order_reasons"));
    }

    /** aftersales.applyRefund: a paid order not yet shipped is refunded in full and its goods restocked. */
    private Reply refund(Request req) {
        JsonObject user = req.requireUser();
        JsonObject order = userOrder(req, user);
        int status = status(req.state(), order);
        if (status != PAID) {
            throw new ApiError(Reply.BAD_INPUT, status == UNPAID ? "订单未支付，请直接取消" : "订单已发货，请申请售后");
        }
        close(order, REFUNDED, req);
        order.addProperty("refund_amount", Json.str(order, "order_amount"));
        restock(req.state(), order);
        return Reply.ok(new JsonObject(), "退款申请已提交，款项将原路退回");
    }

    /** user.orderComfirm: the user confirms a shipped order received; it waits for a review. */
    private Reply confirm(Request req) {
        JsonObject user = req.requireUser();
        JsonObject order = userOrder(req, user);
        if (status(req.state(), order) != SHIPPED) {
            throw new ApiError(Reply.BAD_INPUT, "订单尚未发货，不能确认收货");
        }
        order.addProperty("order_status", RECEIVED);
        order.addProperty("confirm_time", System.currentTimeMillis() / 1000);
        return Reply.ok(new JsonObject(), "确认收货成功");
    }

    /** order.reBuy: puts the goods of a finished, cancelled or refunded order into the cart again. */
    private Reply reBuy(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject order = userOrder(req, user);
        int status = status(state, order);
        if (status != DONE && status != CANCELLED && status != REFUNDED) {
            throw new ApiError(Reply.BAD_INPUT, "该订单不能再次购买");
        }
        String userId = Json.str(user, "userId");
        int added = 0;
        for (JsonElement e : Json.array(order, "goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject goods = state.find("goods", "goods_id", Json.str(line, "goods_id"));
            if (goods == null || !"1".equals(Json.str(goods, "is_on_sale"))) {
                continue;
            }
            JsonObject cartLine = null;
            for (JsonObject l : state.findAll("cart", "user_id", userId)) {
                if (Json.str(goods, "goods_id").equals(Json.str(l, "goods_id")) && Json.integer(l, "buy_now", 0) != 1) {
                    cartLine = l;
                }
            }
            int nums = Json.integer(line, "goods_number", 1) + (cartLine == null ? 0 : Json.integer(cartLine, "goods_number", 0));
            nums = Math.min(nums, Json.integer(goods, "goods_number", 0));
            if (nums < 1) {
                continue;
            }
            if (cartLine == null) {
                cartLine = new JsonObject();
                cartLine.addProperty("rec_id", state.newId());
                cartLine.addProperty("user_id", userId);
                cartLine.addProperty("goods_id", Json.str(goods, "goods_id"));
                cartLine.addProperty("buy_now", 0);
                state.table("cart").add(cartLine);
            }
            cartLine.addProperty("is_checked", 1);
            cartLine.addProperty("goods_number", nums);
            added++;
        }
        if (added == 0) {
            throw new ApiError(Reply.BAD_INPUT, "商品已售罄或已下架");
        }
        return Reply.ok(new JsonObject(), "已加入购物车");
    }

    /** user.shippinginfo: the parcel's carrier, stages and way; no parcel yet gives an empty list. */
    private Reply shipping(Request req) {
        JsonObject user = req.requireUser();
        JsonObject order = userOrder(req, user);
        int status = status(req.state(), order);
        JsonObject shipping = shippingOf(order);
        String wanted = req.str("shippingNo");
        JsonArray list = new JsonArray();
        if (shipping != null && (wanted.isEmpty() || wanted.equals(Json.str(shipping, "shipping_no")))) {
            JsonObject head = new JsonObject();
            head.addProperty("img", req.state().baseUrl() + "/img/carrier-" + Json.str(shipping, "shipping_no") + ".png");
            head.addProperty("shipping_name", Json.str(shipping, "shipping_name"));
            head.addProperty("shipping_no", Json.str(shipping, "shipping_no"));
            head.addProperty("tel", Json.str(shipping, "tel"));
            JsonObject progress = new JsonObject();
            JsonArray names = new JsonArray();
            for (String n : new String[]{"已发货", "运输中", "已签收"}) {
                names.add(n);
            }
            progress.add("info", names);
            JsonArray steps = Json.array(shipping, "steps");
            progress.addProperty("index", status >= RECEIVED && status != CANCELLED && status != REFUNDED ? 3 : steps.size() > 1 ? 2 : 1);
            JsonArray way = new JsonArray();
            for (JsonElement e : steps) {
                JsonObject step = e.getAsJsonObject();
                JsonObject s = new JsonObject();
                s.addProperty("time", Json.str(step, "time"));
                s.addProperty("ftime", Json.str(step, "time"));
                s.addProperty("context", Json.str(step, "context"));
                way.add(s);
            }
            JsonObject parcel = new JsonObject();
            parcel.add("headerInfo", head);
            parcel.add("progress", progress);
            parcel.addProperty("stock_name", "五洲自营仓");
            parcel.addProperty("shipping_state", status >= RECEIVED ? "已签收" : "运输中");
            parcel.add("data", way);
            list.add(parcel);
        }
        JsonObject data = new JsonObject();
        data.addProperty("notice_info", "");
        data.add("shipping_info", list);
        return Reply.ok(data);
    }

    /**
     * review.write: reviews of a received order's goods ("reviews": {goods_id: {content, rate 0-100, image1-3}}),
     * kept in the "reviews" table that review.list shows; the order is then done.
     */
    private Reply review(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject order = userOrder(req, user);
        if (status(state, order) != RECEIVED) {
            throw new ApiError(Reply.BAD_INPUT, "该订单不能评价");
        }
        JsonElement reviews = req.json("reviews");
        if (reviews == null || !reviews.isJsonObject() || reviews.getAsJsonObject().size() == 0) {
            throw new ApiError(Reply.BAD_INPUT, "请填写评价");
        }
        List<String> ordered = new ArrayList<>();
        for (JsonElement e : Json.array(order, "goods")) {
            ordered.add(Json.str(e.getAsJsonObject(), "goods_id"));
        }
        boolean anonymous = "1".equals(req.str("isAnonymous"));
        for (Map.Entry<String, JsonElement> e : reviews.getAsJsonObject().entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            String goodsId = Json.str(r, "goods_id").isEmpty() ? e.getKey() : Json.str(r, "goods_id");
            if (!ordered.contains(goodsId)) {
                throw new ApiError(Reply.BAD_INPUT, "订单中没有这件商品");
            }
            String id = state.newId();
            JsonArray pictures = new JsonArray();
            for (String key : new String[]{"image1", "image2", "image3"}) {
                if (!Json.str(r, key).isEmpty()) {
                    pictures.add(state.baseUrl() + "/img/review-" + id + "-" + key + ".png");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("reviewId", id);
            row.addProperty("goods_id", goodsId);
            row.addProperty("order_id", Json.str(order, "order_id"));
            row.addProperty("userId", Json.str(user, "userId"));
            row.addProperty("userName", anonymous ? "匿名用户" : Json.str(user, "nickName"));
            row.addProperty("avatar", anonymous ? "" : Json.str(user, "avatar"));
            row.addProperty("rate", String.valueOf(Math.max(1, Math.min(5, Math.round(Json.integer(r, "rate", 100) / 20f)))));
            row.addProperty("content", Json.str(r, "content"));
            row.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
            row.add("pictures", pictures);
            state.table("reviews").add(row);
        }
        order.addProperty("order_status", DONE);
        return Reply.ok(new JsonObject(), "评价成功");
    }

    /** user.orderProductEvaluate: the banner above the review form (the data file's ads at position "review"). */
    private Reply reviewBanner(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : req.state().findAll("ads", "position", "review")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("imgUrl", Json.str(ad, "image"));
            banner.addProperty("link", Json.str(ad, "url"));
            banner.addProperty("title", Json.str(ad, "title"));
            list.add(banner);
        }
        return Reply.ok(list);
    }
}
