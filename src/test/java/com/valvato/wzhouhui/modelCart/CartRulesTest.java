/*
 * Runs cart commands against a local ShopServer and reads each answer through CartParser, as the
 * cart screens do. start signs in with a seeded phone and password and keeps the returned uid and
 * token in session. cart() and with() copy that map into every request, so each test acts as the
 * same user. call() is the blocking bridge: it sends through RequestHelper, polls the main looper
 * until onSuccess fills the answer or 10 seconds pass, and returns the raw body.
 */
package com.valvato.wzhouhui.modelCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.bean.NewCartInfoBean;
import com.valvato.wzhouhui.modelCart.bean.NewConfirmDataBean;
import com.valvato.wzhouhui.modelCart.bean.NewOrderGoodsAndInfo;
import com.valvato.wzhouhui.modelCart.data.CartParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import shopserver.ShopServer;

/**
 * The cart's rules as the cart screens read them (CartParser over the answers the app's network layer
 * gets): lines grouped by promotion with the group's strip on its first line and total on its last,
 * the full-minus money taken off once a group reaches its threshold, quantity limits, and a bad answer; and
 * the order preview with its cart written out whole, as a screen hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartRulesTest {

    private ShopServer server;
    /**
     * Holds the uid and token from the login in start. Each request copies this map and never
     * changes it.
     */
    private HashMap<String, Object> session = new HashMap<String, Object>();

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        HashMap<String, Object> login = new HashMap<String, Object>();
        login.put("phone", "13800138000");
        login.put("password", "abc12345");
        // The login answer nests the user under data.user, and userId and token are what the later
        // cart commands need.
        JSONObject user = new JSONObject(call("user.login", login)).optJSONObject("data").optJSONObject("user");
        session.put("uid", user.optString("userId"));
        session.put("token", user.optString("token"));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    private static String call(String cmd, HashMap<String, Object> params) throws Exception {
        final String[] answer = new String[1];
        RequestHelper.requestWithParams(1, cmd, params, new RequestHelper.ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object extra, String response) {
                answer[0] = response;
            }

            @Override
            public void onComplete(int requestCode, Object extra) {
            }
        });
        // On timeout the answer is returned as null, with no assertion here.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    /**
     * keyValues alternates names and values, so it must have an even length; an odd count reads
     * past the end and throws. A pair with the same name as a session key overrides it.
     */
    private CartBean cart(String cmd, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>(session);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return CartParser.parseCart(call(cmd, params));
    }

    @Test
    public void linesAreGroupedByPromotionAndFullMinusAppliesAtItsThreshold() throws Exception {
        // Lines are added in the order 1002, 2001, 1001, and the answer reorders them by
        // promotion.
        cart("cart.add", "goodsId", "1002", "goodsNums", 1);
        cart("cart.add", "goodsId", "2001", "goodsNums", 1);
        CartBean bean = cart("cart.add", "goodsId", "1001", "goodsNums", 1);

        ArrayList<CartProduct> lines = bean.getData().getCartGoods();
        assertEquals(3, lines.size());
        // promotion 601 (1001, 1002) comes first: its strip on the first line, its total on the last
        CartProduct first = lines.get(0), second = lines.get(1), other = lines.get(2);
        assertEquals("1002", first.getGoods_id());
        assertEquals("1001", second.getGoods_id());
        assertTrue(first.isShowNyuanNjian() && !first.isShowToalPrice());
        assertEquals("满199减20", first.getFullMinusSignBean().getName());
        assertTrue(second.isShowToalPrice() && !second.isShowNyuanNjian());
        assertEquals(268.0, second.getCartBaseInfo().getPayAmount(), 0.001); // 199 + 89 - 20
        assertEquals("2001", other.getGoods_id());
        assertTrue(other.getFullMinusSignBean() == null && other.isUseful());
        // The whole cart is 268 for promotion 601 plus 129 for goods 2001, giving 397.
        assertEquals(397.0, bean.getData().getPayAmount(), 0.001);

        // without 1002 the group still reaches 199 (1001 alone); without both it gets nothing off
        bean = cart("cart.edit", "recId", first.getRec_id(), "isChecked", "0");
        // Unchecking 1002 (89) leaves 1001 at 199, which still reaches the threshold: 199 - 20 +
        // 129 = 308.
        assertEquals(308.0, bean.getData().getPayAmount(), 0.001);
        bean = cart("cart.edit", "recId", second.getRec_id(), "isChecked", "0");
        // With 1001 unchecked as well, only 2001 counts, so the total is 129 with nothing taken
        // off.
        assertEquals(129.0, bean.getData().getPayAmount(), 0.001);
    }

    @Test
    public void quantityStaysWithinOneAndTheStockAndDeleteEmptiesTheCart() throws Exception {
        // 1002 has 3 left, 3001 none
        JSONObject soldOut = new JSONObject(call("cart.add", with("goodsId", "3001", "goodsNums", 1)));
        assertEquals("库存不足", soldOut.optString("msg"));
        CartBean bean = cart("cart.add", "goodsId", "1002", "goodsNums", 1);
        String recId = bean.getData().getCartGoods().get(0).getRec_id();

        // Goods 1002 has 3 in stock, so a quantity of 4 gets the stock message back.
        JSONObject tooMany = new JSONObject(call("cart.update", with("recId", recId, "goodsNums", 4)));
        assertEquals("库存不足", tooMany.optString("msg"));
        JSONObject none = new JSONObject(call("cart.update", with("recId", recId, "goodsNums", 0)));
        // A quantity of zero is answered with code 1 instead of a cart.
        assertEquals(1, none.optInt("code"));
        // Exactly the stock, 3, is accepted and shows on the line.
        assertEquals(3, cart("cart.update", "recId", recId, "goodsNums", 3).getData().getCartGoods().get(0).getGoods_number());

        // Deleting the only line leaves a cart that CartParser reports as empty.
        assertTrue(CartParser.isEmpty(cart("cart.delete", "recId", recId)));
        // Text that is not JSON parses to null rather than throwing.
        assertNull(CartParser.parseCart("not a cart"));
    }

    @Test
    public void anOrderPreviewWithItsCartCanBeHandedOn() throws Exception {
        CartProduct goods = new CartProduct();
        goods.setGoods_id("1001");
        goods.setGoods_number(1);
        ArrayList<CartProduct> lines = new ArrayList<CartProduct>();
        lines.add(goods);
        NewOrderGoodsAndInfo group = new NewOrderGoodsAndInfo();
        group.setGoods_list(lines);
        ArrayList<NewOrderGoodsAndInfo> groups = new ArrayList<NewOrderGoodsAndInfo>();
        groups.add(group);
        NewCartInfoBean cartInfos = new NewCartInfoBean();
        cartInfos.setGroupList(groups);
        // Writing the preview out throws if any object in the nested product, group and cart-info
        // graph is not serializable; that is the whole check.
        NewConfirmDataBean preview = new NewConfirmDataBean();
        preview.setCartInfos(cartInfos);
        // as an intent extra or saved state writes it
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(preview);
    }

    /**
     * Builds parameters the same way as cart() but returns them for call(), for answers read as
     * raw JSON.
     */
    private HashMap<String, Object> with(Object... keyValues) {
        HashMap<String, Object> params = new HashMap<String, Object>(session);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}
