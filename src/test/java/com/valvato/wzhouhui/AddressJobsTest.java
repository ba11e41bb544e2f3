/*
 * Robolectric tests drive the address screens against the shop server in `server` and read its
 * state tables back to check what the app sent. Each test seeds addresses for user 10001 with
 * seed, launches a screen with Phone.launch and acts through views looked up by their resource id
 * names. Phone.waitUntil polls for the list or the server to settle before any assert. The helpers
 * addresses, rows and tap work together: rows waits for the list to show a given number of rows,
 * tap clicks a view inside one row, and addresses reads the user's rows on the server afterwards.
 * When a screen finishes, its result is read from its activity shadow, and a result passing
 * between two screens is handed over by hand with receiveResult.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.model.cart.activity.AddressCheckActivity;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.model.mine.activity.AddressEditorActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.model.mine.activity.DisplayAddrImgActivity;
import com.valvato.wzhouhui.model.mine.activity.MineTestBase;
import com.valvato.wzhouhui.modelCart.adapter.AddressAdapter;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The address jobs against the server stand-in: list and delete, add with the region wheels, edit, choose at checkout, the photo. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest extends MineTestBase {

    /**
     * Queries the "addresses" table on every call rather than caching the result, so a condition
     * passed to waitUntil sees server changes as they land.
     */
    private List<JsonObject> addresses() {
        return server.state().findAll("addresses", "user_id", "10001");
    }

    /**
     * Polls for up to 10 seconds until both the adapter's count and the number of laid-out child
     * views equal count. Checking the children as well means getChildAt(i) for i below count
     * returns a row straight after the call. If the wait times out, the assert fails the test.
     */
    private static RecyclerView rows(Activity screen, int count) throws InterruptedException {
        final RecyclerView list = (RecyclerView) Phone.find(screen, "recyclerview");
        assertTrue(Phone.waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count, 10000));
        return list;
    }

    /**
     * Resolves the id name to an id at run time in the row's own package, then searches only
     * inside that row. Rows share the same ids, so the search has to be scoped to the one row.
     */
    private static void tap(View row, String idName) {
        row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName())).performClick();
    }

    @Test
    public void listShowsTheUsersAddressesAndDeletesOne() throws Exception {
        // seed takes an address id, a user name and the is_default_address value, as the later
        // asserts on those fields read them back.
        seed("1", "张三", "1");
        seed("2", "李四", "0");
        Activity screen = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
        RecyclerView list = rows(screen, 2);

        // Clicking the first row's delete control only raises a prompt. Nothing is removed until
        // the prompt's tv_left_button is clicked on the next line.
        tap(list.getChildAt(0), "layout_delete");
        ShadowDialog.getLatestDialog().findViewById(screen.getResources().getIdentifier("tv_left_button", "id",
                screen.getPackageName())).performClick();
        // Waits for the list to drop to one row before the server is checked.
        rows(screen, 1);
        // the one left became the default, on the server too
        assertTrue(Phone.waitUntil(() -> addresses().size() == 1
                && "1".equals(addresses().get(0).get("is_default_address").getAsString()), 10000));
        // The deleted row was address 1, so the survivor must be 李四. Checking the name, not just
        // the count, shows that the right row went.
        assertEquals("李四", addresses().get(0).get("username").getAsString());
    }

    @Test
    public void deletingAnAddressThatIsNotTheDefaultKeepsTheDefault() throws Exception {
        seed("1", "张三", "0");
        seed("2", "李四", "0");
        seed("3", "王五", "1");
        Activity screen = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
        RecyclerView list = (RecyclerView) Phone.find(screen, "recyclerview");
        // Only the adapter count is awaited here, unlike rows. The delete that follows depends on
        // the first child already being laid out.
        assertTrue(Phone.waitUntil(() -> list.getAdapter().getItemCount() == 3, 10000));
        tap(list.getChildAt(0), "layout_delete");
        ShadowDialog.getLatestDialog().findViewById(screen.getResources().getIdentifier("tv_left_button", "id",
                screen.getPackageName())).performClick();
        rows(screen, 2);
        // A short one-second wait that is expected to run out. It passes only if address 2 never
        // becomes the default during that time.
        assertFalse(Phone.waitUntil(() -> "1".equals(server.state().find("addresses", "address_id", "2")
                .get("is_default_address").getAsString()), 1000));
        // Address 3 was the default before the delete and must still be the default afterwards.
        assertEquals("1", server.state().find("addresses", "address_id", "3").get("is_default_address").getAsString());
    }

    @Test
    public void addAnAddressPickingTheRegionOnTheWheels() throws Exception {
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
        // The add control is awaited until it is visible, because only then can the tap below act
        // on it.
        assertTrue(Phone.waitUntil(() -> Phone.find(list, "layout_add_addr").getVisibility() == View.VISIBLE, 10000));
        Phone.tap(Phone.find(list, "layout_add_addr"));
        // Phone.nextScreen returns the intent the list screen started. Robolectric does not start
        // that activity itself, so the editor is launched from this intent by hand.
        Intent next = Phone.nextScreen(list, 1000);
        assertEquals(AddressEditorActivity.class.getName(), next.getComponent().getClassName());

        Activity editor = Phone.launch(next);
        ((EditText) Phone.find(editor, "et_name")).setText("王五");
        ((EditText) Phone.find(editor, "et_phone")).setText("13912345678");
        ((EditText) Phone.find(editor, "et_address")).setText("深南大道 1000 号");
        // Tapping the region field opens an AlertDialog that holds the three wheels.
        Phone.tap(Phone.find(editor, "et_province"));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Drawing the dialog lays it out, so the wheels have sizes that Phone.reachable can check.
        Phone.draw(picker);
        String[] wheels = {"wv_province", "wv_city", "wv_area"};
        // The wheels are turned in order, province first, because the city and area wheels take
        // their items from the wheel before them. The asserts on the field text and on regionId
        // show where these indexes land.
        int[] picks = {2, 1, 1};
        for (int i = 0; i < wheels.length; i++) {
            CustomWheelView wheel = (CustomWheelView) picker.findViewById(editor.getResources().getIdentifier(wheels[i], "id", editor.getPackageName()));
            assertTrue(wheels[i] + " can be turned", Phone.reachable(wheel));
            wheel.setCurrentItem(picks[i]);
        }
        // the city and area wheels got new items: the next frame draws them
        Phone.draw(picker);
        // The positive button confirms the pick and writes the chosen names into the province
        // field.
        Phone.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling the main looper runs work posted by the dialog, so the field text is set before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广东省|深圳市|南山区", ((EditText) Phone.find(editor, "et_province")).getText().toString());

        // tv_title_right is the save action. The editor finishes with RESULT_OK once the server
        // has taken the address.
        Phone.tap(Phone.find(editor, "tv_title_right"));
        assertTrue(Phone.waitUntil(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The user had no addresses before this test, so the new row is the only one.
        JsonObject saved = addresses().get(0);
        assertEquals("440305", saved.get("regionId").getAsString());
        assertEquals("深圳市", saved.get("city").getAsString());
        // the user's first address becomes the default
        assertEquals("1", saved.get("is_default_address").getAsString());
    }

    @Test
    public void editKeepsTheAddressAndChangesItOnTheServer() throws Exception {
        seed("7", "张三", "1");
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
        tap(rows(list, 1).getChildAt(0), "layout_edit");
        Activity editor = Phone.launch(Phone.nextScreen(list, 1000));
        // The editor opens already filled with the seeded address 7, the region shown as
        // province|city|area.
        assertEquals("浙江省|杭州市|西湖区", ((EditText) Phone.find(editor, "et_province")).getText().toString());
        ((EditText) Phone.find(editor, "et_address")).setText("文二路 8 号");
        Phone.find(editor, "tv_title_right").performClick();
        assertTrue(Phone.waitUntil(editor::isFinishing, 10000));
        assertEquals(1, addresses().size());
        assertEquals("文二路 8 号", addresses().get(0).get("addressline").getAsString());
        // The regionId is still the seeded one after the edit, because only the address line was
        // changed.
        assertEquals("330106", addresses().get(0).get("regionId").getAsString());
    }

    @Test
    public void theDefaultAddressEditedForCheckoutGoesBackAsEdited() throws Exception {
        seed("1", "张三", "1");
        // as the order confirmation opens it when the server asks to fix the address
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)
                .putExtra("from", "editDefault"));
        // With from set to editDefault, the list opens the editor on its own, without a tap, so
        // waiting for the next screen is enough.
        Intent edit = Phone.nextScreen(list, 10000);
        assertEquals(AddressEditorActivity.class.getName(), edit.getComponent().getClassName());
        Activity editor = Phone.launch(edit);
        ((EditText) Phone.find(editor, "et_address")).setText("文二路 8 号");
        Phone.find(editor, "tv_title_right").performClick();
        assertTrue(Phone.waitUntil(editor::isFinishing, 10000));
        // Robolectric does not route results between activities, so the editor's result code and
        // intent are handed to the list screen here.
        shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // After taking the editor's result, the list finishes and passes the edited address back
        // under bundle/addressInfo.
        assertTrue(Phone.waitUntil(list::isFinishing, 10000));
        Bundle bundle = shadowOf(list).getResultIntent().getBundleExtra("bundle");
        assertEquals("文二路 8 号", ((AddressInfo) bundle.getSerializable("addressInfo")).getAddressline());
    }

    @Test
    public void aProvinceWithoutCitiesCanBeTurnedToOnTheWheel() throws Exception {
        // A province row with only a code c and a name n, and no child regions, is appended to the
        // server's regions table.
        JsonObject taiwan = new JsonObject();
        taiwan.addProperty("c", "710000");
        taiwan.addProperty("n", "台湾省");
        server.state().table("regions").add(taiwan);
        // the tree as the list screen keeps it from "address.tree"
        AddressCache.store("{\"data\":" + new Gson().toJson(server.state().table("regions")) + "}");
        Activity editor = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressEditorActivity.class));
        Phone.tap(Phone.find(editor, "et_province"));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Phone.draw(picker);
        CustomWheelView provinces = (CustomWheelView) picker.findViewById(editor.getResources().getIdentifier("wv_province", "id", editor.getPackageName()));
        // The test passes if the wheel holds the index and the picker dialog is still showing,
        // rather than failing on the empty lower wheels.
        provinces.setCurrentItem(3);
        assertEquals(3, provinces.getCurrentItem());
        assertTrue(picker.isShowing());
    }

    /** Addresses 1 (the default) and 2, and the address check opened as the order confirmation opens it. */
    private Activity checkingTwoAddresses() throws Exception {
        seed("1", "张三", "1");
        seed("2", "李四", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressCheckActivity.class);
        intent.putExtra("from", "selectedDefaultAddr");
        return Phone.launch(intent);
    }

    @Test
    public void checkoutTakesTheAddressTappedAsTheNewDefault() throws Exception {
        Activity check = checkingTwoAddresses();
        // Tapping the content of the second row picks address 2 on the check screen.
        tap(rows(check, 2).getChildAt(1), "layout_content");

        assertTrue(Phone.waitUntil(check::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        Bundle bundle = shadowOf(check).getResultIntent().getBundleExtra("bundle");
        // The picked address is returned in the result bundle, and the server now marks it, and
        // only it, as the default.
        assertEquals("2", ((AddressInfo) bundle.getSerializable("addressInfo")).getAddress_id());
        assertEquals("1", server.state().find("addresses", "address_id", "2").get("is_default_address").getAsString());
        assertEquals("0", server.state().find("addresses", "address_id", "1").get("is_default_address").getAsString());
    }

    @Test
    public void aDefaultMarkedOnlyInTheListShowsNoLoading() throws Exception {
        Activity check = checkingTwoAddresses();
        AddressAdapter adapter = (AddressAdapter) rows(check, 2).getAdapter();
        // With false as the second argument, the adapter moves the default flag between its rows.
        // The asserts show the new flags, and no progress dialog is left showing.
        adapter.setDefaultAddress(adapter.getAddress(1), false);
        assertEquals("1", adapter.getAddress(1).getIs_default_address());
        assertEquals("0", adapter.getAddress(0).getIs_default_address());
        assertFalse(ProgressHelper.isShowing());
    }

    @Test
    public void addressPhotoShowsAndAsksForANewOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayAddrImgActivity.class);
        // The photo comes from the server's image path. The index extra is expected back,
        // unchanged, in the result.
        intent.putExtra("imgPath", server.baseUrl() + "/img/idcard-1-1.png");
        intent.putExtra("index", 2);
        Activity photo = Phone.launch(intent);
        Phone.find(photo, "tv_reset").performClick();
        // The chooser dialog's content holds a ViewGroup of rows. Clicking the first row ends the
        // screen with type camera.
        ViewGroup chooser = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) chooser.getChildAt(0);
        rows.getChildAt(0).performClick();
        // The photo screen finishes synchronously on the click, so no wait is needed.
        assertTrue(photo.isFinishing());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals("camera", result.getStringExtra("type"));
        assertEquals(2, result.getIntExtra("index", 0));
    }

    @Test
    public void anAddressPhotoWithoutPathClosesAtOnce() throws Exception {
        // Launched with no imgPath extra, the screen finishes at once.
        Activity photo = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), DisplayAddrImgActivity.class));
        assertTrue(photo.isFinishing());
    }

    @Test
    public void theEditorRefusesAFormalNameOrAMissingRegionAndSendsNothing() throws Exception {
        Activity editor = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressEditorActivity.class));
        ((EditText) Phone.find(editor, "et_name")).setText("王先生");
        ((EditText) Phone.find(editor, "et_phone")).setText("13912345678");
        ((EditText) Phone.find(editor, "et_address")).setText("深南大道 1000 号");
        Phone.find(editor, "tv_title_right").performClick();
        // The first save is refused on the name field. The message is read from the latest
        // AlertDialog.
        assertEquals("请输入真实姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) Phone.find(editor, "et_name")).setText("王五");
        Phone.find(editor, "tv_title_right").performClick();
        // With the name accepted, the next check that fails is the empty region field.
        assertEquals("省市区不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The condition is never true, so this simply waits 300 ms, giving any request that was
        // sent time to reach the server before the table is checked.
        Phone.waitUntil(() -> false, 300);
        assertTrue(addresses().isEmpty());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void aListWithTwoDefaultsKeepsTheFirstAndClearsTheOtherOnTheServer() throws Exception {
        seed("1", "张三", "1");
        seed("2", "李四", "1");
        Activity screen = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class));
        rows(screen, 2);
        // Opening the list with two defaults sends a change that clears address 2's flag on the
        // server, while address 1 keeps its flag.
        assertTrue(Phone.waitUntil(() -> "0".equals(server.state().find("addresses", "address_id", "2")
                .get("is_default_address").getAsString()), 10000));
        assertEquals("1", server.state().find("addresses", "address_id", "1").get("is_default_address").getAsString());
    }
}
