/*
 * These tests drive two older address list screens, each with its own editor, against the server
 * field inherited from MineTestBase. For each screen they add an address through the region wheel
 * dialog, and for each list they delete an address that is not the default. addFromList is shared
 * by both add tests: it fills the editor, sets the wheels, saves, and returns the editor so the
 * test can check which editor class the list opened. saved then reads back the single address row
 * of user 10001 to check the fields that screen sent. The qualifiers fix a 320 by 640 dp screen,
 * so every run lays out the same.
 */
package com.valvato.wzhouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.valvato.wzhouhui.activity.AddOrEditAddrActivity;
import com.valvato.wzhouhui.activity.AddrListActivity;
import com.valvato.wzhouhui.model.mine.activity.MineTestBase;
import com.valvato.wzhouhui.ui.mine.AddAddressActivity;
import com.valvato.wzhouhui.ui.mine.AddressManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The older address screens (a list and its editor, twice): a new address picked on the region wheels reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class OlderAddressScreensTest extends MineTestBase {

    /**
     * Finds the first TextView, depth-first, whose text equals the given string character by
     * character. contentEquals lets styled CharSequence text match a plain String. Returns null
     * when no view matches.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the editor from the list's create button, fills it, picks 北京市 | 北京市 | 朝阳区 and saves. */
    private Activity addFromList(Activity list, String idCardField) throws Exception {
        // The create button's container becomes visible only after the list has loaded, so tapping
        // before that could miss the button.
        assertTrue(Phone.waitUntil(() -> Phone.find(list, "address_create_bt_container").getVisibility() == View.VISIBLE, 10000));
        Phone.tap(Phone.find(list, "address_create_address"));
        // The tap only starts an intent; the editor is taken from the screen the tap opened,
        // waiting up to 1000 ms, and launched by the test.
        Activity editor = Phone.launch(Phone.nextScreen(list, 1000));
        ((EditText) Phone.find(editor, "address_new_name")).setText("赵六");
        ((EditText) Phone.find(editor, "address_new_phone")).setText("13912345678");
        ((EditText) Phone.find(editor, idCardField)).setText("11010519491231002X");
        ((EditText) Phone.find(editor, "address_new_address")).setText("建国路 88 号");
        // The area field opens the region dialog. draw lays out that latest dialog, so its wheels
        // and buttons can be found by id and by text.
        Phone.tap(Phone.find(editor, "address_new_area"));
        View picker = Phone.draw(ShadowDialog.getLatestDialog());
        int province = editor.getResources().getIdentifier("wheelcity_country", "id", editor.getPackageName());
        // Wheel ids are resolved by name at run time through getIdentifier. Index 1 on both wheels
        // is the choice the add tests expect to come back as provinceId 110000 and regionId
        // 110105.
        int district = editor.getResources().getIdentifier("wheelcity_ccity", "id", editor.getPackageName());
        ((WheelView) picker.findViewById(province)).setCurrentItem(1);
        ((WheelView) picker.findViewById(district)).setCurrentItem(1);
        // The dialog's confirm button is found by its label, because byText searches only the
        // drawn picker view.
        Phone.tap(byText(picker, "保存"));
        Phone.tap(Phone.find(editor, "save_addr"));
        // The editor finishing within 10 s is taken as the end of the save, and the server's rows
        // are read after it.
        assertTrue(Phone.waitUntil(editor::isFinishing, 10000));
        return editor;
    }

    /**
     * Asserts exactly one address for user 10001 before returning it, so a duplicate or missing
     * save fails here rather than later.
     */
    private JsonObject saved() {
        List<JsonObject> rows = server.state().findAll("addresses", "user_id", "10001");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void addrListAddsThroughAddOrEditAddr() throws Exception {
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddrListActivity.class));
        // The class of the returned editor shows which editor this list actually opened.
        assertEquals(AddOrEditAddrActivity.class, addFromList(list, "address_id_no").getClass());
        // These ids are the ones the two wheel choices made at index 1 must produce on the server.
        assertEquals("110105", saved().get("regionId").getAsString());
        assertEquals("110000", saved().get("provinceId").getAsString());
        // The ID number typed into idCardField must arrive in card_id unchanged, including its
        // trailing X.
        assertEquals("11010519491231002X", saved().get("card_id").getAsString());
    }

    /** Seeds three addresses, the second the default, deletes the third on the list and checks the default stays. */
    private void deleteOneNotTheDefault(Class<? extends Activity> screen) throws Exception {
        // Three rows for the same consignee, with only row 2 flagged as the default.
        seed("1", "张三", "0");
        seed("2", "张三", "1");
        seed("3", "张三", "0");
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
        ViewGroup rows = (ViewGroup) Phone.find(list, "address_list_view");
        // Waits until the list shows all three seeded rows, so the third child exists before it is
        // tapped.
        assertTrue(Phone.waitUntil(() -> rows.getChildCount() == 3, 10000));
        // Taps the delete control inside the third child row, whose id is resolved by name, which
        // opens a confirmation dialog.
        Phone.tap(rows.getChildAt(2).findViewById(list.getResources().getIdentifier("addr_item_delete", "id", list.getPackageName())));
        // The dialog is drawn before its confirm button is searched for by its label.
        Phone.tap(byText(Phone.draw(ShadowDialog.getLatestDialog()), "确定"));
        assertTrue(Phone.waitUntil(() -> rows.getChildCount() == 2, 10000));
        // Expects this wait to time out: polling for the full second makes sure row 1 never
        // becomes the default, so even a late promotion fails the test.
        assertFalse(Phone.waitUntil(() -> "1".equals(server.state().find("addresses", "address_id", "1")
                .get("is_default_address").getAsString()), 1000));
        // Row 2 must still be the default after the deletion.
        assertEquals("1", server.state().find("addresses", "address_id", "2").get("is_default_address").getAsString());
    }

    @Test
    public void addrListDeletingAnAddressThatIsNotTheDefaultKeepsTheDefault() throws Exception {
        deleteOneNotTheDefault(AddrListActivity.class);
    }

    @Test
    public void addressManageDeletingAnAddressThatIsNotTheDefaultKeepsTheDefault() throws Exception {
        deleteOneNotTheDefault(AddressManageActivity.class);
    }

    @Test
    public void addressManageAddsThroughAddAddress() throws Exception {
        Activity list = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class));
        // The list's create button must open AddAddressActivity, the other editor, which is filled
        // through the same address_id_no field.
        assertEquals(AddAddressActivity.class, addFromList(list, "address_id_no").getClass());
        assertEquals("朝阳区", saved().get("district").getAsString());
        // The new address is stored as the default, and the test checks that the district name
        // from the wheels is saved as text.
        assertEquals("1", saved().get("is_default_address").getAsString());
    }
}
