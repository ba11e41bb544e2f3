/*
 * Rebuilds every message kind from the state on each call, so nothing but read marks is stored.
 * Each row id is prefixed by its source (o, f, np, c, l, n, t, p), which keeps the marks in
 * message_reads apart across kinds. A row's sta is fixed when messages builds the row, so a fans
 * or notices page that list marks read still returns sta "0" for rows that were unread before the
 * call. Rows sort by numeric dateline, newest first, and rows with no numeric dateline count as 0
 * and come last, in the order they were built. format turns those seconds into GMT+8 text, or ""
 * when the value is not a number.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The message centre: each kind of message is derived from the state for the signed-in user, newest first.
 * ctype 1 orders ("orders": one message per order, from its pay and ship state); 4 fans and follow ("follows":
 * someone followed you (row ctype 1), posts of the people you follow (3); "post_comments" and "post_likes" on
 * your posts by others (2, 4)); 0 and 5 notices (the data file's "notices"); 6 group buys ("tuans" you are in);
 * 7 promotions ("promotions"). Commands: user/allmessagelist (each kind: title, newest message, unread count),
 * user/messagelist {ctype,page,page_size} (one page; listed fans and notices count as read), message/read
 * {msg_id} (table "message_reads" {user_id,msg_id}), push.iosMsg (notices and promotions for the older message
 * centre).
 */
public class MessagesHandler extends Handler {

    /** The kinds the message centre's home lists: ctype and title. */
    static final String[][] KINDS = {{"1", "订单消息"}, {"4", "粉丝与关注"}, {"5", "系统通知"}, {"6", "拼团消息"}, {"7", "促销活动"}};

    @Override
    public void register(Registry r) {
        r.on("user/allmessagelist", this::home);
        r.on("user/messagelist", this::list);
        r.on("message/read", this::read);
        r.on("push.iosMsg", this::pushMessages);
    }

    private Reply home(Request req) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        JsonArray kinds = new JsonArray();
        for (String[] kind : KINDS) {
            List<JsonObject> rows = messages(state, me, kind[0]);
            JsonObject item = new JsonObject();
            item.addProperty("title", kind[1]);
            item.addProperty("ctype", Integer.parseInt(kind[0]));
            int unread = 0;
            for (JsonObject row : rows) {
                unread += "0".equals(Json.str(row, "sta")) ? 1 : 0;
            }
            item.addProperty("unreadTotal", unread);
            if (!rows.isEmpty()) {
                JsonObject newest = new JsonObject();
                newest.addProperty("content", Json.str(rows.get(0), "content"));
                newest.addProperty("add_time_friendly", Json.str(rows.get(0), "add_time_friendly"));
                item.add("list", newest);
            }
            kinds.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("messgae", kinds);
        return Reply.ok(data);
    }

