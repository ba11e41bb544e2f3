/*
 * Serves the account calls on the rows ShopState keeps. Each handler reads the caller through
 * Request, checks the input, then changes the rows of its table in place or reads them, and wraps
 * the answer in Reply. Bad input comes back as Reply.error, or as a thrown ApiError where a helper
 * ends the call. Lists share page(), which clamps the page number into range; the history is the
 * exception and pages by a fixed 10.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Account: log out, change (or reset) the password, check an SMS code to bind or change the mobile,
 * feedback, the profile edit and interest list, cared brands, collected goods, browsing history
 * (footmarks), the real-name ID cards, and a person's zone head and follow lists ("follows" rows:
 * user_id follows follow_id).
 */
public class AccountHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("user.logout", this::logout);
        r.on("user.changePwd", this::changePassword);
        r.on("message.validate", this::validateCode);
        r.on("user.feedback", this::feedback);
        r.on("user.editUser", this::editUser);
        r.on("user.interestList", this::interests);
        r.on("user.careList", this::careList);
        r.on("user.collectList", this::collectList);
        r.on("user.footmark", this::footmarks);
        r.on("user.synfootmark", this::syncFootmarks);
        r.on("user.delfootmark", this::deleteFootmarks);
        r.on("realname.list", this::idCards);
        r.on("realname.add", this::saveIdCard);
        r.on("realname.delete", this::deleteIdCard);
        r.on("user/userinfo", this::personInfo);
        r.on("user/followlists", this::followList);
    }

    private Reply logout(Request req) {
        JsonObject user = req.user();
        if (user != null) {
            req.state().closeSessions(Json.str(user, "userId"));
        }
        return Reply.ok(new JsonObject(), "已退出登录");
    }

    /** The user's new password (6 to 16 letters or digits, typed twice); every session of the user ends. */
    private Reply changePassword(Request req) {
        JsonObject user = req.requireUser();
        String password = req.required("请输入新密码", "password");
        String confirm = req.str("confirm_password");
        if (password.length() < 6 || password.length() > 16 || !password.matches("\\w+")) {
            return Reply.error(Reply.BAD_INPUT, "密码需为 6-16 位字母或数字");
        }
        if (!confirm.isEmpty() && !confirm.equals(password)) {
            return Reply.error(Reply.BAD_INPUT, "两次输入的密码不一致");
        }
        user.addProperty("password", password);
        req.state().closeSessions(Json.str(user, "userId"));
        return Reply.ok(new JsonObject(), "密码修改成功");
    }

    /**
     * Checks the code last sent to the phone. Type 5 binds and 6 changes the signed-in user's mobile;
     * type 1 binds a third-party account (third_login_id) to the phone's user, made when new, and signs in.
     */
    private Reply validateCode(Request req) {
        ShopState state = req.state();
        String phone = req.required("请输入手机号", "phone", "mobile");
        String type = req.str("type");
        if (!phone.matches("1\\d{10}")) {
            return Reply.error(Reply.BAD_INPUT, "请输入正确的手机号");
        }
        JsonObject owner = state.find("users", "phone", phone);
        if ("5".equals(type) || "6".equals(type)) {
            JsonObject user = req.requireUser();
            // The objects themselves are compared: a phone already held by any other account
            // blocks binding or changing.
            if (owner != null && owner != user) {
                return Reply.error(Reply.BAD_INPUT, "该手机号已被其他账号绑定");
            }
            if (!state.takeSmsCode(phone, req.str("msgcode", "phoneCode", "code"))) {
                return Reply.error(Reply.BAD_INPUT, "验证码错误");
            }
            user.addProperty("phone", phone);
            JsonObject data = new JsonObject();
            data.addProperty("phone", phone);
            return Reply.ok(data, "手机号绑定成功");
        }
        String thirdId = req.required("缺少第三方账号", "third_login_id");
        if (!state.takeSmsCode(phone, req.str("msgcode", "phoneCode", "code"))) {
            return Reply.error(Reply.BAD_INPUT, "验证码错误");
        }
        if (owner == null) {
            owner = new JsonObject();
            owner.addProperty("userId", state.newId());
            owner.addProperty("phone", phone);
            owner.addProperty("password", "");
            // The nickname is wzh plus the last four of the phone's eleven digits, and the account
            // gets an empty password.
            owner.addProperty("nickName", "wzh" + phone.substring(7));
            owner.addProperty("avatar", "");
            state.table("users").add(owner);
        }
        owner.addProperty("third_login_id", thirdId);
        owner.addProperty("oauth_from", req.str("oauth_from"));
        String token = state.openSession(owner);
        JsonObject data = new JsonObject();
        data.addProperty("success", 1);
        data.addProperty("token", token);
        data.add("user", UserHandler.profile(state, owner, token));
        return Reply.ok(data, "绑定成功");
    }

    private Reply feedback(Request req) {
        String content = req.required("请输入反馈内容", "content").trim();
        if (content.isEmpty()) {
            return Reply.error(Reply.BAD_INPUT, "请输入反馈内容");
        }
        JsonObject user = req.user();
        JsonObject row = new JsonObject();
        row.addProperty("id", req.state().newId());
        row.addProperty("user_id", user == null ? "0" : Json.str(user, "userId"));
        row.addProperty("phone", req.str("phoneNumber", "phone"));
        row.addProperty("type", req.str("type"));
        row.addProperty("content", content);
        req.state().table("feedbacks").add(row);
        return Reply.ok(new JsonObject(), "感谢您的反馈");
    }

    /** Changes the fields sent (nickname 2 to 20 characters); an avatar sent as picture data (Base64) is kept at a new address. */
    private Reply editUser(Request req) {
        JsonObject user = req.requireUser();
        String nick = req.str("nickName").trim();
        if (!nick.isEmpty()) {
            if (nick.length() < 2 || nick.length() > 20) {
                return Reply.error(Reply.BAD_INPUT, "昵称需为 2-20 个字符");
            }
            user.addProperty("nickName", nick);
        }
        for (String field : new String[]{"sex", "birthday", "interest", "have_baby", "baby_sex", "baby_birthday"}) {
            String value = req.str(field);
            if (!value.isEmpty()) {
                user.addProperty(field, value);
            }
        }
        if (!req.str("avatar").isEmpty()) {
            byte[] picture;
            try {
                picture = java.util.Base64.getMimeDecoder().decode(req.str("avatar"));
            } catch (IllegalArgumentException e) {
                return Reply.error(Reply.BAD_INPUT, "头像图片有误");
            }
            user.addProperty("avatar", req.state().keepPicture("/img/avatar-" + Json.str(user, "userId") + "-" + req.state().newId() + ".png", picture));
        }
        JsonObject data = UserHandler.profile(req.state(), user, null);
        for (String field : new String[]{"sex", "birthday", "interest", "have_baby", "baby_sex", "baby_birthday"}) {
            data.addProperty(field, Json.str(user, field));
        }
        // Fixed values here: an edit never sends a coupon.
        data.addProperty("send_coupon", 0);
        data.addProperty("send_coupon_pic", "");
        return Reply.ok(data, "保存成功");
    }

    private Reply interests(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : req.state().table("categories")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(c, "cat_id").isEmpty() ? Json.str(c, "id") : Json.str(c, "cat_id"));
            item.addProperty("name", Json.str(c, "cat_name").isEmpty() ? Json.str(c, "name") : Json.str(c, "cat_name"));
            item.addProperty("pic_path", Json.str(c, "cat_img"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    private Reply careList(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> brands = new ArrayList<>();
        for (JsonObject care : req.state().findAll("brand_cares", "user_id", Json.str(user, "userId"))) {
            JsonObject b = req.state().find("brands", "brand_id", Json.str(care, "brand_id"));
            if (b != null) {
                JsonObject item = b.deepCopy();
                item.addProperty("description", Json.str(b, "country_name"));
                item.addProperty("is_care", 1);
                item.addProperty("is_display", 1);
                brands.add(item);
            }
        }
        return page(req, "pageNo", "brands", brands);
    }

    private Reply collectList(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject c : req.state().findAll("collects", "user_id", Json.str(user, "userId"))) {
            JsonObject g = req.state().find("goods", "goods_id", Json.str(c, "goods_id"));
            if (g != null) {
                JsonObject item = goodsItem(g);
                item.addProperty("goodsId", Json.str(g, "goods_id"));
                item.addProperty("goods_title", Json.str(g, "goods_title"));
                products.add(item);
            }
        }
        return page(req, "pageNo", "products", products);
    }

    /** The goods the user looked at, newest first. */
    private Reply footmarks(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> marks = req.state().findAll("footmarks", "user_id", Json.str(user, "userId"));
        // visit_time is kept as a string of seconds and parsed on each sort, so rows must hold a
        // number there.
        marks.sort((a, b) -> Long.compare(Long.parseLong(Json.str(b, "visit_time")), Long.parseLong(Json.str(a, "visit_time"))));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : marks) {
            JsonObject g = req.state().find("goods", "goods_id", Json.str(m, "goods_id"));
            if (g != null) {
                JsonObject item = goodsItem(g);
                item.addProperty("goods_id", Json.str(g, "goods_id"));
                item.addProperty("goods_name", Json.str(g, "goods_title"));
                item.addProperty("visit_time", Long.parseLong(Json.str(m, "visit_time")));
                list.add(item);
            }
        }
        // The page size is fixed at 10 and page_size is not read. The page number is clamped: 25
        // goods and page 9 give page 3 with 5 rows.
        int size = 10;
        int pageCount = Math.max(1, (list.size() + size - 1) / size);
        int pageNo = Math.min(Math.max(1, req.integer("page", 1)), pageCount);
        JsonObject data = new JsonObject();
        data.addProperty("page", pageNo);
        data.addProperty("page_count", pageCount);
        data.add("list", Json.arrayOf(list.subList((pageNo - 1) * size, Math.min(list.size(), pageNo * size))));
        return Reply.ok(data);
    }

    /** Adds the goods looked at while signed out (goods_ids "[1001,1002]" or "1001,1002") to the history. */
    private Reply syncFootmarks(Request req) {
        JsonObject user = req.requireUser();
        String userId = Json.str(user, "userId");
        for (String id : req.str("goods_ids").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.isEmpty() || req.state().find("goods", "goods_id", id) == null) {
                continue;
            }
            addFootmark(req.state(), userId, id);
        }
        return Reply.ok(new JsonObject());
    }

    /** Puts the goods first in the user's history, seen now (once per goods; first also within the same second). */
    static void addFootmark(ShopState state, String userId, String goodsId) {
        state.table("footmarks").removeIf(m -> userId.equals(Json.str(m, "user_id")) && goodsId.equals(Json.str(m, "goods_id")));
        JsonObject mark = new JsonObject();
        mark.addProperty("user_id", userId);
        mark.addProperty("goods_id", goodsId);
        mark.addProperty("visit_time", String.valueOf(System.currentTimeMillis() / 1000));
        state.table("footmarks").add(0, mark);
    }

    private Reply deleteFootmarks(Request req) {
        JsonObject user = req.requireUser();
        String userId = Json.str(user, "userId");
        req.state().table("footmarks").removeIf(m -> userId.equals(Json.str(m, "user_id")));
        return Reply.ok(new JsonObject(), "已清空");
    }

    private Reply idCards(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> lists = new ArrayList<>();
        for (JsonObject card : req.state().findAll("realnames", "user_id", Json.str(user, "userId"))) {
            JsonObject item = card.deepCopy();
            String id = Json.str(card, "card_id_orig");
            // The 18 characters keep their first four and last four, with ten stars between.
            // saveIdCard only stores numbers of that length.
            item.addProperty("card_id", id.substring(0, 4) + "**********" + id.substring(14));
            lists.add(item);
        }
        return page(req, "page", "lists", lists);
    }

    /** Adds (id "0") or changes one of the user's ID cards: a real name and an 18-character number. */
    private Reply saveIdCard(Request req) {
        JsonObject user = req.requireUser();
        String name = req.required("姓名不能为空", "username").trim();
        String number = req.required("身份证号不能为空", "card_id").trim().toUpperCase();
        if (!number.matches("\\d{17}[\\dX]")) {
            return Reply.error(Reply.BAD_INPUT, "请填写正确的身份证号码");
        }
        String id = req.str("id");
        JsonObject card;
        if (id.isEmpty() || "0".equals(id)) {
            card = new JsonObject();
            card.addProperty("id", req.state().newId());
            card.addProperty("user_id", Json.str(user, "userId"));
            req.state().table("realnames").add(card);
        } else {
            card = req.state().find("realnames", "id", id);
            if (card == null || !Json.str(user, "userId").equals(Json.str(card, "user_id"))) {
                return Reply.error(Reply.NOT_FOUND, "身份信息不存在");
            }
        }
        card.addProperty("username", name);
        card.addProperty("card_id_orig", number);
        // Only the addresses are made for image1 and image2, and the front and _orig fields get
        // the same one. The picture sent is not kept, unlike the avatar in editUser.
        String base = req.state().baseUrl() + "/img/idcard-" + Json.str(card, "id");
        if (!req.str("image1").isEmpty()) {
            card.addProperty("card_img_front", base + "-1.png");
            card.addProperty("card_img_front_orig", base + "-1.png");
        }
        if (!req.str("image2").isEmpty()) {
            card.addProperty("card_img_back", base + "-2.png");
            card.addProperty("card_img_back_orig", base + "-2.png");
        }
        return Reply.ok(new JsonObject(), "保存成功");
    }

    private Reply deleteIdCard(Request req) {
        JsonObject user = req.requireUser();
        String id = req.required("缺少身份信息", "id");
        boolean removed = req.state().table("realnames")
                .removeIf(c -> id.equals(Json.str(c, "id")) && Json.str(user, "userId").equals(Json.str(c, "user_id")));
        return removed ? Reply.ok(new JsonObject(), "删除成功") : Reply.error(Reply.NOT_FOUND, "身份信息不存在");
    }

    /** A person's zone head (fid, default the viewer): counts, and whether the viewer follows them. */
    private Reply personInfo(Request req) {
        JsonObject viewer = req.user();
        String viewerId = viewer == null ? "0" : Json.str(viewer, "userId");
        String fid = req.str("fid");
        if (fid.isEmpty()) {
            fid = viewerId;
        }
        JsonObject person = person(req.state(), fid);
        if (person == null) {
            return Reply.error(Reply.NOT_FOUND, "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", fid);
        data.addProperty("nickname", Json.str(person, "nickName").isEmpty() ? Json.str(person, "nickname") : Json.str(person, "nickName"));
        data.addProperty("avatar", Json.str(person, "avatar"));
        data.addProperty("followsNum", String.valueOf(req.state().findAll("follows", "user_id", fid).size()));
        data.addProperty("fansNum", String.valueOf(req.state().findAll("follows", "follow_id", fid).size()));
        data.addProperty("points", Json.str(person, "total_points").isEmpty() ? "0" : Json.str(person, "total_points"));
        data.addProperty("followed", follows(req.state(), viewerId, fid) ? "1" : "0");
        data.addProperty("self", fid.equals(viewerId) ? "1" : "0");
        return Reply.ok(data);
    }

    /**
     * Whom fid (default the viewer) follows (type "0") or who follows fid (else), each with its status
     * for the viewer: 0 none, 1 follows the viewer, 2 followed by the viewer, 3 both.
     */
    private Reply followList(Request req) {
        ShopState state = req.state();
        JsonObject viewer = req.user();
        String viewerId = viewer == null ? "0" : Json.str(viewer, "userId");
        String fid = req.str("fid");
        if (fid.isEmpty()) {
            fid = viewerId;
        }
        if ("0".equals(fid)) {
            throw new ApiError(Reply.LOGIN_NEEDED, "请重新登录");
        }
        boolean follows = "0".equals(req.str("type"));
        JsonArray list = new JsonArray();
        // With type "0" the rows where fid is user_id give whom fid follows. Any other type reads
        // the rows where fid is follow_id.
        for (JsonObject row : state.findAll("follows", follows ? "user_id" : "follow_id", fid)) {
            String other = Json.str(row, follows ? "follow_id" : "user_id");
            JsonObject person = person(state, other);
            JsonObject item = new JsonObject();
            item.addProperty("uid", other);
            item.addProperty("fid", other);
            item.addProperty("nickname", person == null ? "" : (Json.str(person, "nickName").isEmpty() ? Json.str(person, "nickname") : Json.str(person, "nickName")));
            item.addProperty("avatar", person == null ? "" : Json.str(person, "avatar"));
            item.addProperty("dateline", Json.str(row, "dateline"));
            int status = (follows(state, viewerId, other) ? 2 : 0) + (follows(state, other, viewerId) ? 1 : 0);
            item.addProperty("status", String.valueOf(status));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("followList", list);
        return Reply.ok(data);
    }

    private static boolean follows(ShopState state, String userId, String followId) {
        for (JsonObject row : state.findAll("follows", "user_id", userId)) {
            if (followId.equals(Json.str(row, "follow_id"))) {
                return true;
            }
        }
        return false;
    }

    /** A user, or a poster known only from the posts table (uid, nickname, avatar). */
    private static JsonObject person(ShopState state, String uid) {
        JsonObject user = state.find("users", "userId", uid);
        return user != null ? user : state.find("posts", "uid", uid);
    }

    /** A goods row as the lists of the "mine" pages read it. */
    private static JsonObject goodsItem(JsonObject g) {
        JsonObject item = new JsonObject();
        item.addProperty("goods_img", Json.str(g, "goods_thumb").isEmpty() ? Json.str(g, "original_img") : Json.str(g, "goods_thumb"));
        item.addProperty("goods_price", Json.str(g, "shop_price"));
        item.addProperty("market_price", Json.str(g, "market_price"));
        item.addProperty("goods_num", Json.integer(g, "goods_number", 0));
        item.addProperty("is_on_sale", Json.str(g, "is_on_sale"));
        item.add("save_price", new JsonPrimitive(Json.money(Json.money(g, "market_price").subtract(Json.money(g, "shop_price")))));
        return item;
    }

    /** One page (page_size, default 10) of the rows under listName, with the page number under pageName. */
    private static Reply page(Request req, String pageName, String listName, List<JsonObject> rows) {
        // A page_size of 0 or less counts as 1. With no rows, pageCount is still 1, so the answer
        // is page 1 with an empty list.
        int size = Math.max(1, req.integer("page_size", 10));
        int pageCount = Math.max(1, (rows.size() + size - 1) / size);
        int pageNo = Math.min(Math.max(1, req.integer(pageName, 1)), pageCount);
        JsonObject data = new JsonObject();
        data.addProperty(pageName, pageNo);
        data.addProperty("pageCount", pageCount);
        data.addProperty("total", rows.size());
        data.add(listName, Json.arrayOf(rows.subList((pageNo - 1) * size, Math.min(rows.size(), pageNo * size))));
        return Reply.ok(data);
    }
}
