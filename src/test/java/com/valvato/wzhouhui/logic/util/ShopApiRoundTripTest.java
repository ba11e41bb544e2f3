/*
 * Runs a login and a cart round trip through RequestHelper against a ShopServer started for each
 * test, whose base URL reaches the app through the wzh.api.base system property. The call helper
 * sends one command and polls the main looper until the listener holds the reply. The test itself
 * writes the login reply's uid and token into the "wuzhouhui" preferences. Cart calls then succeed
 * only while that session is stored, which shows that the network layer adds it to each request.
 */
package com.valvato.wzhouhui.logic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import shopserver.ShopServer;

/**
 * The app's network layer against the shop server stand-in: a login, then goods put in the cart come back in it;
 * the network layer adds the stored session (uid, token) to the requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopApiRoundTripTest {

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /** Sends one command through RequestHelper and answers the text the listener got. */
    private static JSONObject call(String cmd, HashMap<String, Object> params) throws Exception {
        // Holds the reply text written by the listener so that the polling loop can see it.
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
        // Waits up to ten seconds and idles the main looper so queued listener callbacks can run.
        // With no reply, answer[0] stays null and the JSONObject constructor throws, which fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return new JSONObject(answer[0]);
    }

    @Test
    public void loginThenCartAddShowsInTheCart() throws Exception {
        HashMap<String, Object> login = new HashMap<String, Object>();
        login.put("phone", "13800138000");
        login.put("password", "wrong-one");
        login.put("login_type", "2");
        // A wrong password comes back as an ordinary reply whose data.success is 0 and whose msg
        // carries the error, not as a failed request.
        JSONObject refused = call("user.login", login);
        assertEquals(0, refused.optJSONObject("data").optInt("success"));
        assertEquals("手机号或密码错误", refused.optString("msg"));

        login.put("password", "abc12345");
        JSONObject user = call("user.login", login).optJSONObject("data").optJSONObject("user");
        String uid = user.optString("userId");
        assertEquals("10001", uid);
        SharedPreferences session = RuntimeEnvironment.getApplication()
                .getSharedPreferences("wuzhouhui", Context.MODE_PRIVATE);
        // commit writes synchronously, so the uid and token are stored before the next request
        // reads them.
        session.edit().putString("uid", uid).putString("token", user.optString("token")).commit();

        HashMap<String, Object> add = new HashMap<String, Object>();
        add.put("goodsId", "1001");
        add.put("goodsNums", 2);
        add.put("buyNow", "0");
        // A known goods id answers code 0, and an unknown one answers 404 and adds nothing, as the
        // single cart line below confirms.
        assertEquals(0, call("cart.add", add).optInt("code"));
        add.put("goodsId", "9999");
        assertEquals(404, call("cart.add", add).optInt("code"));

        HashMap<String, Object> list = new HashMap<String, Object>();
        JSONObject cart = call("cart.cart", list).optJSONObject("data");
        JSONArray lines = cart.optJSONArray("cartGoods");
        assertEquals(1, lines.length());
        assertEquals("1001", lines.optJSONObject(0).optString("goods_id"));
        assertEquals(2, lines.optJSONObject(0).optInt("goods_number"));
        // Two units of goods 1001 give a goodsAmount of "398.00", a string with two decimals.
        assertEquals("398.00", cart.optString("goodsAmount"));

        // With the session cleared, the same cart request answers code 385 instead of the cart.
        session.edit().clear().commit();
        assertTrue(call("cart.cart", list).optInt("code") == 385);
    }
}
