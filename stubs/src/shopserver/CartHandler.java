package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * Cart (the frame's minimal part; the cart part extends it): cart.add puts goods in the signed-in
 * user's cart, cart.cart lists it. Lines live in the state's "cart" table
 * {rec_id, user_id, goods_id, goods_number, is_checked, buy_now}.
 */
public class CartHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("cart.add", this::add);
        r.on("cart.cart", this::cart);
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
            line = new JsonObject();
            line.addProperty("rec_id", state.newId());
            line.addProperty("user_id", userId);
            line.addProperty("goods_id", goodsId);
            line.addProperty("is_checked", 1);
            line.addProperty("buy_now", buyNow ? 1 : 0);
            state.table("cart").add(line);
        }
        line.addProperty("goods_number", total);
        return Reply.ok(cartData(state, userId), "加入购物车成功");
    }

    private Reply cart(Request req) {
        JsonObject user = req.requireUser();
        JsonObject data = cartData(req.state(), Json.str(user, "userId"));
        return Reply.ok(data, data.getAsJsonArray("cartGoods").size() == 0 ? "购物车是空的" : "");
    }

    /** The user's cart as the app reads it: its lines (buy-now lines left out) and the sums of the checked ones. */
    static JsonObject cartData(ShopState state, String userId) {
        JsonArray lines = new JsonArray();
        int totalNums = 0, checkedNums = 0;
        BigDecimal amount = BigDecimal.ZERO;
        List<JsonObject> rows = state.findAll("cart", "user_id", userId);
        for (JsonObject l : rows) {
            if (Json.integer(l, "buy_now", 0) == 1) {
                continue;
            }
            JsonObject goods = state.find("goods", "goods_id", Json.str(l, "goods_id"));
            JsonObject item = GoodsHandler.listItem(state, goods);
            int nums = Json.integer(l, "goods_number", 0);
            boolean checked = Json.integer(l, "is_checked", 1) == 1;
            BigDecimal subtotal = Json.money(goods, "shop_price").multiply(BigDecimal.valueOf(nums));
            item.addProperty("rec_id", Json.str(l, "rec_id"));
            item.addProperty("user_id", userId);
            item.addProperty("goods_number", nums);
            item.addProperty("is_checked", checked ? 1 : 0);
            item.addProperty("subtotal", Json.money(subtotal));
            lines.add(item);
            totalNums += nums;
            if (checked) {
                checkedNums += nums;
                amount = amount.add(subtotal);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalGoodsNums", totalNums);
        data.addProperty("totalCheckNums", checkedNums);
        data.addProperty("goodsAmount", Json.money(amount));
        data.addProperty("totalShipFee", "0.00");
        data.addProperty("totalTariff", "0.00");
        data.addProperty("fullMinusMoney", "0.00");
        data.addProperty("orderAmount", Json.money(amount));
        data.addProperty("payAmount", Json.money(amount));
        data.add("cartGoods", lines);
        return data;
    }
}
