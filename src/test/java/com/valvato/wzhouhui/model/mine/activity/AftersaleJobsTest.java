/*
 * Drives three after-sale flows end to end in Robolectric and checks both what the screens show
 * and the rows the ShopServer keeps in its aftersales table. Each test builds the main screen,
 * clicks through to the screen under test and picks up every started activity with next() from
 * MineTestBase. Helpers find list rows by laying RecyclerViews out at a fixed size so their
 * children exist, read the visible text of a view tree, and press wheel-picker buttons by their
 * position in the dialog. Server state is shared between a test and the screens: a test seeds it
 * before opening a screen or reads it back through application() after a submit, and each test
 * relies on the fresh server MineTestBase starts for it.
 */
package com.valvato.wzhouhui.model.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.Phone;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.bean.BeanServInfo;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

/**
 * The after-sale jobs from the mine tab against the server stand-in: the after-sale manager, an
 * application's detail with its record and withdrawing it, applying for after-sale from an order (count,
 * reason wheel, proof picture upload), and the return logistics of an approved return. Seed: application
 * AS2026120330001 (order WZ2026120130001, goods 1001, under review); order WZ2026112830002 (received,
 * goods 2001 x2).
 */
@RunWith(RobolectricTestRunner.class)
public class AftersaleJobsTest extends MineTestBase {

    /**
     * Builds a MainActivity through setup (create, start, resume), switches to tab index 3 and
     * idles the main looper so work the tab posts has run before any view on it is clicked.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The after-sale manager opened from the mine tab, with the row of the order once it is listed. */
    private static View managerRow(AfterServiceManageActivity manager, String orderSn) {
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.recycle_after_manager);
        // Robolectric runs no real layout pass, so measuring and laying the list out at 1080 by
        // 20000 is what makes it bind rows; without it getChildCount stays 0 and waitFor never
        // finds the row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // Rows are matched on the exact order-number text, and null is returned while the list has
        // not loaded, which is the condition callers poll on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = (TextView) list.getChildAt(i).findViewById(R.id.txt_order_no);
            if (no != null && orderSn.equals(no.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static AfterServiceManageActivity openManager() {
        MainActivity main = mineTab();
        // next() then fails unless the click started exactly an AfterServiceManageActivity.
        main.findViewById(R.id.waiting_for_saled).performClick();
        return next(main, AfterServiceManageActivity.class);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // missing from the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the open wheel picker (its right-hand button) on the entry it shows first. */
    private static void confirmWheel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no picker", dialog);
        // The dialog content's first child is a column whose first child is the button bar; its
        // child at index 2 is pressed as confirm here, while the logistics test presses index 0 to
        // cancel, so both depend on the bar keeping that order.
        ViewGroup column = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) column.getChildAt(0)).getChildAt(2).performClick();
    }

