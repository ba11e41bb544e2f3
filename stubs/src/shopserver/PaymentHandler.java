package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * The payment centre's gateway (com.dorrafen.www.data.request.*): trades (the shop's orders, found by trade
 * number), the payer's real-name status, bound cards, payment password, SMS codes and the pay step.
 * Tables: "pc_users" (one row per partnerUserId: realName, certNo, mobile, certifyStatus, payPassword,
 * defaultPactNo, user info), "pc_cards" (pactNo, partnerUserId, bank, cardNo, mobileNo, signed),
 * "pc_resets" (forget-password requests), "pc_banks" (supported banks by card-number prefix, seeded from the
 * data file). Answers put the gateway's resultCode/resultMessage in data. The pay step checks card, password
 * and code and answers the trade as it stands: unpaid, unless a test marked the order paid.
 */
public class PaymentHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("paycenter.queryTradeInfo", this::queryTradeInfo);
        r.on("paycenter.queryPartnerConfig", this::queryPartnerConfig);
        r.on("paycenter.queryBindCards", this::queryBindCards);
        r.on("paycenter.queryUserInfo", this::queryUserInfo);
        r.on("paycenter.modifyUserInfo", this::modifyUserInfo);
        r.on("paycenter.certifyStatus", this::certifyStatus);
        r.on("paycenter.imageUpload", this::imageUpload);
        r.on("paycenter.certify", this::certify);
        r.on("paycenter.querySupportBank", this::querySupportBank);
        r.on("paycenter.registerAndSign", this::registerAndSign);
        r.on("paycenter.mobileAddBankCard", this::mobileAddBankCard);
        r.on("paycenter.sendVerifyCode", this::sendVerifyCode);
        r.on("paycenter.confirmSign", this::confirmSign);
        r.on("paycenter.verifyCode", this::verifyCode);
        r.on("paycenter.bindCard", this::bindCard);
        r.on("paycenter.verifyPassword", this::verifyPassword);
        r.on("paycenter.sendPayCode", this::sendPayCode);
        r.on("paycenter.pay", this::pay);
        r.on("paycenter.forgetPassword", this::forgetPassword);
        r.on("paycenter.sendResetPasswordCode", this::sendResetPasswordCode);
        r.on("paycenter.resetPassword", this::resetPassword);
    }

    // ---- trades ----

    private Reply queryTradeInfo(Request req) {
        JsonObject order = order(req.state(), req.str("tradeNo"));
        return order == null ? fail("订单不存在") : ok(trade(req.state(), order, req.str("tradeNo")));
    }

    private Reply queryPartnerConfig(Request req) {
        JsonObject config = req.state().object("paycenter");
        JsonObject data = result("EXECUTE_SUCCESS", "");
        data.addProperty("baseAmount", or(Json.str(config, "baseAmount"), "500.00"));
        data.addProperty("singleMaxAmount", or(Json.str(config, "singleMaxAmount"), "50000.00"));
        data.addProperty("nfcPay", or(Json.str(config, "nfcPay"), "0"));
        data.addProperty("color", Json.str(config, "color"));
        return ok(data);
    }

    private Reply pay(Request req) {
        ShopState state = req.state();
        String tradeNo = req.str("tradeNo");
        JsonObject order = order(state, tradeNo);
        if (order == null) {
            return fail("订单不存在");
        }
        JsonObject trade = trade(state, order, tradeNo);
        if (!"WAIT_BUYER_PAY".equals(Json.str(trade, "tradeStatus"))) {
            return fail("订单状态不可支付");
        }
        String userId = Json.str(trade, "partnerUserId");
        if (!req.str("bankNo").isEmpty()) {
            return fail("不支持NFC支付");
        }
        JsonObject card = state.find("pc_cards", "pactNo", req.str("pactNo"));
        if (card == null || !userId.equals(Json.str(card, "partnerUserId")) || !card.get("signed").getAsBoolean()) {
            return fail("银行卡不可用");
        }
        JsonObject user = state.find("pc_users", "partnerUserId", userId);
        if (user == null || !req.str("payPassword").equals(Json.str(user, "payPassword"))) {
            return fail("支付密码错误");
        }
        if ("CREDIT_CARD".equals(Json.str(card, "cardType"))
                && (!req.str("cvv2").matches("\\d{3}") || !req.str("validDate").matches("\\d{4}"))) {
            return fail("信用卡信息有误");
        }
        BigDecimal base = new BigDecimal(or(Json.str(state.object("paycenter"), "baseAmount"), "500.00"));
        if (new BigDecimal(Json.str(trade, "tradeAmount")).compareTo(base) >= 0
                && !state.takeSmsCode(Json.str(card, "mobileNo"), req.str("verifyCode"))) {
            return fail("短信验证码错误");
        }
        // accepted: the deduction is left to the bank; the trade stays as it is until it is marked paid
        order.addProperty("pc_pay_pact", Json.str(card, "pactNo"));
        return ok(trade);
    }

    private Reply sendPayCode(Request req) {
        if (order(req.state(), req.str("tradeNo")) == null) {
            return fail("订单不存在");
        }
        return sendCode(req.state(), req.required("缺少手机号", "mobileNo"));
    }

    // ---- user, real name ----

    private Reply queryUserInfo(Request req) {
        JsonObject user = req.state().find("pc_users", "partnerUserId", req.str("partnerUserId"));
        if (user == null) {
            return fail("用户不存在");
        }
        JsonObject data = result("EXECUTE_SUCCESS", "");
        for (String f : new String[]{"realName", "gender", "country", "certType", "certNo", "certNoValidDate",
                "address", "phone", "profession"}) {
            data.addProperty(f, Json.str(user, f));
        }
        return ok(data);
    }

    private Reply modifyUserInfo(Request req) {
        JsonObject user = req.state().find("pc_users", "partnerUserId", req.str("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        for (String f : new String[]{"gender", "certNoValidDate", "phone", "address", "profession"}) {
            user.addProperty(f, req.str(f));
        }
        return ok(result("EXECUTE_SUCCESS", "资料已保存"));
    }

    private Reply certifyStatus(Request req) {
        ShopState state = req.state();
        JsonObject order = order(state, req.str("tradeNo"));
        if (order == null) {
            return fail("订单不存在");
        }
        String userId = userIdOf(order);
        JsonObject user = state.find("pc_users", "partnerUserId", userId);
        JsonObject data = result("EXECUTE_SUCCESS", "");
        data.addProperty("userId", userId);
        data.addProperty("certifyStatus", user == null ? "UNCERTIFIED" : or(Json.str(user, "certifyStatus"), "UNCERTIFIED"));
        return ok(data);
    }

    private Reply imageUpload(Request req) {
        String file = req.str("file");
        if (file.isEmpty()) {
            return fail("没有收到图片");
        }
        JsonObject data = result("EXECUTE_SUCCESS", "");
        data.addProperty("picPath", req.state().baseUrl() + "/paycenter/upload/" + req.state().newId() + "-" + file);
        return ok(data);
    }

    private Reply certify(Request req) {
        JsonObject user = req.state().find("pc_users", "partnerUserId", req.str("userId"));
        if (user == null) {
            return fail("请先绑定银行卡完成实名");
        }
        if (req.str("frontPicUrl").isEmpty() || req.str("backPicUrl").isEmpty() || req.str("certValidTime").isEmpty()) {
            return fail("认证资料不完整");
        }
        user.addProperty("certifyStatus", "CERTIFYING");
        user.addProperty("certValidTime", req.str("certValidTime"));
        user.addProperty("certFrontPic", req.str("frontPicUrl"));
        user.addProperty("certBackPic", req.str("backPicUrl"));
        return ok(result("EXECUTE_SUCCESS", "已提交审核"));
    }

    // ---- cards ----

    private Reply queryBindCards(Request req) {
        ShopState state = req.state();
        String userId = req.str("partnerUserId");
        JsonObject user = state.find("pc_users", "partnerUserId", userId);
        JsonObject data = result("EXECUTE_SUCCESS", "");
        JsonArray cards = new JsonArray();
        for (JsonObject card : state.findAll("pc_cards", "partnerUserId", userId)) {
            if (card.get("signed").getAsBoolean()) {
                cards.add(cardJson(card));
            }
        }
        data.add("cardList", cards);
        if (user != null) {
            data.addProperty("defaultPactNo", Json.str(user, "defaultPactNo"));
            data.addProperty("realName", Json.str(user, "realName"));
            data.addProperty("mobileNo", Json.str(user, "mobile"));
            data.addProperty("certNo", Json.str(user, "certNo"));
        }
        return ok(data);
    }

    private Reply querySupportBank(Request req) {
        List<JsonObject> banks = req.state().table("pc_banks");
        String cardNo = req.str("cardNo").replace(" ", "");
        JsonArray found = new JsonArray();
        for (JsonObject bank : banks) {
            if (cardNo.isEmpty() || cardNo.startsWith(Json.str(bank, "prefix"))) {
                JsonObject b = new JsonObject();
                b.addProperty("bankCode", Json.str(bank, "bankCode"));
                b.addProperty("bankName", Json.str(bank, "bankName"));
                b.addProperty("cardType", Json.str(bank, "cardType"));
                found.add(b);
            }
        }
        JsonObject data = result("SUCCESS", found.size() == 0 ? "不支持该银行卡" : "");
        data.addProperty("count", found.size());
        data.add("banks", found);
        return ok(data);
    }

    private Reply registerAndSign(Request req) {
        ShopState state = req.state();
        String userId = req.required("缺少用户", "partnerUserId");
        JsonObject user = state.find("pc_users", "partnerUserId", userId);
        if (user != null && !Json.str(user, "realName").isEmpty()) {
            return fail("用户已实名");
        }
        if (!req.str("certNo").matches("\\d{17}[\\dX]") || req.str("realName").isEmpty()) {
            return fail("姓名或身份证号有误");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("partnerUserId", userId);
            user.addProperty("certifyStatus", "UNCERTIFIED");
            state.table("pc_users").add(user);
        }
        user.addProperty("realName", req.str("realName"));
        user.addProperty("certNo", req.str("certNo"));
        user.addProperty("certNoValidDate", req.str("certValidDate"));
        user.addProperty("mobile", req.str("mobile"));
        for (String f : new String[]{"gender", "country", "certType", "phone", "address", "profession"}) {
            user.addProperty(f, req.str(f));
        }
        return newCard(state, userId, req.str("bankCardNo"), req.str("mobile"));
    }

    private Reply mobileAddBankCard(Request req) {
        ShopState state = req.state();
        String userId = req.str("partnerUserId");
        JsonObject user = state.find("pc_users", "partnerUserId", userId);
        if (user == null || Json.str(user, "realName").isEmpty()) {
            return fail("请先实名");
        }
        return newCard(state, userId, req.str("cardNo"), req.str("mobile"));
    }

    private Reply sendVerifyCode(Request req) {
        JsonObject card = req.state().find("pc_cards", "pactNo", req.str("pactNo"));
        return card == null ? fail("签约不存在") : sendCode(req.state(), Json.str(card, "mobileNo"));
    }

    private Reply confirmSign(Request req) {
        ShopState state = req.state();
        JsonObject card = state.find("pc_cards", "pactNo", req.str("pactNo"));
        if (card == null || !Json.str(card, "partnerUserId").equals(req.str("userId"))) {
            return fail("签约不存在");
        }
        if (!state.takeSmsCode(Json.str(card, "mobileNo"), req.str("verifyCode"))) {
            return ok(result("VERIFY_CODE_VALIDATE_FAIL", "验证码错误"));
        }
        if (req.str("password").isEmpty()) {
            return fail("请设置支付密码");
        }
        JsonObject user = state.find("pc_users", "partnerUserId", req.str("userId"));
        user.addProperty("payPassword", req.str("password"));
        sign(user, card);
        JsonObject data = result("EXECUTE_SUCCESS", "");
        data.addProperty("userName", Json.str(user, "realName"));
        return ok(data);
    }

    private Reply verifyCode(Request req) {
        ShopState state = req.state();
        JsonObject card = state.find("pc_cards", "pactNo", req.str("pactNo"));
        if (card == null) {
            return fail("签约不存在");
        }
        if (!state.takeSmsCode(Json.str(card, "mobileNo"), req.str("verifyCode"))) {
            return ok(result("VERIFY_CODE_VALIDATE_FAIL", "验证码错误"));
        }
        card.addProperty("codeVerified", true);
        return ok(result("EXECUTE_SUCCESS", ""));
    }

    private Reply bindCard(Request req) {
        ShopState state = req.state();
        JsonObject card = state.find("pc_cards", "pactNo", req.str("pactNo"));
        if (card == null || !Json.str(card, "partnerUserId").equals(req.str("partnerUserId"))
                || !card.has("codeVerified")) {
            return fail("签约不存在或未验证");
        }
        sign(state.find("pc_users", "partnerUserId", req.str("partnerUserId")), card);
        return ok(result("EXECUTE_SUCCESS", ""));
    }

    // ---- password ----

    private Reply verifyPassword(Request req) {
        JsonObject user = req.state().find("pc_users", "partnerUserId", req.str("partnerUserId"));
        if (user == null || Json.str(user, "payPassword").isEmpty()) {
            return fail("未设置支付密码");
        }
        return req.str("password").equals(Json.str(user, "payPassword")) ? ok(result("EXECUTE_SUCCESS", ""))
                : fail("支付密码错误");
    }

    private Reply forgetPassword(Request req) {
        ShopState state = req.state();
        JsonObject card = state.find("pc_cards", "pactNo", req.str("pactNo"));
        JsonObject user = card == null ? null : state.find("pc_users", "partnerUserId", Json.str(card, "partnerUserId"));
        if (user == null || !Json.str(user, "realName").equals(req.str("realName"))
                || !Json.str(user, "certNo").equalsIgnoreCase(req.str("certNo"))
                || !Json.str(card, "mobileNo").equals(req.str("mobile"))) {
            return fail("信息与银行卡预留的不一致");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("requestId", req.required("缺少请求号", "requestId"));
        reset.addProperty("partnerUserId", Json.str(user, "partnerUserId"));
        reset.addProperty("mobile", req.str("mobile"));
        state.table("pc_resets").add(reset);
        return sendCode(state, req.str("mobile"));
    }

    private Reply sendResetPasswordCode(Request req) {
        JsonObject reset = req.state().find("pc_resets", "requestId", req.str("tradeNo"));
        return reset == null ? fail("请求不存在") : sendCode(req.state(), Json.str(reset, "mobile"));
    }

    private Reply resetPassword(Request req) {
        ShopState state = req.state();
        JsonObject reset = state.find("pc_resets", "requestId", req.str("tradeNo"));
        if (reset == null || !Json.str(reset, "partnerUserId").equals(req.str("partnerUserId"))) {
            return fail("请求不存在");
        }
        if (!state.takeSmsCode(Json.str(reset, "mobile"), req.str("verifyCode"))) {
            return ok(result("VERIFY_CODE_VALIDATE_FAIL", "验证码错误"));
        }
        state.find("pc_users", "partnerUserId", req.str("partnerUserId")).addProperty("payPassword", req.str("newPassword"));
        state.table("pc_resets").remove(reset);
        return ok(result("EXECUTE_SUCCESS", "支付密码已重设"));
    }

    // ---- helpers ----

    /** The shop order a trade number names. */
    static JsonObject order(ShopState state, String tradeNo) {
        for (String f : new String[]{"tradeNo", "trade_no", "order_sn", "orderSn", "order_id"}) {
            JsonObject order = state.find("orders", f, tradeNo);
            if (order != null) {
                return order;
            }
        }
        return null;
    }

    private static String userIdOf(JsonObject order) {
        return or(Json.str(order, "user_id"), Json.str(order, "userId"));
    }

    private static JsonObject trade(ShopState state, JsonObject order, String tradeNo) {
        JsonObject t = result("EXECUTE_SUCCESS", "");
        t.addProperty("tradeNo", tradeNo);
        t.addProperty("tradeName", "订单" + or(Json.str(order, "order_sn"), Json.str(order, "orderSn"), tradeNo));
        t.addProperty("tradeAmount", Json.money(Json.money(order, Json.str(order, "order_amount").isEmpty()
                ? "orderAmount" : "order_amount")));
        t.addProperty("tradeStatus", state.isOrderPaid(order) ? "TRADE_FINISHED" : "WAIT_BUYER_PAY");
        t.addProperty("partnerUserId", userIdOf(order));
        return t;
    }

    private static Reply newCard(ShopState state, String userId, String cardNo, String mobile) {
        cardNo = cardNo.replace(" ", "");
        JsonObject bank = null;
        for (JsonObject b : state.table("pc_banks")) {
            if (!cardNo.isEmpty() && cardNo.startsWith(Json.str(b, "prefix"))) {
                bank = b;
            }
        }
        if (bank == null) {
            return fail("不支持该银行卡");
        }
        for (JsonObject c : state.findAll("pc_cards", "partnerUserId", userId)) {
            if (cardNo.equals(Json.str(c, "cardNo")) && c.get("signed").getAsBoolean()) {
                return fail("该卡已绑定");
            }
        }
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号有误");
        }
        JsonObject card = new JsonObject();
        card.addProperty("pactNo", "P" + state.newId());
        card.addProperty("partnerUserId", userId);
        card.addProperty("bankCode", Json.str(bank, "bankCode"));
        card.addProperty("bankName", Json.str(bank, "bankName"));
        card.addProperty("cardType", Json.str(bank, "cardType"));
        card.addProperty("cardNo", cardNo);
        card.addProperty("mobileNo", mobile);
        card.addProperty("signed", false);
        state.table("pc_cards").add(card);
        state.putSmsCode(mobile, state.newCode(6));
        JsonObject data = result("EXECUTE_SUCCESS", "");
        data.addProperty("pactNo", Json.str(card, "pactNo"));
        return ok(data);
    }

    private static void sign(JsonObject user, JsonObject card) {
        card.addProperty("signed", true);
        if (Json.str(user, "defaultPactNo").isEmpty()) {
            user.addProperty("defaultPactNo", Json.str(card, "pactNo"));
        }
    }

    private static Reply sendCode(ShopState state, String mobile) {
        state.putSmsCode(mobile, state.newCode(6));
        return ok(result("EXECUTE_SUCCESS", ""));
    }

    private static JsonObject cardJson(JsonObject card) {
        JsonObject c = new JsonObject();
        for (String f : new String[]{"pactNo", "bankCode", "bankName", "cardType", "cardNo", "mobileNo"}) {
            c.addProperty(f, Json.str(card, f));
        }
        return c;
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMessage", message);
        return o;
    }

    private static Reply ok(JsonObject data) {
        return Reply.ok(data);
    }

    private static Reply fail(String message) {
        return Reply.ok(result("EXECUTE_FAIL", message));
    }

    private static String or(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }
}