    /**
     * One page (page_size, default 10) of one kind; a page past the last is empty. Fans and follow (4) and
     * notices (5), whose screens send no read, count as read once listed.
     */
    private Reply list(Request req) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        String ctype = req.required("缺少消息类型", "ctype");
        List<JsonObject> rows = messages(state, me, ctype);
        int size = Math.max(1, req.integer("page_size", 10));
        int page = Math.max(1, req.integer("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            list.add(rows.get(i));
            if (("4".equals(ctype) || "5".equals(ctype)) && !isRead(state, me, Json.str(rows.get(i), "id"))) {
                markRead(state, me, Json.str(rows.get(i), "id"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("curPage", page);
        data.addProperty("pageSize", size);
        data.addProperty("totalPages", Math.max(1, (rows.size() + size - 1) / size));
        data.addProperty("count", list.size());
        data.addProperty("totalCount", rows.size());
        data.add("messageList", list);
        return Reply.ok(data);
    }

    private Reply read(Request req) {
        ShopState state = req.state();
        String me = Json.str(req.requireUser(), "userId");
        String msgId = req.required("缺少消息编号", "msg_id");
        if (!isRead(state, me, msgId)) {
            markRead(state, me, msgId);
        }
        return Reply.ok(new JsonObject());
    }

    private static void markRead(ShopState state, String me, String msgId) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", me);
        row.addProperty("msg_id", msgId);
        state.table("message_reads").add(row);
    }

    /** Notices (Message_Type "1") and promotions with their page as "[link]" in the text, push_time in seconds. */
    private Reply pushMessages(Request req) {
        ShopState state = req.state();
        JsonArray items = new JsonArray();
        for (JsonObject n : state.table("notices")) {
            items.add(pushItem(Json.str(n, "title"), Json.str(n, "content"), Json.str(n, "add_time"), "1"));
        }
        for (JsonObject p : state.table("promotions")) {
            items.add(pushItem(Json.str(p, "name"), Json.str(p, "code_desc") + "[" + Json.str(p, "url") + "]", "", "2"));
        }
        JsonObject inner = new JsonObject();
        inner.add("a", items);
        JsonObject data = new JsonObject();
        data.addProperty("success", "1");
        data.add("data", inner);
        return Reply.ok(data);
    }

    private static JsonObject pushItem(String title, String content, String pushTime, String type) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("content", content);
        item.addProperty("push_time", pushTime);
        item.addProperty("Message_Type", type);
        return item;
    }

    /** The messages of one kind for a user, newest first, each with its read state (sta "1" read, "0" unread). */
    static List<JsonObject> messages(ShopState state, String me, String ctype) {
        List<JsonObject> rows = new ArrayList<>();
        switch (ctype) {
            case "1":
                for (JsonObject o : state.findAll("orders", "user_id", me)) {
                    JsonObject row = row(state, me, "o" + Json.str(o, "order_id"), "1", Json.str(o, "add_time"));
                    row.addProperty("title", "订单 " + Json.str(o, "order_sn"));
                    row.addProperty("content", orderText(state, o));
                    row.addProperty("orderId", Json.str(o, "order_id"));
                    row.addProperty("money", Json.str(o, "order_amount"));
                    JsonElement shipping = o.get("shipping");
                    row.addProperty("shippingName", shipping != null && shipping.isJsonObject()
                            ? Json.str(shipping.getAsJsonObject(), "shipping_name") : "");
                    JsonArray goods = Json.array(o, "goods");
                    row.addProperty("image", goods.size() > 0 ? Json.str(goods.get(0).getAsJsonObject(), "goods_thumb") : "");
                    row.addProperty("goods_id", goods.size() > 0 ? Json.str(goods.get(0).getAsJsonObject(), "goods_id") : "");
                    rows.add(row);
                }
                break;
            case "4":
                for (JsonObject f : state.findAll("follows", "follow_id", me)) {
                    rows.add(personRow(state, me, "f" + Json.str(f, "user_id"), "1", Json.str(f, "dateline"),
                            Json.str(f, "user_id"), "关注了你", null));
                }
                for (JsonObject f : state.findAll("follows", "user_id", me)) {
                    for (JsonObject post : state.findAll("posts", "uid", Json.str(f, "follow_id"))) {
                        rows.add(personRow(state, me, "np" + Json.str(post, "pid"), "3", Json.str(post, "dateline"),
                                Json.str(post, "uid"), "发布了新帖子：" + Json.str(post, "message"), post));
                    }
                }
                for (JsonObject post : state.findAll("posts", "uid", me)) {
                    for (JsonObject c : state.findAll("post_comments", "pid", Json.str(post, "pid"))) {
                        if (!me.equals(Json.str(c, "user_id"))) {
                            rows.add(personRow(state, me, "c" + Json.str(c, "id"), "2", Json.str(c, "dateline"),
                                    Json.str(c, "user_id"), "评论了你：" + Json.str(c, "comment"), post));
                        }
                    }
                    for (JsonObject l : state.findAll("post_likes", "pid", Json.str(post, "pid"))) {
                        if (!me.equals(Json.str(l, "user_id"))) {
                            rows.add(personRow(state, me, "l" + Json.str(post, "pid") + "-" + Json.str(l, "user_id"), "4",
                                    Json.str(l, "dateline"), Json.str(l, "user_id"), "赞了你的帖子", post));
                        }
                    }
                }
                break;
            case "0":
            case "5":
                for (JsonObject n : state.table("notices")) {
                    JsonObject row = row(state, me, "n" + Json.str(n, "id"), ctype, Json.str(n, "add_time"));
                    row.addProperty("title", Json.str(n, "title"));
                    row.addProperty("content", Json.str(n, "content"));
                    rows.add(row);
                }
                break;
            case "6":
                for (JsonObject t : state.table("tuans")) {
                    JsonArray members = Json.array(t, "members");
                    boolean in = false;
                    for (JsonElement m : members) {
                        in |= me.equals(Json.str(m.getAsJsonObject(), "user_id"));
                    }
                    if (in && members.size() > 0) {
                        JsonObject leader = members.get(0).getAsJsonObject();
                        JsonObject goods = state.find("goods", "goods_id", Json.str(t, "goods_id"));
                        JsonObject row = row(state, me, "t" + Json.str(t, "tuan_id"), "6", "");
                        row.addProperty("rel_id", Json.str(t, "tuan_id"));
                        row.addProperty("rel_user_id", Json.str(leader, "user_id"));
                        row.addProperty("nickname", Json.str(leader, "nickname"));
                        row.addProperty("avatar", Json.str(leader, "avatar"));
                        row.addProperty("content", "拼团「" + (goods == null ? Json.str(t, "goods_id") : Json.str(goods, "goods_title"))
                                + "」已有 " + members.size() + " 人参团");
                        rows.add(row);
                    }
                }
                break;
            case "7":
                for (JsonObject p : state.table("promotions")) {
                    JsonObject row = row(state, me, "p" + Json.str(p, "id"), "7", "");
                    row.addProperty("title", Json.str(p, "name"));
                    row.addProperty("content", Json.str(p, "code_desc"));
                    row.addProperty("url", Json.str(p, "url"));
                    rows.add(row);
                }
                break;
            default:
                break;
        }
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        return rows;
    }

    private static String orderText(ShopState state, JsonObject order) {
        int status = Json.integer(order, "order_status", 0);
        if (status >= 3) {
            return "订单已完成，欢迎评价";
        }
        if (status == 2) {
            return "订单已发货";
        }
        return state.isOrderPaid(order) ? "订单已付款，等待发货" : "订单已提交，等待付款";
    }

    /** A message about another person (rel_user_id): their name and picture, and the post it is about. */
    private static JsonObject personRow(ShopState state, String me, String id, String ctype, String time,
                                        String uid, String content, JsonObject post) {
        JsonObject row = row(state, me, id, ctype, time);
        JsonObject person = state.find("users", "userId", uid);
        if (person == null) {
            person = state.find("posts", "uid", uid);
        }
        String name = person == null ? uid : Json.str(person, "nickName").isEmpty() ? Json.str(person, "nickname") : Json.str(person, "nickName");
        row.addProperty("rel_user_id", uid);
        row.addProperty("nickname", name);
        row.addProperty("username", name);
        row.addProperty("avatar", person == null ? "" : Json.str(person, "avatar"));
        row.addProperty("content", content);
        if (post != null) {
            row.addProperty("pid", Json.str(post, "pid"));
            row.addProperty("rel_id", Json.str(post, "pid"));
            JsonArray images = Json.array(post, "images");
            row.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : "");
        }
        return row;
    }

    private static JsonObject row(ShopState state, String me, String id, String ctype, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("user_id", me);
        row.addProperty("ctype", ctype);
        row.addProperty("sta", isRead(state, me, id) ? "1" : "0");
        row.addProperty("add_time", format(time));
        row.addProperty("add_time_friendly", format(time));
        row.addProperty("dateline", time);
        return row;
    }

    private static boolean isRead(ShopState state, String me, String msgId) {
        for (JsonObject r : state.findAll("message_reads", "user_id", me)) {
            if (msgId.equals(Json.str(r, "msg_id"))) {
                return true;
            }
        }
        return false;
    }

    private static long time(JsonObject row) {
        try {
            return Long.parseLong(Json.str(row, "dateline"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds since 1970 as "yyyy-MM-dd HH:mm" (China time); "" when there is no time. */
    static String format(String seconds) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return f.format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