    /** What the view shows, left to right. */
    private static String shown(View v) {
        // Only a TextView that isShown contributes text, so hidden views are skipped; groups add
        // their children depth-first, so separate views showing "01", ":" and "29" read together
        // as "01:29".
        StringBuilder text = new StringBuilder(v instanceof TextView && v.isShown() ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            text.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return text.toString();
    }

    private JsonObject application(String goodsId) {
        JsonObject found = null;
        // Every row is scanned and the last match is kept, so a later application for the same
        // goods wins; null when none has that goods_id.
        for (JsonObject a : server.state().table("aftersales")) {
            if (goodsId.equals(a.get("goods_id").getAsString())) {
                found = a;
            }
        }
        return found;
    }

    @Test
    public void managerListsTheApplicationAndItsDetailShowsTheRecordAndWithdrawsIt() {
        AfterServiceManageActivity manager = openManager();
        waitFor(() -> managerRow(manager, "WZ2026120130001") != null);
        View row = managerRow(manager, "WZ2026120130001");
        assertEquals("审核中", ((TextView) row.findViewById(R.id.txt_after_state)).getText().toString());
        row.findViewById(R.id.rl_item_after).performClick();
        AfterDetailActivity detail = next(manager, AfterDetailActivity.class);
        waitFor(() -> text(detail, R.id.txt_after_why).length() > 0);
        assertEquals("质量问题", text(detail, R.id.txt_after_why));
        detail.findViewById(R.id.ll_see_record).performClick();
        ViewGroup records = (ViewGroup) detail.findViewById(R.id.rl_records);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals("发起了售后申请", ((TextView) records.getChildAt(0).findViewById(R.id.txt_log_desc)).getText().toString());

        // the stand-in leaves a review open (remain_time -1): given 90 s to withdraw, the screen counts them down as mm:ss
        HashMap<String, Object> which = new HashMap<String, Object>();
        which.put("order_sn", "WZ2026120130001");
        which.put("goods_id", "1001");
        // Asks the server for the detail directly and feeds the answer to the screen's own
        // onSuccess under request code 1, with remain_time turned from -1 into 90; the replace
        // only matches that exact unspaced JSON form.
        ApiClient.request(1, "aftersales.applyDetail", which, new ResponseCallback() { // 1: the screen's detail request
            @Override
            public void onSuccess(int requestCode, Object extra, String answer) {
                detail.onSuccess(requestCode, extra, answer.replace("\"remain_time\":-1", "\"remain_time\":90"));
            }
        });
        View countdown = detail.findViewById(R.id.count_down_repear);
        // With 90 seconds left the text reads 01:30, or 01:29 if a second has already passed.
        waitFor(() -> shown(countdown).matches("01:\\d\\d")); // 01:30 or just under
        String first = shown(countdown);
        waitFor(() -> { // the screen's clock goes on a second a turn, the countdown reads the phone's
            // Each turn moves the looper's clock on one second, so the screen's ticking runnable
            // runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !shown(countdown).equals(first);
        });
        // A plain string compare is enough because both values are two-digit mm:ss, for example
        // "01:29" sorts before "01:30".
        assertTrue(shown(countdown), shown(countdown).matches("01:\\d\\d") && shown(countdown).compareTo(first) < 0);

        detail.findViewById(R.id.btn_repeal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The commit bar hiding marks the withdrawal as done on screen, after which the server row
        // for goods 1001 must carry sta 5.
        waitFor(() -> detail.findViewById(R.id.ll_apply_commit).getVisibility() == View.GONE);
        assertEquals(5, application("1001").get("sta").getAsInt());
    }

    @Test
    public void applyingFromAnOrderSendsCountReasonAndProof() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.waiting_for_pingjia).performClick();
        OrdersActivity orders = next(main, OrdersActivity.class);
        // A one-element array lets the lambda hand the found goods container back out of waitFor.
        ViewGroup[] goods = new ViewGroup[1];
        waitFor(() -> (goods[0] = orderGoods(orders.findViewById(R.id.viewPager), "WZ2026112830002")) != null
                && goods[0].getChildCount() > 0);
        goods[0].getChildAt(0).performClick();
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        ListView lines = (ListView) details.findViewById(R.id.goodslistviewfororderdetail);
        waitFor(() -> laidOut(lines).getChildCount() > 0);
        lines.getChildAt(0).findViewById(R.id.tv_aftersale).performClick();
        AfterApplyActivity apply = next(details, AfterApplyActivity.class);
        waitFor(() -> apply.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        // The apply screen opens with the order line's full count of 2 goods.
        assertEquals("2", text(apply, R.id.txt_tui_count));

        // One press of cut takes the count from 2 to 1, which the server must later record as
        // refund_goods_number.
        apply.findViewById(R.id.txt_cut).performClick();
        waitFor(() -> "1".equals(text(apply, R.id.txt_tui_count)));
        apply.findViewById(R.id.txt_why_tui).performClick();
        confirmWheel();
        assertEquals("质量问题", text(apply, R.id.txt_why_tui));
        ((EditText) apply.findViewById(R.id.edit_question_dec)).setText("包装破了");

        BeanServInfo info = new BeanServInfo();
        // Points uploads at the server's /upload with the folder "aftersale", which is why the
        // stored proof paths must start with "img/aftersale/".
        info.setShopInfo(new BeanServInfo.BeanServShopInfo(server.baseUrl() + "/upload", "aftersale"));
        ((MainApplication) RuntimeEnvironment.getApplication()).setBeanServInfo(info);
        // The two photos have to be in the media store before the chooser opens, since its grid
        // lists what the store holds.
        albumPhoto("proof1.jpg");
        albumPhoto("proof2.jpg");
        Phone.tap(apply.findViewById(R.id.img_add));
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        MultiImageSelectorActivity chooser = next(apply, MultiImageSelectorActivity.class);
        GridView grid = (GridView) ((ViewGroup) chooser.findViewById(R.id.image_grid)).getChildAt(0);
        // Item clicks at positions 0 and 1 select the first two grid images; the view argument can
        // be null.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        ((ViewGroup) chooser.findViewById(R.id.image_grid).getParent()).getChildAt(0).performClick();
        assertTrue("done returns the picks", chooser.isFinishing());
        // The chooser's result is handed to the apply screen by hand under request code 101, since
        // Robolectric does not deliver it when the chooser finishes.
        apply.onActivityResult(101, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The second photo slot becoming visible shows both picks were taken in.
        waitFor(() -> apply.findViewById(R.id.md_img_2).getVisibility() == View.VISIBLE);
        assertTrue(Phone.reachable(apply.findViewById(R.id.img_add))); // the "+" stays on the screen beside the two photos

        apply.findViewById(R.id.btn_commit_apply).performClick();
        next(apply, AfterDetailActivity.class);
        // Looked up by goods 2001, the goods of the received order, so the seeded application for
        // goods 1001 is not read.
        JsonObject sent = application("2001");
        assertEquals(1, sent.get("refund_goods_number").getAsInt());
        assertEquals("质量问题", sent.get("reason").getAsString());
        JsonArray proofs = sent.getAsJsonArray("proof_images");
        assertEquals(2, proofs.size());
        assertTrue(proofs.get(0).getAsString().startsWith("img/aftersale/"));
    }

    /** A photo in the phone's album: its row in the media store and its file. */
    private static void albumPhoto(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        ContentResolver album = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts a row carrying only a display name and queries it back to learn the file path
        // the store reports in its DATA column.
        Cursor row = album.query(album.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), null, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        // The parent folder may not exist yet, and FileOutputStream fails on a missing folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 40 JPEG is written so that code decoding or uploading the picture gets
            // valid image data.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The goods of the order row that holds orderSn, on the page the orders screen shows. */
    private static ViewGroup orderGoods(View v, String orderSn) {
        // Searches the view tree depth-first; a RecyclerView is never searched inside, so nested
        // lists only count when they are the row's goods list.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView no = (TextView) list.getChildAt(i).findViewById(R.id.orderNo);
                // Only a shown list matches, which limits the search to the pager page on screen;
                // the order number is matched with contains, not equals.
                if (list.isShown() && no != null && no.getText().toString().contains(orderSn)) {
                    return laidOut((ViewGroup) list.getChildAt(i).findViewById(R.id.orderList));
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewGroup found = orderGoods(((ViewGroup) v).getChildAt(i), orderSn);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewGroup laidOut(ViewGroup list) {
        list.measure(0, 0);
        // Lays the goods container out at 1080 by 4000 so its children exist and can be clicked;
        // returns the same view for chaining.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void approvedReturnGetsItsLogisticsFromTheManager() {
        // An application row for the received order's goods 2001 is built by hand with sta 7, the
        // state under which the manager's row opens the return-logistics screen.
        JsonObject approved = JsonParser.parseString("{\"apply_sn\":\"AS1\",\"order_sn\":\"WZ2026112830002\",\"goods_id\":\"2001\","
                + "\"user_id\":\"10001\",\"aftersales_type\":\"2\",\"refund_goods_number\":2,\"refund_amount\":\"258.00\","
                + "\"reason\":\"质量问题\",\"problem_desc\":\"破了\",\"proof_images\":[],\"sta\":7,\"history\":[]}").getAsJsonObject();
        // Times are in whole seconds, matching the other rows' time fields.
        approved.addProperty("sta_time", System.currentTimeMillis() / 1000);
        approved.addProperty("apply_time", System.currentTimeMillis() / 1000);
        // Added before the manager opens so its first load already lists the row.
        server.state().table("aftersales").add(approved);

        AfterServiceManageActivity manager = openManager();
        waitFor(() -> managerRow(manager, "WZ2026112830002") != null);
        managerRow(manager, "WZ2026112830002").findViewById(R.id.rl_item_after).performClick();
        AfterRefundLogisticsInfo logistics = next(manager, AfterRefundLogisticsInfo.class);
        // The return address filling in shows the screen's data has loaded before its pickers are
        // used.
        waitFor(() -> text(logistics, R.id.txt_refund_addr).length() > 0);
        logistics.findViewById(R.id.txt_check_type).performClick();
        confirmWheel();
        logistics.findViewById(R.id.txt_express_company).performClick();
        ViewGroup column = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((CustomWheelView) column.getChildAt(1)).setCurrentItem(3); // turned to 韵达快递, then cancelled
        ((ViewGroup) column.getChildAt(0)).getChildAt(0).performClick();
        logistics.findViewById(R.id.txt_check_type).performClick();
        confirmWheel(); // its own first entry, not the courier wheel's place
        assertEquals("快递寄回", text(logistics, R.id.txt_check_type));
        logistics.findViewById(R.id.txt_express_company).performClick();
        confirmWheel();
        // Confirming the wheel untouched gives its first courier, showing the cancelled turn to
        // index 3 was dropped.
        assertEquals("顺丰速运", text(logistics, R.id.txt_express_company));
        ((EditText) logistics.findViewById(R.id.edit_logtis_order_number)).setText("SF0001");
        logistics.findViewById(R.id.btn_next).performClick();
        next(logistics, AfterDetailActivity.class);
        // Read through the object added to the table, so these checks see the server's changes to
        // that row: sta 2 and the shipping number under sendback.
        assertEquals(2, approved.get("sta").getAsInt());
        assertEquals("SF0001", approved.getAsJsonObject("sendback").get("shipping_no").getAsString());
    }
}
