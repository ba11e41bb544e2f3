/*
 * Sends the after-sale commands through ApiClient to a ShopServer started for each test, with a
 * logged-in session written into the "wuzhouhui" preferences during setup. The answer helper
 * either requests a command or uploads files to a URL, then polls the main looper until the
 * callback holds the reply. Tests walk one received order line for goods 2001 (two units at
 * 129.00) through applying, quantity checks, submission, detail, withdrawal, sending back by
 * courier, proof upload and the older user.* application commands. Server state is read directly
 * to confirm what a command changed.
 */
package com.valvato.wzhouhui.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.global.team.library.utils.http.ResponseCallback;
import com.google.gson.Gson;
import com.valvato.wzhouhui.bean.AfterSaleListBean;
import com.valvato.wzhouhui.bean.AftersaleInfo;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import shopserver.ShopServer;

/**
 * The after-sale commands the screens send, through the app's ApiClient, against the server stand-in:
 * who may apply and for how many, review and withdrawal, sending the goods back, and the proof upload.
 * Seed: order WZ2026112830002 (received, goods 2001 x2 at 129.00), WZ2026112030003 (cancelled).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AftersaleRulesTest {

    /**
     * The received order used throughout; its line for goods 2001 holds two units.
     */
    private static final String ORDER = "WZ2026112830002";
    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // Every test starts a fresh server, so the login and the stored uid and token are repeated
        // before each one, ahead of any command that needs the session.
        HashMap<String, Object> login = params("phone", "13800138000", "password", "abc12345", "login_type", "2");
        JSONObject user = call("user.login", login).optJSONObject("data").optJSONObject("user");
        RuntimeEnvironment.getApplication().getSharedPreferences("wuzhouhui", Context.MODE_PRIVATE).edit()
                .putString("uid", user.optString("userId")).putString("token", user.optString("token")).commit();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * Pairs alternating key and value arguments into a map; the count must be even and each key a
     * String, or the index or the cast fails.
     */
    private static HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static JSONObject call(String cmd, HashMap<String, Object> params) throws Exception {
        return answer(cmd, null, params);
    }

    /** Sends a command (or, with url, an upload) through ApiClient and answers the JSON it got. */
    private static JSONObject answer(String cmd, String url, HashMap<String, Object> params) throws Exception {
        final String[] text = new String[1];
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(int requestCode, Object extra, String response) {
                text[0] = response;
            }
        };
        // A null url means a command request; otherwise the params, files included, are sent to
        // that URL through ApiClient.upload.
        if (url == null) {
            ApiClient.request(1, cmd, params, callback);
        } else {
            ApiClient.upload(1, url, params, callback);
        }
        // Waits up to ten seconds, idling the main looper so the callback can run; with no reply,
        // text[0] stays null and the JSONObject constructor throws.
        long end = System.currentTimeMillis() + 10000;
        while (text[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return new JSONObject(text[0]);
    }

    /**
     * A full application body for goods 2001 of ORDER with the given after-sale type and quantity,
     * and with no proof images.
     */
    private HashMap<String, Object> apply(String type, int number) {
        return params("order_sn", ORDER, "goods_id", "2001", "apply_number", number, "reason_id", "1",
                "reason", "质量问题", "problem_desc", "破了", "proof_images", "", "aftersales_type", type);
    }

    @Test
    public void applicationIsPricedReviewedAndWithdrawn() throws Exception {
        // The cancelled order refuses an application with code 1, while the received one returns a
        // form with its two units and four reasons.
        assertEquals(1, call("aftersales.applyReturn", params("order_sn", "WZ2026112030003", "goods_id", "1002")).optInt("code"));
        JSONObject form = call("aftersales.applyReturn", params("order_sn", ORDER, "goods_id", "2001")).optJSONObject("data");
        assertEquals(2, form.optInt("goods_number"));
        assertEquals(4, form.optJSONArray("reason_list").length());

        // Asking for 3 of the 2 bought units answers code 1; 1 unit gives a refund of 129.00, the
        // unit price.
        assertEquals(1, call("aftersales.modifyApplyNumber", params("order_sn", ORDER, "goods_id", "2001", "apply_number", 3)).optInt("code"));
        JSONObject one = call("aftersales.modifyApplyNumber", params("order_sn", ORDER, "goods_id", "2001", "apply_number", 1)).optJSONObject("data");
        assertEquals("129.00", one.optString("refund_amount"));
        assertEquals(1, one.optJSONObject("bind_info").optInt("bind_type"));

        // After submitting, the detail shows remain_time -1 and the 129.00 refund, and a new
        // application form for the same line is refused with a message.
        String applySn = call("aftersales.doReturn", apply("1", 1)).optJSONObject("data").optString("apply_sn");
        JSONObject detail = call("aftersales.applyDetail", params("order_sn", ORDER, "goods_id", "2001")).optJSONObject("data");
        assertEquals(-1, detail.optInt("remain_time"));
        assertEquals("129.00", detail.optJSONObject("return_info").optString("refund_amount"));
        assertEquals("该商品已申请售后", call("aftersales.applyReturn", params("order_sn", ORDER, "goods_id", "2001")).optString("msg"));

        // Withdrawal works once and the second cancel of the same apply_sn answers code 1;
        // afterwards the line can be applied for again and its apply_status_name on the server's
        // order is back to the apply label.
        assertEquals(0, call("aftersales.cancelReturn", params("apply_sn", applySn)).optInt("code"));
        assertEquals(1, call("aftersales.cancelReturn", params("apply_sn", applySn)).optInt("code"));
        assertEquals(0, call("aftersales.applyReturn", params("order_sn", ORDER, "goods_id", "2001")).optInt("code"));
        assertEquals("申请售后", server.state().find("orders", "order_sn", ORDER).getAsJsonArray("goods").get(0)
                .getAsJsonObject().get("apply_status_name").getAsString());
    }

    @Test
    public void approvedReturnIsSentBackByCourierWithItsNumber() throws Exception {
        // With a type "2" application for both units, the send-back form offers a courier list and
        // more than six days (6 × 86400 seconds) to ship.
        assertEquals(0, call("aftersales.doReturn", apply("2", 2)).optInt("code"));
        JSONObject form = call("aftersales.applySendback", params("order_sn", ORDER, "goods_id", "2001")).optJSONObject("data");
        assertTrue(form.optLong("remain_time") > 6 * 86400);
        assertEquals("顺丰速运", form.optJSONArray("shipping_list").optString(0));

        HashMap<String, Object> parcel = params("order_sn", ORDER, "goods_id", "2001", "sendback_type", "1", "shipping_name", "顺丰速运");
        // Without shipping_no the send-back is refused with a message asking for it; once the
        // number is added, the same call answers code 0.
        assertEquals("请填写物流单号", call("aftersales.doSendback", parcel).optString("msg"));
        parcel.put("shipping_no", "SF0001");
        assertEquals(0, call("aftersales.doSendback", parcel).optInt("code"));

        JSONObject detail = call("aftersales.applyDetail", params("order_sn", ORDER, "goods_id", "2001")).optJSONObject("data");
        // After sending back, the third step of sta_info is checked and the fourth is not, the
        // newest history entry records the send-back, and the form's remain_time drops to 0.
        JSONArray steps = detail.optJSONArray("sta_info");
        assertEquals(1, steps.optJSONObject(2).optInt("checked"));
        assertEquals(0, steps.optJSONObject(3).optInt("checked"));
        assertEquals("寄回了商品", detail.optJSONArray("history_info").optJSONObject(0).optString("log_desc"));
        assertEquals(0, call("aftersales.applySendback", params("order_sn", ORDER, "goods_id", "2001")).optJSONObject("data").optInt("remain_time"));
    }

    @Test
    public void everyUploadedProofGetsAKeptPath() throws Exception {
        File[] files = new File[2];
        // Two three-byte files in the app's cache folder are uploaded in one call, with the whole
        // File array passed as the uploadImgs[] value.
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(files[i]);
            out.write(new byte[]{1, 2, 3});
            out.close();
        }
        JSONArray kept = answer(null, server.baseUrl() + "/upload", params("imgType", "aftersale", "uploadImgs[]", files))
                .optJSONArray("data");
        assertEquals(2, kept.length());
        // Each uploaded file gets its own kept path under img/aftersale/ that ends with its own
        // file name, checked here on the second one.
        assertTrue(kept.optJSONObject(1).optString("local_file").startsWith("img/aftersale/"));
        assertTrue(kept.optJSONObject(1).optString("local_file").endsWith("proof1.jpg"));
    }

    @Test
    public void olderScreensApplyListAndWithdraw() throws Exception {
        // The older commands take different keys (orderSn, goodsId, because, description) for the
        // same kind of application; the cancelled order is again refused with code 1.
        HashMap<String, Object> apply = params("orderSn", ORDER, "goodsId", "2001", "type", "2", "because", "重复下单",
                "description", "不对", "apply_img", "", "goods_number", "1");
        assertEquals(0, call("user.addApply", apply).optInt("code"));
        assertEquals(1, call("user.addApply", params("orderSn", "WZ2026112030003", "goodsId", "1002", "type", "2",
                "because", "其他", "description", "x")).optInt("code"));

        String list = call("user.applyList", params("page", "1")).toString();
        // The list reply is parsed with Gson into AfterSaleListBean, whose rows sit under two
        // nested data levels; the new row has type "2" and status "1".
        AftersaleInfo row = new Gson().fromJson(list, AfterSaleListBean.class).getData().getData().getAfterSaleList().get(0);
        assertEquals("2", row.getApply_type());
        assertEquals("1", row.getApply_status());
        // applyCencel with cencel "1" withdraws the row, after which its detail reports
        // apply_status "4".
        assertEquals(0, call("user.applyCencel", params("afterSaleId", row.getAfterSaleId(), "cencel", "1")).optInt("code"));
        JSONObject detail = call("user.applyDetail", params("afterSaleId", row.getAfterSaleId())).optJSONObject("data").optJSONObject("data");
        assertEquals("4", detail.optString("apply_status"));
    }
}
