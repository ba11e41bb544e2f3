package shopserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * User: message.send (an SMS code, answered as data since no SMS goes out), user.login (password,
 * or the SMS code with login_type 1), user.register and user.userinfo.
 */
public class UserHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("message.send", this::sendCode);
        r.on("user.login", this::login);
        r.on("user.register", this::register);
        r.on("user.userinfo", this::userInfo);
    }

    private Reply sendCode(Request req) {
        String phone = req.required("请输入手机号", "phone", "mobile");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(Reply.BAD_INPUT, "请输入正确的手机号");
        }
        String code = req.state().newCode(6);
        req.state().putSmsCode(phone, code);
        return Reply.ok(new JsonPrimitive(code), "验证码已发送");
    }

    private Reply login(Request req) {
        ShopState state = req.state();
        String phone = req.required("请输入手机号", "phone", "mobile", "account");
        JsonObject user = state.find("users", "phone", phone);
        boolean byCode = "1".equals(req.str("login_type"));
        boolean passed;
        if (byCode) {
            passed = user != null && state.takeSmsCode(phone, req.str("phoneCode", "password"));
        } else {
            String password = req.required("请输入密码", "password");
            passed = user != null && password.equals(Json.str(user, "password"));
        }
        if (!passed) {
            return failure(byCode ? "验证码错误" : "手机号或密码错误");
        }
        return signedIn(state, user, "登录成功");
    }

    private Reply register(Request req) {
        ShopState state = req.state();
        String phone = req.required("请输入手机号", "phone", "mobile");
        String password = req.required("请输入密码", "password");
        String confirm = req.str("confirm_password");
        if (!phone.matches("1\\d{10}")) {
            return failure("请输入正确的手机号");
        }
        if (password.length() < 6) {
            return failure("密码至少 6 位");
        }
        if (!confirm.isEmpty() && !confirm.equals(password)) {
            return failure("两次输入的密码不一致");
        }
        if (state.find("users", "phone", phone) != null) {
            return failure("该手机号已注册");
        }
        if (!state.takeSmsCode(phone, req.str("phoneCode", "code"))) {
            return failure("验证码错误");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", state.newId());
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickName", "wzh" + phone.substring(7));
        user.addProperty("avatar", "");
        user.addProperty("total_points", "0");
        state.table("users").add(user);
        return signedIn(state, user, "注册成功");
    }

    private Reply userInfo(Request req) {
        JsonObject user = req.requireUser();
        JsonObject data = new JsonObject();
        data.addProperty("success", 1);
        data.add("user", profile(req.state(), user, null));
        return Reply.ok(data);
    }

    private static Reply failure(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("success", 0);
        return Reply.ok(data, msg);
    }

    private static Reply signedIn(ShopState state, JsonObject user, String msg) {
        String token = state.openSession(user);
        JsonObject data = new JsonObject();
        data.addProperty("success", 1);
        data.addProperty("token", token);
        data.add("user", profile(state, user, token));
        return Reply.ok(data, msg).with("uid", new JsonPrimitive(Json.str(user, "userId")));
    }

    /** The user as the app reads it: ids, name, picture, phone and the counts of the "mine" page. */
    static JsonObject profile(ShopState state, JsonObject user, String token) {
        String userId = Json.str(user, "userId");
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("uid", userId);
        if (token != null) {
            p.addProperty("token", token);
        }
        p.addProperty("nickName", Json.str(user, "nickName"));
        p.addProperty("avatar", Json.str(user, "avatar"));
        p.addProperty("phoneNum", Json.str(user, "phone"));
        p.addProperty("phone", Json.str(user, "phone"));
        int noPay = 0, payed = 0, shipping = 0, review = 0;
        for (JsonObject order : state.findAll("orders", "user_id", userId)) {
            int status = OrdersHandler.status(state, order);
            if (status == OrdersHandler.UNPAID) {
                noPay++;
            } else if (status == OrdersHandler.PAID) {
                payed++;
            } else if (status == OrdersHandler.SHIPPED) {
                shipping++;
            } else if (status == OrdersHandler.RECEIVED) {
                review++;
            }
        }
        p.addProperty("order_no_pay", noPay);
        p.addProperty("order_payed", payed);
        p.addProperty("order_shipping", shipping);
        p.addProperty("order_review", review);
        p.addProperty("apply_count", state.findAll("aftersales", "user_id", userId).size());
        p.addProperty("total_points", Json.str(user, "total_points").isEmpty() ? "0" : Json.str(user, "total_points"));
        p.addProperty("collect_goods_count", String.valueOf(state.findAll("collects", "user_id", userId).size()));
        p.addProperty("care_brand_count", String.valueOf(state.findAll("brand_cares", "user_id", userId).size()));
        return p;
    }
}
