/*
 * Drives the older after-sale screens under Robolectric and checks the rows they leave in the
 * server state's aftersales table. Screens are opened with the extras an order screen would send
 * (orderBean and position, or data). ListViews are laid out by hand so that row views exist, and
 * reasons are picked from the latest popup window. A camera photo is faked by calling
 * onActivityResult with request code 3 and a bitmap under data. next carries each screen on to the
 * one it started, so a test can follow the flow through to the after-sale manager.
 */
package com.valvato.wzhouhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.widget.MultiGridView;
import com.valvato.wzhouhui.model.mine.activity.MineTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older after-sale screens against the server stand-in: asking for after-sale on an order (the
 * order's goods, then the application form) and returning goods (the after-sale manager, an
 * application's progress and its edit form). Seed: order WZ2026112830002 (received, goods 2001 x2 at
 * 129.00); application AS2026120330001 (order WZ2026120130001, goods 1001, refund only, under review).
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAftersaleJobsTest extends MineTestBase {

    /**
     * A ListView creates no child views until it is measured and laid out; the 4000-pixel height
     * keeps every row of these short lists present for getChildAt.
     */
    private static ListView laidOut(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Picks the reason of the open reason popup at that place. */
    private static void pickReason(int position) {
        // The reason list is looked up in the application's most recent popup window, so this must
        // run right after the click that opens that popup; position serves as view index, position
        // and id alike.
        ListView reasons = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.coupon_list);
        laidOut(reasons).performItemClick(reasons.getChildAt(position), position, position);
    }

    /**
     * Scans the whole table and keeps the last match, so if one goods id has several applications
     * the row added last wins; it returns null when there is none.
     */
    private JsonObject application(String goodsId) {
        JsonObject found = null;
        for (JsonObject a : server.state().table("aftersales")) {
            if (goodsId.equals(a.get("goods_id").getAsString())) {
                found = a;
            }
        }
        return found;
    }

    /** A photo taken by the camera, as its crop page gives it back. */
    private static Intent cameraPhoto() {
        return new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
    }

    /** Order WZ2026112830002 as the order screens pass it on. */
    private static OrderDetailItemBean receivedOrder() {
        // sub_total 258.00 is 2 x 129.00 for goods 2001, which is the total the application form
        // shows.
        return new Gson().fromJson("{\"orderType\":\"4\",\"orderId\":\"30002\",\"orderSn\":\"WZ2026112830002\","
                + "\"create_time\":\"1765200000\",\"products\":{\"product_list\":[{\"goodsId\":\"2001\",\"qty\":\"2\","
                + "\"sub_total\":\"258.00\"}]}}", OrderDetailItemBean.class);
    }

    /** The screen opened for the first goods of that order, as an order screen opens it. */
    private static <T extends Activity> T openedForGoods(Class<T> screen) {
        Bundle extras = new Bundle();
        extras.putSerializable("orderBean", receivedOrder());
        // position 0 selects the first product_list entry, goods 2001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras).putExtra("position", 0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void askingForAReturnOfAnOrdersGoodsReachesTheManager() {
        OrderDetailItemBean order = receivedOrder();
        Bundle extras = new Bundle();
        extras.putSerializable("data", order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyForReturnActivity.class).putExtras(extras);
        ApplyForReturnActivity goods = Robolectric.buildActivity(ApplyForReturnActivity.class, intent).setup().get();
        // This screen takes the order under data rather than orderBean; the first row's apply
        // button opens the form.
        laidOut((ListView) goods.findViewById(R.id.apply_for_return_list)).getChildAt(0).findViewById(R.id.ar_apply).performClick();

        AskAfterSale ask = next(goods, AskAfterSale.class);
        assertEquals("￥258.00(含发货邮费)", ((TextView) ask.findViewById(R.id.total_price)).getText().toString());
        // tuihuo selects returning the goods, which is stored as aftersales_type 2 below.
        ask.findViewById(R.id.tuihuo).performClick();
        ask.findViewById(R.id.goods_status).performClick();
        pickReason(3);
        assertEquals("商品质量问题", ((TextView) ask.findViewById(R.id.goods_status)).getText().toString());
        ((EditText) ask.findViewById(R.id.et_return_desc)).setText("尺码偏小");
        // Request code 3 is the path the camera photo comes back on; one photo gives one proof
        // image.
        ask.onActivityResult(3, Activity.RESULT_OK, cameraPhoto());
        ask.findViewById(R.id.submmit_request).performClick();

        next(ask, AfterSaleManager.class);
        JsonObject sent = application("2001");
        assertEquals("2", sent.get("aftersales_type").getAsString());
        // The refund count is the order's whole quantity of 2.
        assertEquals(2, sent.get("refund_goods_number").getAsInt());
        assertEquals("商品质量问题", sent.get("reason").getAsString());
        assertEquals("尺码偏小", sent.get("problem_desc").getAsString());
        assertEquals(1, sent.getAsJsonArray("proof_images").size());
    }

    @Test
    public void aDescriptionKeepsTheSpacesBetweenItsWords() {
        AskAfterSale ask = openedForGoods(AskAfterSale.class);
        ask.findViewById(R.id.goods_status).performClick();
        pickReason(3);
        ((EditText) ask.findViewById(R.id.et_return_desc)).setText("too small");
        // No photo is added here, so only the reason and the description with its inner space are
        // checked.
        ask.findViewById(R.id.submmit_request).performClick();

        next(ask, AfterSaleManager.class);
        assertEquals("too small", application("2001").get("problem_desc").getAsString());
    }

    @Test
    public void theBackButtonLeavesTheAfterSaleForm() {
        AfterSaleForOrder form = openedForGoods(AfterSaleForOrder.class);
        form.findViewById(R.id.left_layout).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aNewReturnFromTheReturnFormTakesPhotos() {
        GoodsReturnActivity form = openedForGoods(GoodsReturnActivity.class);
        MultiGridView photos = (MultiGridView) form.findViewById(R.id.uploadPicGridView);
        waitFor(() -> photos.getAdapter() != null);
        // With no photo the grid holds only the add cell; one photo makes the count 2.
        assertEquals("the add cell", 1, photos.getAdapter().getCount());
        form.findViewById(R.id.goods_status).performClick();
        pickReason(3);
        ((EditText) form.findViewById(R.id.et_return_desc)).setText("too small");
        form.onActivityResult(3, Activity.RESULT_OK, cameraPhoto());
        assertEquals(2, photos.getAdapter().getCount());
        form.findViewById(R.id.submmit_request).performClick();

        next(form, AfterSaleManager.class);
        JsonObject sent = application("2001");
        assertEquals("商品质量问题", sent.get("reason").getAsString());
        assertEquals("too small", sent.get("problem_desc").getAsString());
        assertEquals(1, sent.getAsJsonArray("proof_images").size());
    }

    @Test
    public void changingAnApplicationFromItsProgressPage() {
        AfterSaleManager manager = Robolectric.buildActivity(AfterSaleManager.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.after_sale_managered_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = laidOut(list).getChildAt(0);
        assertEquals("订单号：WZ2026120130001", ((TextView) row.findViewById(R.id.as_order_sn)).getText().toString());
        row.performClick();

        AfterSaleDetail detail = next(manager, AfterSaleDetail.class);
        waitFor(() -> "瓶口漏了".equals(((TextView) detail.findViewById(R.id.desc)).getText().toString()));
        assertEquals(JsonUtils.formatTime(application("1001").get("apply_time").getAsLong()),
                ((TextView) detail.findViewById(R.id.apply_time)).getText().toString());
        // An unfinished application shows an empty update time rather than a formatted zero
        // timestamp.
        assertEquals("not finished: no 1970", "", ((TextView) detail.findViewById(R.id.tv_update_time)).getText().toString());
        detail.findViewById(R.id.btn_altersq).performClick();
        GoodsReturnActivity edit = next(detail, GoodsReturnActivity.class);
        EditText desc = (EditText) edit.findViewById(R.id.et_return_desc);
        assertEquals("瓶口漏了", desc.getText().toString());
        edit.findViewById(R.id.goods_status).performClick();
        // Index 2 of the popup is the reason that is stored below.
        pickReason(2);
        desc.setText("下单重复了");
        edit.onActivityResult(3, Activity.RESULT_OK, cameraPhoto());
        edit.findViewById(R.id.submmit_request).performClick();

        // Saving an edit finishes the form with RESULT_OK for the detail page, instead of moving
        // on to the manager.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject changed = application("1001");
        assertEquals("重复下单", changed.get("reason").getAsString());
        assertEquals("下单重复了", changed.get("problem_desc").getAsString());
        // After the edit, sta reads 1 on the changed row.
        assertEquals(1, changed.get("sta").getAsInt());
        assertEquals(1, changed.getAsJsonArray("proof_images").size());
    }

    @Test
    public void aRefusedWithdrawalLeavesTheManagerUsable() {
        AfterSaleManager manager = Robolectric.buildActivity(AfterSaleManager.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.after_sale_managered_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        application("1001").addProperty("sta", 7); // the shop approved it while the list was open
        // as_cancel opens the reason popup for withdrawal; after a reason is picked, the dialog's
        // left button sends it.
        laidOut(list).getChildAt(0).findViewById(R.id.as_cancel).performClick();
        pickReason(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_button).performClick();
        waitFor(() -> "返回失败 code=1".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused request the loading layer is hidden again, so the list can still be
        // used.
        assertEquals(View.GONE, manager.findViewById(R.id.layout_loading).getVisibility());
    }
}
