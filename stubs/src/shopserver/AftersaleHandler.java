/*
 * Keeps each application as one row of "aftersales" and mirrors its state onto the order's goods
 * line through setState, so the order screens and the after-sale screens agree. Both submit and
 * oldApply go through save. save creates a row or changes the one under review, appends a history
 * record and moves the application on at once. cancel, oldCancel and sendback append a record
 * first and then set the next state. latest takes the last matching row in table order, so after a
 * withdrawal the newer application is the one detail and the send-back screens show.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * The after-sale part: applying for an after-sale on a goods of a shipped or received order
 * (aftersales.applyReturn shows the form, aftersales.modifyApplyNumber prices a count,
 * aftersales.doReturn submits or changes it, aftersales.modifyReturn reloads it to be changed), the
 * user's applications (aftersales.applyList), one application with its steps and records
 * (aftersales.applyDetail), withdrawing it (aftersales.cancelReturn), sending the goods back
 * (aftersales.applySendback shows the return form, aftersales.doSendback submits the parcel) and the
 * proof picture upload ("upload", the path the server settings name).
 * Applications live in the table "aftersales"; the order's goods line carries apply_status and
 * apply_status_name, which the order screens show. States (sta): 1 under review, 7 approved, goods to be
 * sent back, 2 sent back, waiting for the shop, 4 refunded, 5 withdrawn. The shop reviews at once: a
 * refund-only application (aftersales_type 1) waits under review, a return-and-refund (2) is approved
 * and waits 7 days for the goods. The reasons, types, return address, tips and couriers come from the
 * data file's "aftersale".
 */
public class AftersaleHandler extends Handler {

    static final int REVIEW = 1, SENT_BACK = 2, REFUNDED = 4, WITHDRAWN = 5, TO_SEND_BACK = 7;
    static final long SEND_BACK_DAYS = 7;

    @Override
    public void register(Registry r) {
        r.on("aftersales.applyReturn", this::applyForm);
        r.on("aftersales.modifyReturn", this::modifyForm);
        r.on("aftersales.modifyApplyNumber", this::price);
        r.on("aftersales.doReturn", this::submit);
        r.on("aftersales.applyList", this::list);
        r.on("aftersales.applyDetail", this::detail);
        r.on("aftersales.cancelReturn", this::cancel);
        r.on("aftersales.applySendback", this::sendbackForm);
        r.on("aftersales.doSendback", this::sendback);
        r.on("upload", this::upload);
        r.on("user.applyList", this::oldList);
        r.on("user.applyDetail", this::oldDetail);
        r.on("user.applyCencel", this::oldCancel);
        r.on("user.addApply", this::oldApply);
    }

    static String staText(int sta) {
        switch (sta) {
            case REVIEW: return "审核中";
            case SENT_BACK: return "待商家收货";
            case REFUNDED: return "退款完成";
            case WITHDRAWN: return "已撤销";
            case TO_SEND_BACK: return "待寄回商品";
            default: return "";
        }
    }

