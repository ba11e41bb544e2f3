package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cart part: the signed-in user's cart (cart.add, cart.cart, cart.edit, cart.update, cart.delete), the
 * order preview and the order (order.checkout, order.create), and what the goods detail, pay way and pay
 * result screens ask (goods.similar, goods.collect, review.list, goods.promote, goods.promoteMsg,
 * server.payList, order.orderPayInfo, recommend.payDonePage, share.payDoneCoupon).
 * Cart lines live in the state's "cart" table {rec_id, user_id, goods_id, goods_number, is_checked, buy_now};
 * promotions (full-minus: "满 N 减 M" over the goods they name) in "promotions"; orders in "orders".
 */
public class CartHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("cart.add", this::add);
        r.on("cart.cart", this::cart);
        r.on("cart.batch", this::batch);
        r.on("cart.edit", this::edit);
        r.on("cart.update", this::update);
        r.on("cart.delete", this::delete);
        r.on("order.checkout", this::checkout);
        r.on("order.create", this::create);
        r.on("goods.similar", this::similar);
        r.on("goods.collect", this::collect);
        r.on("review.list", this::reviews);
        r.on("goods.promote", this::promoteGoods);
        r.on("goods.promoteMsg", this::promoteMsg);
        r.on("server.payList", this::payList);
        r.on("order.orderPayInfo", this::orderPayInfo);
        r.on("recommend.payDonePage", this::payDoneRecommend);
        r.on("share.payDoneCoupon", this::payDoneCoupon);
    }

    private Reply add(Request req) {
        ShopState state = req.state();
        JsonObject user = req.requireUser();
        String goodsId = req.required("缺少商品编号", "goodsId", "goods_id");
        JsonObject goods = state.find("goods", "goods_id", goodsId);
        if (goods == null) {
            throw new ApiError(Reply.NOT_FOUND, "商品不存在");
        }
        int nums = req.integer("goodsNums", req.integer("goods_number", 1));
        if (nums < 1) {
            throw new ApiError(Reply.BAD_INPUT, "商品数量错误");
        }
        boolean buyNow = "1".equals(req.str("buyNow"));
        String userId = Json.str(user, "userId");
        JsonObject line = null;
        for (JsonObject l : state.findAll("cart", "user_id", userId)) {
            if (goodsId.equals(Json.str(l, "goods_id")) && buyNow == (Json.integer(l, "buy_now", 0) == 1)) {
                line = l;
            }
        }
        int total = buyNow || line == null ? nums : Json.integer(line, "goods_number", 0) + nums;
        if (!"1".equals(Json.str(goods, "is_on_sale"))) {
            throw new ApiError(Reply.BAD_INPUT, "商品已下架");
        }
        if (total > Json.integer(goods, "goods_number", 0)) {
            throw new ApiError(Reply.BAD_INPUT, "库存不足");
        }
        if (line == null) {
            line = newLine(state, userId, goodsId, buyNow);
        }
        line.addProperty("goods_number", total);
        line.addProperty("is_checked", 1);
        return Reply.ok(cartData(state, userId), "加入购物车成功");
    }

    private Reply cart(Request req) {
        JsonObject user = req.requireUser();
        JsonObject data = cartData(req.state(), Json.str(user, "userId"));
        return Reply.ok(data, data.getAsJsonArray("cartGoods").size() == 0 ? "购物车是空的" : "");
    }

    /** cart.batch: puts the guest cart kept on the phone ({product: [{goodsId, goodsNums}]}) into the user's cart after sign-in. */
    private Reply batch(Request req) {
        ShopState state = req.state();
        String userId = Json.str(req.requireUser(), "userId");
        JsonElement products = req.json("product");
        if (products != null && products.isJsonArray()) {
            for (JsonElement e : products.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String goodsId = Json.str(p, "goodsId");
                JsonObject goods = state.find("goods", "goods_id", goodsId);
                int nums = Json.integer(p, "goodsNums", 1);
                if (goods == null || nums < 1) {
                    continue;
                }
                JsonObject line = null;
                for (JsonObject l : cartLines(state, userId)) {
                    if (goodsId.equals(Json.str(l, "goods_id"))) {
                        line = l;
                    }
                }
                if (line == null) {
                    line = newLine(state, userId, goodsId, false);
                }
                int total = Math.min(Json.integer(line, "goods_number", 0) + nums, Json.integer(goods, "goods_number", 0));
                line.addProperty("goods_number", Math.max(1, total));
                line.addProperty("is_checked", 1);
            }
        }
        return Reply.ok(cartData(state, userId));
    }

    /** cart.edit: checks one line ({recId, isChecked}) or all of them ({checkAll}). */
    private Reply edit(Request req) {
        JsonObject user = req.requireUser();
        String userId = Json.str(user, "userId");
        String checkAll = req.str("checkAll");
        if (!checkAll.isEmpty()) {
            for (JsonObject l : cartLines(req.state(), userId)) {
                l.addProperty("is_checked", "1".equals(checkAll) ? 1 : 0);
            }
        } else {
            JsonObject line = line(req, userId);
            line.addProperty("is_checked", "1".equals(req.required("缺少选中状态", "isChecked", "is_checked")) ? 1 : 0);
        }
        return Reply.ok(cartData(req.state(), userId));
    }

    /** cart.update: sets a line's quantity ({recId, goodsNums}), at least 1 and at most the stock. */
    private Reply update(Request req) {
        JsonObject user = req.requireUser();
        String userId = Json.str(user, "userId");
        JsonObject line = line(req, userId);
        int nums = req.integer("goodsNums", req.integer("goods_number", 0));
        if (nums < 1) {
            throw new ApiError(Reply.BAD_INPUT, "商品数量错误");
        }
        JsonObject goods = req.state().find("goods", "goods_id", Json.str(line, "goods_id"));
        if (nums > Json.integer(goods, "goods_number", 0)) {
            throw new ApiError(Reply.BAD_INPUT, "库存不足");
        }
        line.addProperty("goods_number", nums);
        return Reply.ok(cartData(req.state(), userId));
    }

    /** cart.delete: removes the lines named by recId (one id or several, comma separated). */
    private Reply delete(Request req) {
        JsonObject user = req.requireUser();
        String userId = Json.str(user, "userId");
        String ids = "," + req.required("缺少购物车编号", "recId", "rec_id") + ",";
        boolean removed = req.state().table("cart").removeIf(l ->
                userId.equals(Json.str(l, "user_id")) && ids.contains("," + Json.str(l, "rec_id") + ","));
        if (!removed) {
            throw new ApiError(Reply.NOT_FOUND, "购物车中没有这件商品");
        }
        return Reply.ok(cartData(req.state(), userId));
    }

    /** A new, checked cart line of the goods (no quantity yet). */
    private static JsonObject newLine(ShopState state, String userId, String goodsId, boolean buyNow) {
        JsonObject line = new JsonObject();
        line.addProperty("rec_id", state.newId());
        line.addProperty("user_id", userId);
        line.addProperty("goods_id", goodsId);
        line.addProperty("is_checked", 1);
        line.addProperty("buy_now", buyNow ? 1 : 0);
        line.addProperty("goods_number", 0);
        state.table("cart").add(line);
        return line;
    }

    private static JsonObject line(Request req, String userId) {
        String recId = req.required("缺少购物车编号", "recId", "rec_id");
        JsonObject line = req.state().find("cart", "rec_id", recId);
        if (line == null || !userId.equals(Json.str(line, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "购物车中没有这件商品");
        }
        return line;
    }

    /** The user's cart lines, buy-now lines left out. */
    private static List<JsonObject> cartLines(ShopState state, String userId) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject l : state.findAll("cart", "user_id", userId)) {
            if (Json.integer(l, "buy_now", 0) != 1) {
                lines.add(l);
            }
        }
        return lines;
    }

    /** The promotion that names this goods, or null. */
    static JsonObject promotionOf(ShopState state, String goodsId) {
        for (JsonObject p : state.table("promotions")) {
            for (JsonElement id : Json.array(p, "goods_ids")) {
                if (goodsId.equals(id.getAsString())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The promotion as the goods detail and the cart show it (id, names, link, group type). */
    static JsonObject fullMinusSign(JsonObject promotion) {
        JsonObject sign = new JsonObject();
        for (String key : new String[]{"id", "name", "url", "groupType", "code_desc", "high_code_desc", "special_link"}) {
            if (promotion.has(key)) {
                sign.add(key, promotion.get(key));
            }
        }
        JsonArray arr = new JsonArray();
        arr.add(Json.str(promotion, "code_desc"));
        sign.add("code_desc_arr", arr);
        return sign;
    }

    /** The money a promotion takes off goods worth amount: its minus once the amount reaches its threshold. */
    static BigDecimal fullMinus(JsonObject promotion, BigDecimal amount) {
        if (promotion == null || amount.compareTo(Json.money(promotion, "threshold")) < 0) {
            return BigDecimal.ZERO;
        }
        return Json.money(promotion, "minus");
    }

    /**
     * The user's cart as the app reads it: the lines (buy-now lines left out) flat in cartGoods and grouped
     * by promotion in cartList (each group with its own sums, promotion sign and stock note), and the sums of
     * the checked lines with the full-minus money taken off.
     */
    static JsonObject cartData(ShopState state, String userId) {
        JsonArray lines = new JsonArray();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        int totalNums = 0, checkedNums = 0;
        BigDecimal amount = BigDecimal.ZERO, minusTotal = BigDecimal.ZERO;
        for (JsonObject l : cartLines(state, userId)) {
            JsonObject goods = state.find("goods", "goods_id", Json.str(l, "goods_id"));
            JsonObject item = GoodsHandler.listItem(state, goods);
            int nums = Json.integer(l, "goods_number", 0);
            boolean checked = Json.integer(l, "is_checked", 1) == 1;
            BigDecimal price = HomeHandler.price(state, goods, item);
            BigDecimal subtotal = price.multiply(BigDecimal.valueOf(nums));
            if (item.has("promote_price")) {
                item.addProperty("isPromote", true);
            }
            item.addProperty("goods_price", Json.money(price));
            item.addProperty("rec_id", Json.str(l, "rec_id"));
            item.addProperty("user_id", userId);
            item.addProperty("goods_number", nums);
            item.addProperty("is_checked", checked ? 1 : 0);
            item.addProperty("subtotal", Json.money(subtotal));
            item.addProperty("thumbImg", Json.str(goods, "goods_thumb"));
            lines.add(item);
            totalNums += nums;
            if (checked) {
                checkedNums += nums;
                amount = amount.add(subtotal);
            }
            JsonObject promotion = promotionOf(state, Json.str(goods, "goods_id"));
            String key = promotion == null ? "" : Json.str(promotion, "id");
            JsonObject group = groups.get(key);
            if (group == null) {
                group = new JsonObject();
                group.add("goods", new JsonArray());
                group.addProperty("amount", "0");
                if (promotion != null) {
                    group.add("fullMinusSign", fullMinusSign(promotion));
                }
                groups.put(key, group);
            }
            group.getAsJsonArray("goods").add(item);
            if (checked) {
                group.addProperty("amount", Json.money(Json.money(group, "amount").add(subtotal)));
            }
            if (nums > Json.integer(goods, "goods_number", 0)) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 1);
                error.addProperty("msg", Json.str(goods, "goods_title") + " 库存仅剩 " + Json.integer(goods, "goods_number", 0) + " 件");
                group.add("errorInfo", error);
            }
        }
        JsonArray cartList = new JsonArray();
        for (Map.Entry<String, JsonObject> e : groups.entrySet()) {
            JsonObject group = e.getValue();
            BigDecimal groupAmount = Json.money(group, "amount");
            BigDecimal minus = fullMinus(e.getKey().isEmpty() ? null : state.find("promotions", "id", e.getKey()), groupAmount);
            minusTotal = minusTotal.add(minus);
            JsonObject base = new JsonObject();
            JsonObject sign = group.getAsJsonObject("fullMinusSign");
            base.addProperty("name", sign == null ? "五洲自营" : Json.str(sign, "name"));
            base.addProperty("url", sign == null ? "" : Json.str(sign, "url"));
            base.addProperty("goodsAmount", Json.money(groupAmount));
            base.addProperty("fullMinusMoney", Json.money(minus));
            base.addProperty("totalShipFee", "0.00");
            base.addProperty("tariff", "0.00");
            base.addProperty("orderAmount", Json.money(groupAmount.subtract(minus)));
            base.addProperty("payAmount", Json.money(groupAmount.subtract(minus)));
            group.add("baseInfo", base);
            group.remove("amount");
            cartList.add(group);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalGoodsNums", totalNums);
        data.addProperty("totalCheckNums", checkedNums);
        data.addProperty("goodsAmount", Json.money(amount));
        data.addProperty("totalShipFee", "0.00");
        data.addProperty("totalTariff", "0.00");
        data.addProperty("fullMinusMoney", Json.money(minusTotal));
        data.addProperty("orderAmount", Json.money(amount.subtract(minusTotal)));
        data.addProperty("payAmount", Json.money(amount.subtract(minusTotal)));
        data.addProperty("tariffInfo", minusTotal.signum() > 0 ? "已优惠 ¥" + Json.money(minusTotal) + "，不含运费" : "不含运费");
        data.add("cartGoods", lines);
        data.add("cartList", cartList);
        return data;
    }

    // ---------------------------------------------------------------- order preview and order

    /** One order line: the goods, the count and the price it sells at now (HomeHandler.price). */
    private static final class OrderLine {
        final JsonObject goods;
        final int nums;
        final BigDecimal price;

        OrderLine(ShopState state, JsonObject goods, int nums) {
            this.goods = goods;
            this.nums = nums;
            this.price = HomeHandler.price(state, goods, null);
        }

        BigDecimal amount() {
            return price.multiply(BigDecimal.valueOf(nums));
        }
    }

    /** The lines to order: the "products" sent (combos), else the buy-now lines put in by cart.add, else the checked cart lines. */
    private static List<OrderLine> orderLines(Request req, String userId) {
        ShopState state = req.state();
        List<OrderLine> lines = new ArrayList<>();
        JsonElement products = req.json("products");
        if (products != null && products.isJsonArray() && products.getAsJsonArray().size() > 0) {
            for (JsonElement e : products.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject goods = state.find("goods", "goods_id", Json.str(p, "goods_id"));
                if (goods == null) {
                    throw new ApiError(Reply.NOT_FOUND, "商品不存在");
                }
                lines.add(new OrderLine(state, goods, Math.max(1, Json.integer(p, "goods_number", 1))));
            }
        } else {
            List<JsonObject> all = state.findAll("cart", "user_id", userId);
            boolean buyNow = false;
            for (JsonObject l : all) {
                buyNow |= Json.integer(l, "buy_now", 0) == 1;
            }
            for (JsonObject l : all) {
                boolean take = buyNow ? Json.integer(l, "buy_now", 0) == 1
                        : Json.integer(l, "is_checked", 1) == 1;
                if (take) {
                    lines.add(new OrderLine(state, state.find("goods", "goods_id", Json.str(l, "goods_id")), Json.integer(l, "goods_number", 1)));
                }
            }
        }
        if (lines.isEmpty()) {
            throw new ApiError(Reply.EMPTY_CART, "请先选择商品");
        }
        for (OrderLine line : lines) {
            if (line.nums > Json.integer(line.goods, "goods_number", 0)) {
                throw new ApiError(Reply.BAD_INPUT, Json.str(line.goods, "goods_title") + " 库存不足");
            }
        }
        return lines;
    }

    /** The goods amount a coupon counts: all lines, or the lines of its category / goods. */
    private static BigDecimal couponBase(JsonObject coupon, List<OrderLine> lines) {
        BigDecimal base = BigDecimal.ZERO;
        for (OrderLine line : lines) {
            String cat = Json.str(coupon, "cat_id");
            String only = Json.str(coupon, "goods_id");
            if ((cat.isEmpty() || cat.equals(Json.str(line.goods, "cat_id")))
                    && (only.isEmpty() || only.equals(Json.str(line.goods, "goods_id")))) {
                base = base.add(line.amount());
            }
        }
        return base;
    }

    /** A coupon as the app's Coupon bean reads it. */
    private static JsonObject couponJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.str(c, "id"));
        o.addProperty("code", Json.str(c, "code"));
        o.addProperty("name", Json.str(c, "name"));
        o.addProperty("codeDesc", Json.str(c, "code_desc"));
        o.addProperty("type", Json.integer(c, "type", 1));
        o.addProperty("startTime", Json.str(c, "start_time"));
        o.addProperty("expTime", Json.str(c, "exp_time"));
        o.addProperty("startDate", Json.str(c, "start_time"));
        o.addProperty("endDate", Json.str(c, "exp_time"));
        o.addProperty("discountMoney", Json.str(c, "type_money"));
        o.addProperty("showDiscountMoney", Json.str(c, "type_money"));
        o.addProperty("showDiscountTitle", Json.str(c, "name"));
        CouponsHandler.aimAndTag(o, c);
        return o;
    }

    /** The priced order: lines, full-minus money, the coupon used (pcode's, none for an empty pcode, else the best one) and what is left to pay. */
    private static final class Priced {
        List<OrderLine> lines;
        BigDecimal goodsAmount = BigDecimal.ZERO, fullMinus = BigDecimal.ZERO, couponMoney = BigDecimal.ZERO;
        JsonObject coupon;
        JsonArray avail = new JsonArray(), unavail = new JsonArray();

        BigDecimal payAmount() {
            return goodsAmount.subtract(fullMinus).subtract(couponMoney).max(BigDecimal.ZERO);
        }
    }

    private static Priced price(Request req, JsonObject user) {
        ShopState state = req.state();
        Priced p = new Priced();
        p.lines = orderLines(req, Json.str(user, "userId"));
        Map<String, BigDecimal> byPromotion = new LinkedHashMap<>();
        for (OrderLine line : p.lines) {
            p.goodsAmount = p.goodsAmount.add(line.amount());
            JsonObject promotion = promotionOf(state, Json.str(line.goods, "goods_id"));
            if (promotion != null) {
                byPromotion.merge(Json.str(promotion, "id"), line.amount(), BigDecimal::add);
            }
        }
        for (Map.Entry<String, BigDecimal> e : byPromotion.entrySet()) {
            p.fullMinus = p.fullMinus.add(fullMinus(state.find("promotions", "id", e.getKey()), e.getValue()));
        }
        String pcode = req.str("pcode");
        // no pcode (absent or null) takes the best coupon; an empty one takes none
        boolean none = pcode.isEmpty() && req.params().has("pcode") && !req.params().get("pcode").isJsonNull();
        JsonObject best = null;
        for (JsonElement id : Json.array(user, "coupons")) {
            JsonObject c = state.find("coupons", "id", id.getAsString());
            if (c == null) {
                continue;
            }
            boolean usable = couponBase(c, p.lines).compareTo(Json.money(c, "min_amount")) >= 0;
            (usable ? p.avail : p.unavail).add(couponJson(c));
            if (usable && !none && (pcode.isEmpty() ? best == null || Json.money(c, "type_money").compareTo(Json.money(best, "type_money")) > 0
                    : pcode.equals(Json.str(c, "code")) || pcode.equals(Json.str(c, "id")))) {
                best = c;
            }
        }
        if (!pcode.isEmpty() && best == null) {
            throw new ApiError(Reply.BAD_INPUT, "该优惠券不能用于本订单");
        }
        p.coupon = best;
        p.couponMoney = best == null ? BigDecimal.ZERO : Json.money(best, "type_money");
        return p;
    }

    /** order.checkout: the order preview (address, real-name record, goods, prices and coupons). */
    private Reply checkout(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        String userId = Json.str(user, "userId");
        Priced p = price(req, user);

        JsonArray goodsList = new JsonArray();
        for (OrderLine line : p.lines) {
            JsonObject g = new JsonObject();
            g.addProperty("goodsId", Json.str(line.goods, "goods_id"));
            g.addProperty("goodsTitle", Json.str(line.goods, "goods_title"));
            g.addProperty("goodsImg", Json.str(line.goods, "goods_thumb"));
            g.addProperty("goodsNumber", line.nums);
            g.addProperty("price", Json.money(line.price));
            g.addProperty("shopPrice", Json.money(line.goods, "shop_price"));
            g.addProperty("marketPrice", Json.money(line.goods, "market_price"));
            goodsList.add(g);
        }
        JsonObject group = new JsonObject();
        group.add("goodsList", goodsList);
        JsonArray groups = new JsonArray();
        groups.add(group);

        JsonObject priceInfo = new JsonObject();
        priceInfo.addProperty("totalLabel", "实付款：");
        priceInfo.addProperty("goodsAmount", Json.money(p.goodsAmount));
        priceInfo.addProperty("fullMinusMoney", Json.money(p.fullMinus));
        priceInfo.addProperty("couponMoney", Json.money(p.couponMoney));
        priceInfo.addProperty("payAmount", Json.money(p.payAmount()));
        priceInfo.add("availCoupons", p.avail);
        priceInfo.add("unavailCoupons", p.unavail);
        if (p.coupon != null) {
            priceInfo.add("defaultCoupon", couponJson(p.coupon));
        }
        JsonObject notice = new JsonObject();
        // the app disables 提交订单 for any notice message, so none is sent: price() already refuses what can't be ordered
        notice.addProperty("message", "");
        JsonObject cartInfo = new JsonObject();
        cartInfo.add("goodsGroups", groups);
        cartInfo.add("priceInfo", priceInfo);
        cartInfo.add("notice", notice);

        JsonObject data = new JsonObject();
        JsonObject address = defaultAddress(state, userId);
        if (address != null) {
            data.add("address", address);
        }
        JsonObject realname = state.find("realnames", "user_id", userId);
        JsonObject realnameInfo = new JsonObject();
        if (realname != null) {
            String cardId = Json.str(realname, "card_id_orig");
            JsonObject person = new JsonObject();
            person.addProperty("id", Json.str(realname, "id"));
            person.addProperty("name", Json.str(realname, "username"));
            person.addProperty("cardId", cardId);
            person.addProperty("displayCardId", cardId.length() > 8 ? cardId.substring(0, 4) + "**********" + cardId.substring(cardId.length() - 4) : cardId);
            realnameInfo.add("idCardPerson", person);
        }
        data.add("realnameInfo", realnameInfo);
        data.add("cartInfo", cartInfo);
        JsonObject couponData = new JsonObject();
        couponData.add("coupons", p.avail);
        JsonObject checkoutData = new JsonObject();
        checkoutData.add("couponData", couponData);
        data.add("checkoutData", checkoutData);
        return Reply.ok(data);
    }

    /** The user's default address (else the first), from the "addresses" table. */
    private static JsonObject defaultAddress(ShopState state, String userId) {
        List<JsonObject> all = state.findAll("addresses", "user_id", userId);
        for (JsonObject a : all) {
            if ("1".equals(Json.str(a, "is_default_address"))) {
                return a;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * order.create: turns the priced lines into an unpaid order at the given address, takes the goods off the
     * stock, removes the ordered cart lines (buy-now lines always go) and the used coupon.
     */
    private Reply create(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        String userId = Json.str(user, "userId");
        String addressId = req.required("请填写收货地址", "addressId", "address_id");
        JsonObject address = state.find("addresses", "address_id", addressId);
        if (address == null || !userId.equals(Json.str(address, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "收货地址不存在");
        }
        boolean fromCart = req.json("products") == null || !req.json("products").isJsonArray()
                || req.json("products").getAsJsonArray().size() == 0;
        boolean buyNow = false;
        for (JsonObject l : state.findAll("cart", "user_id", userId)) {
            buyNow |= Json.integer(l, "buy_now", 0) == 1;
        }
        boolean checkedLines = fromCart && !buyNow;
        Priced p = price(req, user);

        JsonObject order = new JsonObject();
        String orderId = state.newId();
        String orderSn = "WZ" + System.currentTimeMillis() % 100000000L + orderId;
        order.addProperty("order_id", orderId);
        order.addProperty("order_sn", orderSn);
        order.addProperty("user_id", userId);
        order.addProperty("address_id", addressId);
        order.addProperty("goods_amount", Json.money(p.goodsAmount));
        order.addProperty("full_minus_money", Json.money(p.fullMinus));
        order.addProperty("coupon_money", Json.money(p.couponMoney));
        order.addProperty("order_amount", Json.money(p.payAmount()));
        order.addProperty("pay_status", 0);
        order.addProperty("order_status", 0);
        order.addProperty("add_time", System.currentTimeMillis() / 1000);
        JsonArray goods = new JsonArray();
        for (OrderLine line : p.lines) {
            JsonObject g = GoodsHandler.listItem(state, line.goods);
            g.addProperty("goods_number", line.nums);
            g.addProperty("goods_price", Json.money(line.price));
            goods.add(g);
            line.goods.addProperty("goods_number", Json.integer(line.goods, "goods_number", 0) - line.nums);
        }
        order.add("goods", goods);
        state.table("orders").add(order);

        state.table("cart").removeIf(l -> userId.equals(Json.str(l, "user_id"))
                && (Json.integer(l, "buy_now", 0) == 1 || checkedLines && Json.integer(l, "is_checked", 1) == 1));
        if (p.coupon != null) {
            JsonArray left = new JsonArray();
            for (JsonElement id : Json.array(user, "coupons")) {
                if (!id.getAsString().equals(Json.str(p.coupon, "id"))) {
                    left.add(id);
                }
            }
            user.add("coupons", left);
        }
        JsonObject data = new JsonObject();
        data.addProperty("mQueue", 0);
        data.addProperty("createdStatus", 2);
        data.addProperty("orderId", orderId);
        data.addProperty("orderSn", orderSn);
        data.addProperty("payAmount", Json.money(p.payAmount()));
        return Reply.ok(data, "下单成功");
    }

    // ---------------------------------------------------------------- goods detail helpers

    /** goods.similar: goods of the same category as the given goods (itself left out), as a list. */
    private Reply similar(Request req) {
        ShopState state = req.state();
        String goodsId = req.required("缺少商品编号", "goodsId", "goods_id", "id");
        JsonObject goods = state.find("goods", "goods_id", goodsId);
        if (goods == null) {
            throw new ApiError(Reply.NOT_FOUND, "商品不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : state.table("goods")) {
            if (!goodsId.equals(Json.str(g, "goods_id")) && Json.str(goods, "cat_id").equals(Json.str(g, "cat_id"))) {
                JsonObject item = GoodsHandler.listItem(state, g);
                item.addProperty("goodsId", Json.str(g, "goods_id"));
                item.addProperty("goods_img", Json.str(g, "goods_thumb"));
                list.add(item);
            }
        }
        return Reply.ok(list);
    }

    /** goods.collect: collect_type 1 collects the goods for the user, 0 drops it. */
    private Reply collect(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        String userId = Json.str(user, "userId");
        String goodsId = req.required("缺少商品编号", "goodsId", "goods_id");
        if (state.find("goods", "goods_id", goodsId) == null) {
            throw new ApiError(Reply.NOT_FOUND, "商品不存在");
        }
        boolean drop = "0".equals(req.str("collect_type"));
        state.table("collects").removeIf(c -> userId.equals(Json.str(c, "user_id")) && goodsId.equals(Json.str(c, "goods_id")));
        if (!drop) {
            JsonObject c = new JsonObject();
            c.addProperty("user_id", userId);
            c.addProperty("goods_id", goodsId);
            state.table("collects").add(c);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_collect", drop ? 0 : 1);
        return Reply.ok(data, drop ? "已取消收藏" : "收藏成功");
    }

    /** The goods' reviews (newest first) as the comment list reads them. */
    static JsonArray reviewList(ShopState state, String goodsId) {
        List<JsonObject> rows = new ArrayList<>(state.findAll("reviews", "goods_id", goodsId));
        rows.sort((a, b) -> Long.compare(Long.parseLong(Json.str(b, "date")), Long.parseLong(Json.str(a, "date"))));
        return Json.arrayOf(rows);
    }

    /** review.list: one page of the goods' reviews, with the share of 4- and 5-star ones. */
    private Reply reviews(Request req) {
        ShopState state = req.state();
        String goodsId = req.required("缺少商品编号", "goodsId", "goods_id");
        JsonArray all = reviewList(state, goodsId);
        int size = Math.max(1, req.integer("page_size", 10));
        int pageNo = Math.max(1, req.integer("page", req.integer("pageNo", 1)));
        JsonArray list = new JsonArray();
        int good = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            good += Json.integer(r, "rate", 0) >= 4 ? 1 : 0;
            if (i >= (pageNo - 1) * size && i < pageNo * size) {
                list.add(r);
            }
        }
        JsonObject reviews = new JsonObject();
        reviews.addProperty("result_count", String.valueOf(all.size()));
        reviews.addProperty("page", String.valueOf(pageNo));
        reviews.addProperty("page_size", String.valueOf(size));
        reviews.addProperty("page_count", String.valueOf((all.size() + size - 1) / size));
        reviews.addProperty("good_rate", all.size() == 0 ? "100%" : (good * 100 / all.size()) + "%");
        reviews.add("list", list);
        JsonObject data = new JsonObject();
        data.add("reviews", reviews);
        return Reply.ok(data);
    }

    /** goods.promote: the goods of a promotion (promote_value = its id), one page. */
    private Reply promoteGoods(Request req) {
        ShopState state = req.state();
        JsonObject promotion = state.find("promotions", "id", req.required("缺少活动编号", "promote_value", "id"));
        if (promotion == null) {
            throw new ApiError(Reply.NOT_FOUND, "活动不存在");
        }
        JsonArray all = Json.array(promotion, "goods_ids");
        int size = Math.max(1, req.integer("page_size", 10));
        int pageNo = Math.max(1, req.integer("page", req.integer("page_num", 1)));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) {
            JsonObject g = state.find("goods", "goods_id", all.get(i).getAsString());
            JsonObject item = GoodsHandler.listItem(state, g);
            item.addProperty("goods_img", Json.str(g, "goods_thumb"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_count", (all.size() + size - 1) / size);
        data.addProperty("page", pageNo);
        data.addProperty("page_num", String.valueOf(pageNo));
        data.add("goods_list", list);
        return Reply.ok(data);
    }

    /** goods.promoteMsg: the promotion's two lines of text, the second telling how far the user's cart is from it. */
    private Reply promoteMsg(Request req) {
        ShopState state = req.state();
        JsonObject promotion = state.find("promotions", "id", req.required("缺少活动编号", "promote_value", "id"));
        if (promotion == null) {
            throw new ApiError(Reply.NOT_FOUND, "活动不存在");
        }
        BigDecimal amount = BigDecimal.ZERO;
        JsonObject user = req.user();
        if (user != null) {
            for (JsonObject l : cartLines(state, Json.str(user, "userId"))) {
                JsonObject p = promotionOf(state, Json.str(l, "goods_id"));
                if (p != null && Json.str(p, "id").equals(Json.str(promotion, "id")) && Json.integer(l, "is_checked", 1) == 1) {
                    JsonObject g = state.find("goods", "goods_id", Json.str(l, "goods_id"));
                    amount = amount.add(Json.money(g, "shop_price").multiply(BigDecimal.valueOf(Json.integer(l, "goods_number", 1))));
                }
            }
        }
        BigDecimal lack = Json.money(promotion, "threshold").subtract(amount);
        JsonObject data = new JsonObject();
        data.addProperty("first_line", Json.str(promotion, "code_desc"));
        data.addProperty("second_line", lack.signum() > 0 ? "还差 ¥" + Json.money(lack) + " 可减 ¥" + Json.money(promotion, "minus")
                : "已满足，结算时减 ¥" + Json.money(promotion, "minus"));
        return Reply.ok(data);
    }

    // ---------------------------------------------------------------- pay way and pay result

    /** server.payList: the pay ways, each {enable, name} under its pay_method name (the wallet's bank-card pay "yiji" first). */
    private Reply payList(Request req) {
        JsonObject data = new JsonObject();
        String[][] ways = {{"yiji", "1", "银行卡支付"}, {"alipay", "1", "支付宝"}, {"alipay_other", "0", "支付宝（接口二）"},
                {"wxpay", "1", "微信支付"}, {"ywt", "0", "一网通支付"}};
        for (String[] w : ways) {
            JsonObject o = new JsonObject();
            o.addProperty("enable", Integer.parseInt(w[1]));
            o.addProperty("name", w[2]);
            data.add(w[0], o);
        }
        return Reply.ok(data);
    }

    private static JsonObject userOrder(Request req) {
        JsonObject user = req.requireUser();
        String key = req.str("order_sn", "orderSn");
        JsonObject order = key.isEmpty() ? req.state().find("orders", "order_id", req.required("缺少订单号", "order_id", "orderId"))
                : req.state().find("orders", "order_sn", key);
        if (order == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    /** order.orderPayInfo: what is left to pay on an order and the time left (30 minutes from its creation). */
    private Reply orderPayInfo(Request req) {
        JsonObject order = userOrder(req);
        long left = Json.integer(order, "add_time", 0) + 1800 - System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("order_id", Json.str(order, "order_id"));
        data.addProperty("order_sn", Json.str(order, "order_sn"));
        data.addProperty("order_amount", Json.str(order, "order_amount"));
        data.addProperty("pay_status", req.state().isOrderPaid(order) ? 1 : 0);
        data.addProperty("left_time", Math.max(0, left));
        return Reply.ok(data);
    }

    /** recommend.payDonePage: goods of the ordered goods' categories that the order does not hold. */
    private Reply payDoneRecommend(Request req) {
        ShopState state = req.state();
        JsonObject order = userOrder(req);
        List<String> cats = new ArrayList<>(), ids = new ArrayList<>();
        for (JsonElement e : Json.array(order, "goods")) {
            cats.add(Json.str(e.getAsJsonObject(), "cat_id"));
            ids.add(Json.str(e.getAsJsonObject(), "goods_id"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : state.table("goods")) {
            if (cats.contains(Json.str(g, "cat_id")) && !ids.contains(Json.str(g, "goods_id"))) {
                JsonObject item = GoodsHandler.listItem(state, g);
                item.addProperty("goods_image", Json.str(g, "goods_thumb"));
                item.addProperty("goods_sn", Json.str(g, "goods_sn"));
                item.addProperty("save_price", Json.money(Json.money(g, "market_price").subtract(Json.money(g, "shop_price"))));
                list.add(item);
            }
        }
        return Reply.ok(list);
    }

    /** share.payDoneCoupon: once a paid order is shared, the buyer gets the first coupon of the shop (once); an unpaid order gets none. */
    private Reply payDoneCoupon(Request req) {
        JsonObject order = userOrder(req);
        if (!req.state().isOrderPaid(order)) {
            throw new ApiError(Reply.BAD_INPUT, "订单未支付，不能领取优惠券");
        }
        JsonObject user = req.requireUser();
        List<JsonObject> coupons = req.state().table("coupons");
        if (coupons.isEmpty()) {
            throw new ApiError(Reply.NOT_FOUND, "优惠券已领完");
        }
        JsonObject coupon = coupons.get(0);
        JsonArray mine = Json.array(user, "coupons");
        boolean had = false;
        for (JsonElement id : mine) {
            had |= id.getAsString().equals(Json.str(coupon, "id"));
        }
        if (!had) {
            mine.add(Json.str(coupon, "id"));
            user.add("coupons", mine);
        }
        JsonObject data = new JsonObject();
        data.add("coupon", couponJson(coupon));
        return Reply.ok(data, "领取成功");
    }
}
