package shopserver;

import com.google.gson.JsonObject;

/**
 * The web pages' commands: "user.shareMsg" {type}, what the signed-in user shares from a page (the share
 * dialog's title, text and link, and the money a friend gets: the coupon centre's first coupon).
 * The pages themselves are served by WebPages under /page/.
 */
public class WebHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("user.shareMsg", this::shareMsg);
    }

    private Reply shareMsg(Request req) {
        JsonObject user = req.requireUser();
        JsonObject gift = null;
        for (JsonObject c : req.state().table("coupons")) {
            if (gift == null && Json.integer(c, "center", 0) == 1) {
                gift = c;
            }
        }
        String amount = gift == null ? "0.00" : Json.str(gift, "type_money");
        String url = req.state().baseUrl() + "/page/promo.html?from=" + Json.str(user, "userId");
        JsonObject data = new JsonObject();
        data.addProperty("title", Json.str(user, "nickName") + " 邀你来逛");
        data.addProperty("desc", "好友领券立减 " + amount + " 元");
        data.addProperty("url", url);
        data.addProperty("amount", amount);
        data.addProperty("text", "分享给好友，好友下单立减 <font color=\"#E83E3E\">" + amount + "</font> 元");
        return Reply.ok(data);
    }
}
