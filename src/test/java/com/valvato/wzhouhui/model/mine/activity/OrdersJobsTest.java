/*
 * Drives the orders flows from the mine tab and checks both the screens and the ShopServer's
 * orders, goods, cart and reviews tables. Each test opens an order list through openOrders, which
 * waits until the wanted row is listed, finds rows by text through rowOf, presses row buttons and
 * dialog buttons by id, and follows started screens with next() from MineTestBase. Tests that need
 * orders beyond the seed copy order 30003 into new rows before any screen loads. Order state is
 * read back through OrdersHandlerState.status, which polls on order_status.
 */
package com.valvato.wzhouhui.model.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The orders jobs from the mine tab against the server stand-in: the list by state with its actions
 * (confirm receipt, cancel, refund, pay, buy again), the details, the search, the logistics and a review
 * with a photo. The user is signed in through the app's LoginManager; the seed orders are 30001
 * (shipped), 30002 (received), 30003 (cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest extends MineTestBase {

    /** The main screen's mine tab, then the order entry of that id, once the order's row is listed. */
    private static OrdersActivity openOrders(int entryId, String orderSn) {
        // Uses a fresh main screen on the mine tab; the test that checks the tab's own layout
        // first calls the three-argument form with its own main screen.
        return openOrders(mineTab(), entryId, orderSn);
    }

    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to tab index 3 and idles the main looper so what the tab posts has run before
        // it is clicked.
        main.selectTab(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static OrdersActivity openOrders(MainActivity main, int entryId, String orderSn) {
        main.findViewById(entryId).performClick();
        OrdersActivity orders = next(main, OrdersActivity.class);
        // A null orderSn waits only for any order row to be listed.
        waitFor(() -> rowOf(orders, orderSn) != null);
        return orders;
    }

    /** The list row (of the page shown) that holds the text, or the first row when text is null. */
    private static View rowOf(Activity activity, String text) {
        // The orders screen keeps its lists in the pager, while other screens such as the search
        // are searched from their content root.
        ViewGroup pager = (ViewGroup) activity.findViewById(activity instanceof OrdersActivity ? R.id.viewPager : android.R.id.content);
        for (RecyclerView list : lists(pager, new java.util.ArrayList<RecyclerView>())) {
            // Hidden lists are skipped, so only the pager page on screen counts.
            if (!list.isShown()) {
                continue;
            }
            // Without this forced layout the RecyclerView binds no rows under Robolectric and
            // getChildCount stays 0.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only rows carrying an order number count, and the text may sit in any TextView
                // of the row, matched with contains.
                if (row.findViewById(R.id.orderNo) != null && (text == null || holds(row, text))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static java.util.List<RecyclerView> lists(View v, java.util.List<RecyclerView> found) {
        if (v instanceof RecyclerView) {
            found.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Collects every RecyclerView depth-first into found, the same list being
                // returned, and does not look inside a RecyclerView.
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    private static boolean holds(View v, String text) {
        // Matches with contains, so a text that is part of a longer one also counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject order(String id) {
        return server.state().find("orders", "order_id", id);
    }

    /** A copy of seed order 30003 as a new unpaid order 30004. */
    private void addUnpaidOrder() {
        // A round trip through JSON text makes a deep copy, so setting fields on the new row
        // leaves seed order 30003 unchanged.
        JsonObject unpaid = JsonParser.parseString(order("30003").toString()).getAsJsonObject();
        unpaid.addProperty("order_id", "30004");
        unpaid.addProperty("order_sn", "WZ2026121530004");
        unpaid.addProperty("order_status", 0);
        // add_time is now in seconds, so the new order carries a current time.
        unpaid.addProperty("add_time", System.currentTimeMillis() / 1000);
        server.state().table("orders").add(unpaid);
    }

    private static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Throws NullPointerException if the latest dialog has no view of that id.
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real baselines
    public void shippedOrderIsConfirmedReceivedThenReviewIsOffered() {
        MainActivity main = mineTab();
        // the entry with a count (待收货 1) stays in one row with the others
        waitFor(() -> main.findViewById(R.id.txt_num_daishouhuo).isShown());
        // A further 100 ms of looper time lets work posted after the count appeared run before
        // tops are compared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(main.findViewById(R.id.waiting_for_fukuan).getTop(), main.findViewById(R.id.waiting_for_shouhuo).getTop());
        OrdersActivity orders = openOrders(main, R.id.waiting_for_shouhuo, "WZ2026120130001");
        View row = rowOf(orders, "WZ2026120130001");
        assertEquals("待收货", ((TextView) row.findViewById(R.id.orderStatu)).getText().toString());
        // On a shipped order's row, btnPay starts confirming receipt, which the dialog's left
        // button accepts.
        row.findViewById(R.id.btnPay).performClick();
        tapDialog(R.id.tv_left_button);
        // Once the server holds status 4, the list must go on to open the review screen.
        waitFor(() -> OrdersHandlerState.status(order("30001")) == 4);
        next(orders, WriteGoodsReviewActivity.class);
    }

    @Test
    public void unpaidOrderIsCancelledWithAReasonAndPaidOneRefunded() {
        addUnpaidOrder();
        OrdersActivity orders = openOrders(R.id.waiting_for_fukuan, "WZ2026121530004");
        rowOf(orders, "WZ2026121530004").findViewById(R.id.btnCancel).performClick();
        // The reason dialog is loaded before it shows, so the wait is for its complete button to
        // exist.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_complete) != null);
        tapDialog(R.id.txt_complete);
        waitFor(() -> OrdersHandlerState.status(order("30004")) == 9);
        // Cancelling must put the order's stock back, leaving goods 1002 at 4.
        assertEquals(4, server.state().find("goods", "goods_id", "1002").get("goods_number").getAsInt());

        addPaidOrder();
        // Moving to tab 2 and refreshing makes the lists load again, since order 30005 was added
        // after they first loaded.
        orders.selectTab(2);
        orders.refreshPages();
        waitFor(() -> rowOf(orders, "WZ2026121530005") != null);
        rowOf(orders, "WZ2026121530005").findViewById(R.id.btnCancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A paid order shows a confirmation first; its right button leads to the reason dialog,
        // whose complete button sends the refund, ending at status 10.
        tapDialog(R.id.tv_right_button);
        tapDialog(R.id.txt_complete);
        waitFor(() -> OrdersHandlerState.status(order("30005")) == 10);
    }

    private void addPaidOrder() {
        JsonObject paid = JsonParser.parseString(order("30003").toString()).getAsJsonObject();
        paid.addProperty("order_id", "30005");
        paid.addProperty("order_sn", "WZ2026121530005");
        paid.addProperty("order_status", 0);
        server.state().table("orders").add(paid);
        // The row is added unpaid and then marked paid by the server, so the server sets its
        // payment fields.
        server.state().markOrderPaid("WZ2026121530005");
    }

    @Test
    public void unpaidOrderGoesToPayWayWithItsNumber() {
        addUnpaidOrder();
        OrdersActivity orders = openOrders(R.id.waiting_for_fukuan, "WZ2026121530004");
        rowOf(orders, "WZ2026121530004").findViewById(R.id.btnPay).performClick();
        // Only the intent is checked and the pay screen is never built, so the order must still be
        // unpaid on the server.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals("com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity", pay.getComponent().getClassName());
        assertEquals("WZ2026121530004", pay.getStringExtra("order_sn"));
        assertEquals(0, server.state().find("orders", "order_id", "30004").get("pay_status").getAsInt());
    }

    @Test
    public void cancelledOrderIsBoughtAgainIntoTheCart() {
        OrdersActivity orders = openOrders(R.id.my_order, "WZ2026112030003");
        // On a cancelled order's row, btnCancel buys again: the cart must then hold goods 1002
        // with a count of 1.
        rowOf(orders, "WZ2026112030003").findViewById(R.id.btnCancel).performClick();
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        JsonObject line = server.state().find("cart", "goods_id", "1002");
        assertNotNull(line);
        assertEquals(1, line.get("goods_number").getAsInt());
    }

    @Test
    public void orderDetailsShowTheOrderFromItsRow() {
        OrdersActivity orders = openOrders(R.id.my_order, "WZ2026120130001");
        View row = rowOf(orders, "WZ2026120130001");
        ViewGroup goods = (ViewGroup) row.findViewById(R.id.orderList);
        // The row's goods list has to be laid out before its first goods exist to be clicked.
        goods.measure(0, 0);
        goods.layout(0, 0, 1080, 2000);
        goods.getChildAt(0).performClick();
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        waitFor(() -> ((TextView) details.findViewById(R.id.order_number)).getText().length() > 0);
        assertEquals("WZ2026120130001", ((TextView) details.findViewById(R.id.order_number)).getText().toString());
        assertEquals("张小洲", ((TextView) details.findViewById(R.id.user_name)).getText().toString());
        assertEquals("快件已到达杭州西湖营业点", ((TextView) details.findViewById(R.id.tv_wuliu)).getText().toString());
    }

    @Test
    public void searchFindsTheOrderByGoodsName() {
        OrderSearchActivity search = searchOrdersFor("纸尿裤");
        waitFor(() -> rowOf(search, "WZ2026112830002") != null);
        // The search results must not list the order that lacks the searched goods.
        assertEquals(null, rowOf(search, "WZ2026120130001"));
    }

    @Test
    public void aNewSearchWhileOneLoadsListsOnlyItsOwnOrders() {
        OrderSearchActivity search = searchOrdersFor("纸尿裤");
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);
        // A second search starts before the first answer has been shown, so two requests are in
        // flight at once.
        keyword.setText("面霜"); // searched again before the first answer is shown
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rowOf(search, "WZ2026120130001") != null);
        // The extra second gives the older answer time to arrive; if it were shown it would add
        // the first search's order, which must not appear.
        long settled = System.currentTimeMillis() + 1000; // both answers are back by then
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(null, rowOf(search, "WZ2026112830002"));
    }

    /** Opens the search from the order list and searches for the word given. */
    private static OrderSearchActivity searchOrdersFor(String word) {
        // A null order waits only for any order row before the search is opened.
        OrdersActivity orders = openOrders(R.id.my_order, null);
        orders.findViewById(R.id.layout_search).performClick();
        OrderSearchActivity search = next(orders, OrderSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);
        keyword.setText(word);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void logisticsShowTheParcelsWay() {
        OrdersActivity orders = openOrders(R.id.waiting_for_shouhuo, "WZ2026120130001");
        // On a shipped order's row, btnCancel opens its logistics, which must show the tracking
        // number and two steps.
        rowOf(orders, "WZ2026120130001").findViewById(R.id.btnCancel).performClick();
        LogisticsActivity logistics = next(orders, LogisticsActivity.class);
        RecyclerView steps = (RecyclerView) logistics.findViewById(R.id.recyclerview);
        // The adapter is only set once the logistics answer has arrived.
        waitFor(() -> steps.getAdapter() != null);
        assertEquals("快递单号：SF1234567890", ((TextView) logistics.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals(2, steps.getAdapter().getItemCount());
    }

    @Test
    public void receivedOrderIsReviewedWithAPhoto() throws Exception {
        OrdersActivity orders = openOrders(R.id.waiting_for_pingjia, "WZ2026112830002");
        rowOf(orders, "WZ2026112830002").findViewById(R.id.btnPay).performClick();
        WriteGoodsReviewActivity review = next(orders, WriteGoodsReviewActivity.class);
        android.widget.ListView rows = (android.widget.ListView) review.findViewById(R.id.listView);
        // The review list is laid out so its first row exists to be typed into and clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edittext)).setText("很透气");
        rows.getChildAt(0).findViewById(R.id.v_add).performClick();
        tapDialog(R.id.txt_paizhao);
        // The camera screen is never run; its intent is captured so a result can be returned
        // against it.
        Intent camera = shadowOf(review).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with an outputPath extra pointing at a JPEG written to the cache
        // folder, as the camera result.
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("outputPath", photo.getAbsolutePath()));
        review.findViewById(R.id.btn_submit).performClick();
        // Submitting must store a review for order 30002 carrying the typed text and one picture,
        // and move the order to status 5.
        waitFor(() -> server.state().find("reviews", "order_id", "30002") != null);
        JsonObject written = server.state().find("reviews", "order_id", "30002");
        assertEquals("很透气", written.get("content").getAsString());
        assertEquals(1, written.getAsJsonArray("pictures").size());
        assertEquals(5, OrdersHandlerState.status(order("30002")));
    }

    /** The state the stand-in keeps on an order. */
    private static final class OrdersHandlerState {
        static int status(JsonObject order) {
            // Throws NullPointerException if the order row has no order_status.
            return order.get("order_status").getAsInt();
        }
    }
}
