package shopserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The shop's web pages that the app's web view screens open (served under /page/): a promotion page that
 * lists the goods on sale, each a product link the app takes over, and the calls a page makes into the app
 * (callApp:// and appaction:// links). An unknown page is null (the server answers 404).
 */
public class WebPages {

    static byte[] html(String path, ShopState state) {
        if (!path.equals("/page/promo.html")) {
            return null;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head><body>");
        for (JsonObject g : state.table("goods")) {
            if (!"0".equals(Json.str(g, "is_on_sale"))) {
                String id = Json.str(g, "goods_id");
                b.append("<p><a href=\"").append(state.baseUrl()).append("/product").append(id).append(".html\">")
                        .append(Json.str(g, "goods_title")).append(" ¥").append(Json.str(g, "shop_price")).append("</a>")
                        .append(" <a href=\"callApp://addShopCart?goodsId=").append(id).append("&goodsNums=1\">加入购物车</a></p>");
            }
        }
        b.append("<p><a href=\"callApp://getCoupon?code=BABY-10\">领取优惠券</a></p>");
        b.append("<p><a href=\"appaction://login?from=").append(state.baseUrl()).append("/page/promo.html\">登录</a></p>");
        b.append("</body></html>");
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }
}