    private static String typeName(String type) {
        return "2".equals(type) ? "退货退款" : "仅退款";
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user's order (order_sn) and its goods line (goods_id); the order must be shipped or later. */
    private static JsonObject[] orderGoods(Request req, JsonObject user) {
        JsonObject order = req.state().find("orders", "order_sn", req.required("缺少订单号", "order_sn"));
        if (order == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        String goodsId = req.required("缺少商品", "goods_id");
        for (JsonElement e : Json.array(order, "goods")) {
            if (goodsId.equals(Json.str(e.getAsJsonObject(), "goods_id"))) {
                return new JsonObject[]{order, e.getAsJsonObject()};
            }
        }
        throw new ApiError(Reply.NOT_FOUND, "订单中没有该商品");
    }

    /** The newest application of the user for the order's goods; null if none. */
    private static JsonObject latest(Request req, JsonObject user, String orderSn, String goodsId) {
        JsonObject found = null;
        for (JsonObject a : req.state().findAll("aftersales", "user_id", Json.str(user, "userId"))) {
            if (orderSn.equals(Json.str(a, "order_sn")) && goodsId.equals(Json.str(a, "goods_id"))) {
                found = a;
            }
        }
        return found;
    }

    private static JsonObject application(Request req, JsonObject user) {
        JsonObject a = latest(req, user, req.required("缺少订单号", "order_sn"), req.required("缺少商品", "goods_id"));
        if (a == null) {
            throw new ApiError(Reply.NOT_FOUND, "售后申请不存在");
        }
        return a;
    }

    private static BigDecimal amount(JsonObject goods, int number) {
        return Json.money(goods, "goods_price").multiply(BigDecimal.valueOf(number));
    }

    private static JsonObject pair(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The form of an application: the goods, counts and amount, the reasons and the after-sale types. */
    private static JsonObject form(Request req, JsonObject goods, int refundNumber, String type) {
        JsonObject conf = req.state().object("aftersale");
        JsonObject data = new JsonObject();
        data.addProperty("goods_image", Json.str(goods, "goods_thumb").isEmpty() ? Json.str(goods, "original_img") : Json.str(goods, "goods_thumb"));
        data.addProperty("goods_title", Json.str(goods, "goods_title"));
        // Fixed here: no order is a store order, and no instructions address is given.
        data.addProperty("is_store_order", "0");
        data.addProperty("goods_number", Json.integer(goods, "goods_number", 1));
        data.addProperty("goods_price", Json.str(goods, "goods_price"));
        data.addProperty("refund_type", typeName(type));
        data.addProperty("refund_goods_number", refundNumber);
        data.addProperty("refund_amount", Json.money(amount(goods, refundNumber)));
        data.addProperty("refund_instructions_url", "");
        data.add("reason_list", Json.array(conf, "reasons"));
        JsonArray types = new JsonArray();
        types.add(pair("1", typeName("1")));
        types.add(pair("2", typeName("2")));
        data.add("aftersales_type_list", types);
        data.addProperty("aftersales_type", type);
        return data;
    }

    /** aftersales.applyReturn: the form for a new application; only one open application per goods. */
    private Reply applyForm(Request req) {
        JsonObject user = req.requireUser();
        JsonObject[] og = orderGoods(req, user);
        int status = OrdersHandler.status(req.state(), og[0]);
        if (status != OrdersHandler.SHIPPED && status != OrdersHandler.RECEIVED && status != OrdersHandler.DONE) {
            throw new ApiError(Reply.BAD_INPUT, "订单未发货，不能申请售后");
        }
        JsonObject open = latest(req, user, Json.str(og[0], "order_sn"), Json.str(og[1], "goods_id"));
        if (open != null && Json.integer(open, "sta", 0) != WITHDRAWN) {
            throw new ApiError(Reply.BAD_INPUT, "该商品已申请售后");
        }
        return Reply.ok(form(req, og[1], Json.integer(og[1], "goods_number", 1), "1"));
    }

    /** aftersales.modifyReturn: the form filled with an application under review (apply_sn). */
    private Reply modifyForm(Request req) {
        JsonObject user = req.requireUser();
        JsonObject[] og = orderGoods(req, user);
        JsonObject a = req.state().find("aftersales", "apply_sn", req.required("缺少申请单号", "apply_sn"));
        if (a == null || !Json.str(user, "userId").equals(Json.str(a, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "售后申请不存在");
        }
        if (Json.integer(a, "sta", 0) != REVIEW) {
            throw new ApiError(Reply.BAD_INPUT, "该申请已不能修改");
        }
        JsonObject data = form(req, og[1], Json.integer(a, "refund_goods_number", 1), Json.str(a, "aftersales_type"));
        data.addProperty("reason_id", Json.integer(a, "reason_id", 0));
        data.addProperty("reason", Json.str(a, "reason"));
        data.addProperty("problem_desc", Json.str(a, "problem_desc"));
        JsonArray proofs = new JsonArray();
        for (JsonElement p : Json.array(a, "proof_images")) {
            JsonObject proof = new JsonObject();
            proof.addProperty("img_url", req.state().baseUrl() + "/" + p.getAsString());
            proof.addProperty("img_val", p.getAsString());
            proofs.add(proof);
        }
        data.add("proof_images_list", proofs);
        return Reply.ok(data);
    }

    private static int checkedNumber(Request req, JsonObject goods, int number) {
        if (number < 1 || number > Json.integer(goods, "goods_number", 1)) {
            throw new ApiError(Reply.BAD_INPUT, "退货数量应在1到" + Json.integer(goods, "goods_number", 1) + "之间");
        }
        return number;
    }

    /** aftersales.modifyApplyNumber: the refund of apply_number pieces of the goods. */
    private Reply price(Request req) {
        JsonObject user = req.requireUser();
        JsonObject[] og = orderGoods(req, user);
        int number = checkedNumber(req, og[1], req.integer("apply_number", 0));
        JsonObject data = new JsonObject();
        JsonObject bind = new JsonObject();
        // bind_type is always 1 here, whatever the order.
        bind.addProperty("bind_type", 1);
        data.add("bind_info", bind);
        data.addProperty("refund_goods_number", number);
        data.addProperty("refund_amount", Json.money(amount(og[1], number)));
        return Reply.ok(data);
    }

    private static JsonObject record(String owner, String desc, JsonArray logList, JsonArray proofs) {
        JsonObject r = new JsonObject();
        r.addProperty("log_owner", owner);
        r.addProperty("log_time", time(now()));
        r.addProperty("log_desc", desc);
        r.add("log_list", logList);
        r.add("proof_images", proofs);
        return r;
    }

    private static JsonObject nameValue(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static void setState(JsonObject a, JsonObject goodsLine, int sta) {
        a.addProperty("sta", sta);
        a.addProperty("sta_time", now());
        // A withdrawal puts the line back at status 0 with the apply label. applyReturn then
        // allows a new application for the goods.
        goodsLine.addProperty("apply_status", sta == WITHDRAWN ? 0 : sta);
        goodsLine.addProperty("apply_status_name", sta == WITHDRAWN ? "申请售后" : staText(sta));
    }

    /** aftersales.doReturn: submits the application (or changes the one under review). */
    private Reply submit(Request req) {
        JsonObject user = req.requireUser();
        JsonObject[] og = orderGoods(req, user);
        int number = checkedNumber(req, og[1], req.integer("apply_number", 0));
        String reason = req.required("请选择退货原因", "reason");
        String desc = req.required("请填写问题描述", "problem_desc");
        String type = "2".equals(req.str("aftersales_type")) ? "2" : "1";
        JsonObject a = save(req, user, og, number, reason, desc, type, req.str("proof_images"));
        JsonObject data = new JsonObject();
        data.addProperty("apply_sn", Json.str(a, "apply_sn"));
        return Reply.ok(data, "申请已提交");
    }

    /** Saves a new application, or changes the one under review, and adds its record. */
    private static JsonObject save(Request req, JsonObject user, JsonObject[] og, int number, String reason, String desc,
                                   String type, String proofList) {
        int status = OrdersHandler.status(req.state(), og[0]);
        if (status != OrdersHandler.SHIPPED && status != OrdersHandler.RECEIVED && status != OrdersHandler.DONE) {
            throw new ApiError(Reply.BAD_INPUT, "订单未发货，不能申请售后");
        }
        JsonObject a = latest(req, user, Json.str(og[0], "order_sn"), Json.str(og[1], "goods_id"));
        boolean change = a != null && Json.integer(a, "sta", 0) == REVIEW;
        if (a != null && !change && Json.integer(a, "sta", 0) != WITHDRAWN) {
            throw new ApiError(Reply.BAD_INPUT, "该商品已申请售后");
        }
        if (!change) {
            a = new JsonObject();
            a.addProperty("apply_sn", "AS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + req.state().newId());
            a.addProperty("order_sn", Json.str(og[0], "order_sn"));
            a.addProperty("goods_id", Json.str(og[1], "goods_id"));
            a.addProperty("user_id", Json.str(user, "userId"));
            a.addProperty("apply_time", now());
            a.add("history", new JsonArray());
            req.state().table("aftersales").add(a);
        }
        JsonArray proofs = new JsonArray();
        for (String p : proofList.split(",")) {
            if (!p.trim().isEmpty()) {
                proofs.add(p.trim());
            }
        }
        a.addProperty("aftersales_type", type);
        a.addProperty("refund_goods_number", number);
        a.addProperty("refund_amount", Json.money(amount(og[1], number)));
        a.addProperty("reason_id", req.str("reason_id"));
        a.addProperty("reason", reason);
        a.addProperty("problem_desc", desc);
        a.add("proof_images", proofs);
        JsonArray logList = new JsonArray();
        logList.add(nameValue("售后类型", typeName(type)));
        logList.add(nameValue("退货数量", String.valueOf(number)));
        logList.add(nameValue("退款金额", "¥" + Json.str(a, "refund_amount")));
        logList.add(nameValue("退货原因", reason));
        logList.add(nameValue("问题描述", desc));
        JsonArray proofUrls = new JsonArray();
        for (JsonElement p : proofs) {
            proofUrls.add(req.state().baseUrl() + "/" + p.getAsString());
        }
        JsonArray history = Json.array(a, "history");
        history.add(record(Json.str(user, "nickName"), change ? "修改了售后申请" : "发起了售后申请", logList, proofUrls));
        // The shop's consent is recorded in the same call, right after the user's record. A
        // return-and-refund therefore reaches "to send back" without any review step.
        if ("2".equals(type)) {
            history.add(record("商家", "同意了售后申请，请在" + SEND_BACK_DAYS + "天内寄回商品", new JsonArray(), new JsonArray()));
            setState(a, og[1], TO_SEND_BACK);
        } else {
            setState(a, og[1], REVIEW);
        }
        a.add("history", history);
        return a;
    }

    private static JsonObject goodsOf(ShopState state, JsonObject a) {
        JsonObject order = state.find("orders", "order_sn", Json.str(a, "order_sn"));
        for (JsonElement e : Json.array(order, "goods")) {
            if (Json.str(a, "goods_id").equals(Json.str(e.getAsJsonObject(), "goods_id"))) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** aftersales.applyList: one page (page_no, 10 a page) of the user's applications, newest first. */
    private Reply list(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        List<JsonObject> all = new ArrayList<>(state.findAll("aftersales", "user_id", Json.str(user, "userId")));
        all.sort((x, y) -> Integer.compare(Json.integer(y, "apply_time", 0), Json.integer(x, "apply_time", 0)));
        int size = 10;
        int page = Math.max(1, req.integer("page_no", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject a = all.get(i);
            JsonObject goods = goodsOf(state, a);
            JsonObject row = new JsonObject();
            row.addProperty("order_sn", Json.str(a, "order_sn"));
            row.addProperty("apply_sn", Json.str(a, "apply_sn"));
            row.addProperty("goods_id", Json.str(a, "goods_id"));
            row.addProperty("goods_image", Json.str(goods, "goods_thumb"));
            row.addProperty("goods_title", Json.str(goods, "goods_title"));
            row.addProperty("sta", Json.integer(a, "sta", 0));
            row.addProperty("sta_text", staText(Json.integer(a, "sta", 0)));
            row.addProperty("refund_goods_number", Json.integer(a, "refund_goods_number", 0));
            row.addProperty("refund_amount", Json.str(a, "refund_amount"));
            row.addProperty("apply_time", time(Json.integer(a, "apply_time", 0)));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_no", page);
        data.addProperty("total_page", (all.size() + size - 1) / size);
        data.add("list", rows);
        return Reply.ok(data);
    }

    /** The steps of an application, the reached ones checked. */
    private static JsonArray steps(JsonObject a) {
        int sta = Json.integer(a, "sta", 0);
        String[] names = sta == WITHDRAWN ? new String[]{"提交申请", "已撤销"}
                : "2".equals(Json.str(a, "aftersales_type")) ? new String[]{"提交申请", "商家审核", "寄回商品", "商家收货", "退款完成"}
                : new String[]{"提交申请", "商家审核", "退款完成"};
        // A return-and-refund that has been sent back (sta 2) checks the first three of its five
        // steps. A refunded one checks all the steps of its list.
        int reached = sta == WITHDRAWN ? 2 : sta == REVIEW ? 1 : sta == TO_SEND_BACK ? 2 : sta == SENT_BACK ? 3 : names.length;
        JsonArray steps = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("sta_text", names[i]);
            s.addProperty("checked", i < reached ? 1 : 0);
            steps.add(s);
        }
        return steps;
    }

    private static JsonArray desc(JsonObject a) {
        JsonArray d = new JsonArray();
        switch (Json.integer(a, "sta", 0)) {
            case REVIEW: d.add("您的申请已提交，请耐心等待商家审核"); d.add("审核前您可以修改或撤销申请"); break;
            case TO_SEND_BACK: d.add("商家已同意申请，请在" + SEND_BACK_DAYS + "天内寄回商品并填写物流信息"); break;
            case SENT_BACK: d.add("商品已寄回，等待商家收货"); break;
            case REFUNDED: d.add("退款已完成，款项将原路退回"); break;
            case WITHDRAWN: d.add("您已撤销本次售后申请"); break;
            default: break;
        }
        return d;
    }

    /** aftersales.applyDetail: the newest application for the order's goods, its steps and records. */
    private Reply detail(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        JsonObject a = application(req, user);
        JsonObject goods = goodsOf(state, a);
        int sta = Json.integer(a, "sta", 0);
        JsonObject data = new JsonObject();
        data.addProperty("is_hide_button", sta == REVIEW ? 0 : 1);
        // Under review the answer carries -1 and no count of time. Only applySendback counts down.
        data.addProperty("remain_time", sta == REVIEW ? -1 : 0);
        data.add("sta_info", steps(a));
        data.add("sta_desc", desc(a));
        JsonObject info = new JsonObject();
        info.addProperty("goods_number", Json.integer(goods, "goods_number", 1));
        info.addProperty("goods_image", Json.str(goods, "goods_thumb"));
        info.addProperty("goods_price", Json.str(goods, "goods_price"));
        info.addProperty("goods_title", Json.str(goods, "goods_title"));
        info.addProperty("refund_amount", Json.str(a, "refund_amount"));
        info.addProperty("refund_goods_number", Json.integer(a, "refund_goods_number", 0));
        info.addProperty("refund_type", typeName(Json.str(a, "aftersales_type")));
        info.addProperty("reason", Json.str(a, "reason"));
        info.addProperty("problem_desc", Json.str(a, "problem_desc"));
        info.addProperty("apply_time", time(Json.integer(a, "apply_time", 0)));
        info.addProperty("apply_sn", Json.str(a, "apply_sn"));
        info.addProperty("is_store_order", 0);
        info.addProperty("sta", sta);
        data.add("return_info", info);
        JsonArray history = new JsonArray();
        JsonArray records = Json.array(a, "history");
        // Records are stored oldest first and answered newest first.
        for (int i = records.size() - 1; i >= 0; i--) {
            history.add(records.get(i));
        }
        data.add("history_info", history);
        return Reply.ok(data);
    }

    /** aftersales.cancelReturn: withdraws an application under review (apply_sn). */
    private Reply cancel(Request req) {
        JsonObject user = req.requireUser();
        JsonObject a = req.state().find("aftersales", "apply_sn", req.required("缺少申请单号", "apply_sn"));
        if (a == null || !Json.str(user, "userId").equals(Json.str(a, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "售后申请不存在");
        }
        if (Json.integer(a, "sta", 0) != REVIEW) {
            throw new ApiError(Reply.BAD_INPUT, "该申请已不能撤销");
        }
        Json.array(a, "history").add(record(Json.str(user, "nickName"), "撤销了售后申请", new JsonArray(), new JsonArray()));
        setState(a, goodsOf(req.state(), a), WITHDRAWN);
        return Reply.ok(new JsonObject(), "已撤销");
    }

    /** aftersales.applySendback: the return form while the goods are to be sent back; else remain_time 0. */
    private Reply sendbackForm(Request req) {
        JsonObject user = req.requireUser();
        JsonObject a = application(req, user);
        JsonObject data = new JsonObject();
        // An application approved at sta_time T may be sent back until T + 604800 seconds (7 ×
        // 86400). Asked 6 days later, 86400 seconds are left. After the limit the result is 0,
        // which also leaves the form out.
        long left = Json.integer(a, "sta", 0) != TO_SEND_BACK ? 0
                : Math.max(0, Json.integer(a, "sta_time", 0) + SEND_BACK_DAYS * 86400 - now());
        data.addProperty("remain_time", left);
        if (left > 0) {
            JsonObject conf = req.state().object("aftersale");
            data.add("sta_info", steps(a));
            data.add("sta_desc", desc(a));
            JsonArray types = new JsonArray();
            types.add(pair("1", "快递寄回"));
            types.add(pair("2", "送到门店"));
            data.add("sendback_type", types);
            data.addProperty("sendback_address", Json.str(conf, "sendback_address"));
            data.add("sendback_tips", Json.array(conf, "sendback_tips"));
            data.add("shipping_list", Json.array(conf, "shipping_list"));
        }
        return Reply.ok(data);
    }

    /** aftersales.doSendback: the parcel of the returned goods; by courier it needs its name and number. */
    private Reply sendback(Request req) {
        JsonObject user = req.requireUser();
        JsonObject a = application(req, user);
        if (Json.integer(a, "sta", 0) != TO_SEND_BACK) {
            throw new ApiError(Reply.BAD_INPUT, "该申请不需要寄回商品");
        }
        String type = req.required("请选择退货方式", "sendback_type");
        JsonArray logList = new JsonArray();
        logList.add(nameValue("退货方式", "1".equals(type) ? "快递寄回" : "送到门店"));
        if ("1".equals(type)) {
            logList.add(nameValue("快递公司", req.required("请选择快递公司", "shipping_name")));
            logList.add(nameValue("物流单号", req.required("请填写物流单号", "shipping_no")));
        }
        if (!req.str("contact_phone").isEmpty()) {
            logList.add(nameValue("联系电话", req.str("contact_phone")));
        }
        if (!req.str("note").isEmpty()) {
            logList.add(nameValue("备注", req.str("note")));
        }
        JsonObject parcel = new JsonObject();
        parcel.addProperty("sendback_type", type);
        parcel.addProperty("shipping_name", req.str("shipping_name"));
        parcel.addProperty("shipping_no", req.str("shipping_no"));
        a.add("sendback", parcel);
        Json.array(a, "history").add(record(Json.str(user, "nickName"), "寄回了商品", logList, new JsonArray()));
        setState(a, goodsOf(req.state(), a), SENT_BACK);
        return Reply.ok(new JsonObject(), "物流信息已提交");
    }

    /** The application as the older screens read it (user.applyList rows, user.applyDetail data.data). */
    private static JsonObject oldRow(ShopState state, JsonObject a) {
        JsonObject goods = goodsOf(state, a);
        int sta = Json.integer(a, "sta", 0);
        JsonObject row = new JsonObject();
        row.addProperty("afterSaleId", Json.str(a, "apply_sn"));
        row.addProperty("orderSn", Json.str(a, "order_sn"));
        row.addProperty("goodsId", Json.str(a, "goods_id"));
        row.addProperty("goods_name", Json.str(goods, "goods_title"));
        row.addProperty("goods_img", Json.str(goods, "goods_thumb"));
        row.addProperty("number", Json.str(a, "refund_goods_number"));
        // The older screens number the types the other way: stored type 2 (return and refund) is
        // their 1. Every state but review, refunded and withdrawn reads as their 2.
        row.addProperty("apply_type", "2".equals(Json.str(a, "aftersales_type")) ? "1" : "2");
        row.addProperty("apply_status", sta == REVIEW ? "1" : sta == REFUNDED ? "3" : sta == WITHDRAWN ? "4" : "2");
        row.addProperty("apply_money", Json.str(a, "refund_amount"));
        row.addProperty("apply_reason", Json.str(a, "reason"));
        row.addProperty("apply_desc", Json.str(a, "problem_desc"));
        JsonArray proofs = Json.array(a, "proof_images");
        for (int i = 0; i < 3; i++) {
            row.addProperty("img" + (i + 1), i < proofs.size() ? state.baseUrl() + "/" + proofs.get(i).getAsString() : "");
        }
        row.addProperty("create_time", Json.str(a, "apply_time"));
        row.addProperty("update_time", sta == REVIEW ? "0" : Json.str(a, "sta_time"));
        row.addProperty("finish_time", sta == REFUNDED || sta == WITHDRAWN ? Json.str(a, "sta_time") : "");
        return row;
    }

    private static JsonObject wrapped(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        if (key == null) {
            data.add("data", value);
        } else {
            JsonObject inner = new JsonObject();
            inner.add(key, value);
            data.add("data", inner);
        }
        return data;
    }

    private static JsonObject byId(Request req, JsonObject user) {
        JsonObject a = req.state().find("aftersales", "apply_sn", req.required("缺少售后单号", "afterSaleId"));
        if (a == null || !Json.str(user, "userId").equals(Json.str(a, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "售后申请不存在");
        }
        return a;
    }

    /** user.applyList (older screens): all the user's applications, newest first, under data.data.afterSaleList. */
    private Reply oldList(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> all = new ArrayList<>(req.state().findAll("aftersales", "user_id", Json.str(user, "userId")));
        all.sort((x, y) -> Integer.compare(Json.integer(y, "apply_time", 0), Json.integer(x, "apply_time", 0)));
        JsonArray rows = new JsonArray();
        for (JsonObject a : all) {
            rows.add(oldRow(req.state(), a));
        }
        return Reply.ok(wrapped("afterSaleList", rows));
    }

    /** user.applyDetail (older screens): one application (afterSaleId) under data.data. */
    private Reply oldDetail(Request req) {
        JsonObject user = req.requireUser();
        return Reply.ok(wrapped(null, oldRow(req.state(), byId(req, user))));
    }

    /** user.applyCencel (older screens): withdraws an application still applied for, with the reason number. */
    private Reply oldCancel(Request req) {
        JsonObject user = req.requireUser();
        JsonObject a = byId(req, user);
        if (Json.integer(a, "sta", 0) != REVIEW) {
            throw new ApiError(Reply.BAD_INPUT, "该申请已不能撤销");
        }
        Json.array(a, "history").add(record(Json.str(user, "nickName"), "撤销了售后申请（原因" + req.str("cencel") + "）",
                new JsonArray(), new JsonArray()));
        setState(a, goodsOf(req.state(), a), WITHDRAWN);
        return Reply.ok(new JsonObject(), "已撤销");
    }

    /**
     * user.addApply (older screens): applies (type 1 return and refund, 2 refund only) or changes an application;
     * the proof pictures come as an array of Base64 JPEGs (apply_img), each kept and served under img/aftersale/.
     */
    private Reply oldApply(Request req) {
        JsonObject user = req.requireUser();
        JsonObject order = req.state().find("orders", "order_sn", req.required("缺少订单号", "orderSn"));
        String goodsId = req.required("缺少商品", "goodsId");
        JsonObject goods = null;
        for (JsonElement e : Json.array(order, "goods")) {
            if (goodsId.equals(Json.str(e.getAsJsonObject(), "goods_id"))) {
                goods = e.getAsJsonObject();
            }
        }
        if (order == null || goods == null || !Json.str(user, "userId").equals(Json.str(order, "user_id"))) {
            throw new ApiError(Reply.NOT_FOUND, "订单不存在");
        }
        // Without goods_number, the whole count of the goods line is applied for.
        int number = req.integer("goods_number", Json.integer(goods, "goods_number", 1));
        checkedNumber(req, goods, number);
        StringBuilder proofs = new StringBuilder();
        for (JsonElement img : Json.array(req.params(), "apply_img")) {
            String path = "img/aftersale/" + req.state().newId() + ".jpg";
            req.state().keepPicture("/" + path, Base64.getMimeDecoder().decode(img.getAsString()));
            proofs.append(path).append(',');
        }
        // The older type "1" is stored as type 2 (return and refund), and any other value as type
        // 1.
        JsonObject a = save(req, user, new JsonObject[]{order, goods}, number, req.required("请选择原因", "because"),
                req.required("请填写问题描述", "description"), "1".equals(req.str("type")) ? "2" : "1", proofs.toString());
        return Reply.ok(wrapped(null, oldRow(req.state(), a)), "申请已提交");
    }

    /** upload: the proof pictures of the form ("uploadImgs[]"): one kept path each, under img/&lt;imgType&gt;/. */
    private Reply upload(Request req) {
        JsonElement files = req.params().get("uploadImgs[]");
        // A single name may come as a string rather than an array. It is added to a new array so
        // both forms go through the same loop.
        JsonArray names = files == null ? new JsonArray() : files.isJsonArray() ? files.getAsJsonArray() : new JsonArray();
        if (files != null && files.isJsonPrimitive()) {
            names.add(files);
        }
        if (names.size() == 0) {
            throw new ApiError(Reply.BAD_INPUT, "请选择图片");
        }
        String folder = req.str("imgType").isEmpty() ? "upload" : req.str("imgType");
        JsonArray data = new JsonArray();
        for (JsonElement n : names) {
            JsonObject kept = new JsonObject();
            // Only the file name sent is used. No picture data is read, and this method writes no
            // file for the path it returns.
            kept.add("local_file", new JsonPrimitive("img/" + folder + "/" + req.state().newId() + "-" + n.getAsString()));
            data.add(kept);
        }
        return Reply.ok(data);
    }
}
