package shopserver;

import com.google.gson.JsonObject;

/**
 * The pay step (the frame's minimal part; the payment part extends it): no payment is taken here, so
 * every order stays unpaid. Only a test's own call to ShopState.markOrderPaid marks an order paid.
 * order.paydone answers the order's pay data, order.payback its pay state.
 */
public class PayHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("order.paydone", this::payDone);
        r.on("order.payback", this::payBack);
    }

    private Reply payDone(Request req) {
        JsonObject order = order(req);
        JsonObject data = payState(req.state(), order);
        data.addProperty("pay_method", req.str("pay_method"));
        JsonObject payData = new JsonObject();
        payData.addProperty("tradeNo", Json.str(order, "order_sn"));
        data.add("pay_data", payData);
        return Reply.ok(data);
    }

    private Reply payBack(Request req) {
        JsonObject order = order(req);
        boolean paid = req.state().isOrderPaid(order);
        return Reply.ok(payState(req.state(), order), paid ? "支付成功" : "订单未支付");
    }

    private static JsonObject order(Request req) {
        JsonObject user = req.requireUser();
        String sn = req.required("缺少订单号", "orderSn", "order_sn");
        JsonObject order = req.state().find("orders", "order_sn", sn);
        if (order == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        return order;
    }

    private static JsonObject payState(ShopState state, JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("orderSn", Json.str(order, "order_sn"));
        data.addProperty("order_amount", Json.str(order, "order_amount"));
        data.addProperty("pay_status", state.isOrderPaid(order) ? 1 : 0);
        data.addProperty("paySuccess", state.isOrderPaid(order) ? 1 : 0);
        return data;
    }
}
