package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Goods: goods.list (by category or brand), search.search (by words) and goods.detail (kept in a signed-in user's history). */
public class GoodsHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("goods.list", this::list);
        r.on("search.search", this::search);
        r.on("goods.detail", this::detail);
    }

    private Reply list(Request req) {
        String id = req.str("id", "cat_id", "brand_id");
        String field = "2".equals(req.str("type")) || !req.str("brand_id").isEmpty() ? "brand_id" : "cat_id";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : req.state().table("goods")) {
            if (id.isEmpty() || "0".equals(id) || id.equals(Json.str(g, field))) {
                found.add(g);
            }
        }
        return page(req, found);
    }

    private Reply search(Request req) {
        String words = req.required("请输入搜索关键词", "keywords", "keyword", "q").toLowerCase(Locale.ROOT);
        String catId = req.str("cat_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : req.state().table("goods")) {
            JsonObject brand = req.state().find("brands", "brand_id", Json.str(g, "brand_id"));
            String text = (Json.str(g, "goods_title") + " " + Json.str(g, "keywords") + " "
                    + Json.str(brand, "brand_name")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words.trim().split("\\s+")) {
                all &= text.contains(w);
            }
            if (all && (catId.isEmpty() || "0".equals(catId) || catId.equals(Json.str(g, "cat_id")))) {
                found.add(g);
            }
        }
        return page(req, found);
    }

    /** One page of goods, sorted by "ord" (price; else the data file's order) and "orderBy" (asc/desc). */
    private Reply page(Request req, List<JsonObject> found) {
        if ("price".equals(req.str("ord"))) {
            Comparator<JsonObject> byPrice = Comparator.comparing(g -> Json.money(g, "shop_price"));
            found.sort("desc".equals(req.str("orderBy")) ? byPrice.reversed() : byPrice);
        }
        int size = Math.max(1, req.integer("page_size", 10));
        int pageNo = Math.max(1, req.integer("pageNo", req.integer("page", 1)));
        int pageCount = (found.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
            list.add(listItem(req.state(), found.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageNo", pageNo);
        data.addProperty("pageCount", pageCount);
        data.addProperty("page_count", pageCount);
        data.addProperty("total", found.size());
        data.add("list", list);
        data.add("goods_list", list);
        return Reply.ok(data);
    }

    private Reply detail(Request req) {
        String goodsId = req.required("缺少商品编号", "goodsId", "goods_id", "id", "goodsid");
        JsonObject g = req.state().find("goods", "goods_id", goodsId);
        if (g == null) {
            throw new ApiError(Reply.NOT_FOUND, "商品不存在");
        }
        ShopState state = req.state();
        JsonObject goods = listItem(state, g);
        // 折扣 as the app shows it before "折": shop price over market price in tenths, e.g. "7.7"
        BigDecimal market = Json.money(g, "market_price");
        if (market.signum() > 0) {
            goods.addProperty("discount", Json.money(g, "shop_price").multiply(BigDecimal.TEN)
                    .divide(market, 1, RoundingMode.HALF_UP).toPlainString());
        }
        for (String key : new String[]{"goods_sn", "goods_desc", "tariff_percent", "pictures", "specs", "source", "goods_remarks"}) {
            if (g.has(key)) {
                goods.add(key, g.get(key));
            }
        }
        // 关税 of the price the page charges, the timed sale's fields with it
        goods.addProperty("tariff", Json.money(HomeHandler.price(state, g, goods).multiply(Json.money(g, "tariff_percent"))));
        JsonObject category = state.find("categories", "cat_id", Json.str(g, "cat_id"));
        goods.addProperty("cat_name", Json.str(category, "cat_name"));
        goods.addProperty("brand", Json.str(g, "brand_id"));
        goods.addProperty("country_logo", HomeHandler.flag(state, g));
        goods.addProperty("review_count", String.valueOf(state.findAll("reviews", "goods_id", goodsId).size()));
        goods.addProperty("is_delete", "0");
        JsonObject user = req.user();
        boolean collected = false;
        if (user != null) {
            AccountHandler.addFootmark(state, Json.str(user, "userId"), goodsId);
            for (JsonObject c : state.findAll("collects", "goods_id", goodsId)) {
                collected |= Json.str(user, "userId").equals(Json.str(c, "user_id"));
            }
        }
        goods.addProperty("is_collect", collected);
        JsonObject promotion = CartHandler.promotionOf(state, goodsId);
        if (promotion != null) {
            goods.add("fullMinusSign", CartHandler.fullMinusSign(promotion));
        }
        goods.add("reviews", CartHandler.reviewList(state, goodsId));

        JsonArray coupons = new JsonArray();
        for (JsonObject c : state.table("coupons")) {
            String cat = Json.str(c, "cat_id");
            String only = Json.str(c, "goods_id");
            if ((cat.isEmpty() || cat.equals(Json.str(g, "cat_id"))) && (only.isEmpty() || only.equals(goodsId))) {
                coupons.add(c);
            }
        }
        JsonObject couponsObj = new JsonObject();
        couponsObj.add("coupon_list", coupons);

        JsonObject data = new JsonObject();
        data.add("goods", goods);
        data.add("tags", new JsonArray());
        data.add("coupons", couponsObj);
        data.addProperty("is_collect", collected);
        data.addProperty("is_care", CategoryHandler.caredBy(state, user, Json.str(g, "brand_id")) != null ? 1 : 0);
        data.add("bbs", ZoneHandler.goodsPost(state, goodsId));
        return Reply.ok(data);
    }

    /** A goods row as lists and the cart show it, with its brand's name and logo. */
    static JsonObject listItem(ShopState state, JsonObject g) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"goods_id", "goods_title", "cat_id", "brand_id", "market_price", "shop_price",
                "original_img", "goods_thumb", "is_on_sale"}) {
            JsonElement v = g.get(key);
            if (v != null) {
                item.add(key, v);
            }
        }
        BigDecimal price = Json.money(g, "shop_price");
        item.addProperty("goods_price", Json.money(price));
        item.addProperty("goods_number", Json.integer(g, "goods_number", 0));
        item.addProperty("goods_stock", Json.integer(g, "goods_number", 0));
        JsonObject brand = state.find("brands", "brand_id", Json.str(g, "brand_id"));
        item.addProperty("brand_name", Json.str(brand, "brand_name"));
        item.addProperty("brand_logo", Json.str(brand, "brand_logo"));
        item.addProperty("country_name", Json.str(brand, "country_name"));
        // The goods list and search pages are also read by name into the app's goods item (goodsId, goodsTitle…).
        item.addProperty("goodsId", Json.str(g, "goods_id"));
        item.addProperty("goodsTitle", Json.str(g, "goods_title"));
        item.addProperty("goodsImg", Json.str(g, "original_img"));
        item.addProperty("goodsNum", String.valueOf(Json.integer(g, "goods_number", 0)));
        item.addProperty("goodsPrice", Json.money(price));
        item.addProperty("marketPrice", Json.money(Json.money(g, "market_price")));
        return item;
    }
}
