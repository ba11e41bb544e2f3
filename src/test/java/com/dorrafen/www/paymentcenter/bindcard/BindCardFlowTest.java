/*
 * Walks the card-binding screens one at a time. Each test builds a screen with Robolectric, fills
 * its fields through type and clicks a button. It then checks the intent that starts the next
 * screen, the result set on finish, or the rows the flow left in the server. The second test
 * carries the intents forward from one screen to the next, and its last checks read the new user
 * row from the server.
 */
package com.dorrafen.www.paymentcenter.bindcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorrafen.www.data.model.SupportedBank;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.activity.BindCardResultActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.InputCardNoActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.InputUserInfoActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidMobileActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidUserInfoActivity;
import com.dorrafen.www.paymentcenter.model.BindCardUserInfo;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Binding a first card: card number, holder's info, SMS code with the new payment password, the result. */
public class BindCardFlowTest extends PaymentCentreBase {

    /**
     * setText fires the field's text watchers just as typing would, which is how the card number
     * gets its spaces.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aCardNumberLeadsToItsBank() {
        InputCardNoActivity input = Robolectric.buildActivity(InputCardNoActivity.class).setup().get();
        type(input, R.id.paymentcenter_bindcard_inputcardno_activity_cardNo_cet, "6222020000005678");
        // Sixteen digits are shown in four groups of four.
        assertEquals("6222 0200 0000 5678", text(input.getWindow().getDecorView(), R.id.paymentcenter_bindcard_inputcardno_activity_cardNo_cet));
        input.findViewById(R.id.paymentcenter_bindcard_inputcardno_activity_next_btn).performClick();
        // Nothing is seeded in this test, so the bank found for the number does not come from the
        // seed() rows.
        SupportedBank bank = waitForStarted(input, ValidUserInfoActivity.class).getParcelableExtra("supportedBank");
        assertEquals("工商银行", bank.getBankName());
    }

    @Test
    public void theHolderSignsAndSetsThePaymentPassword() {
        // User u2 gets an order but no pc_users row, which makes this a first binding.
        add("orders", "{order_sn:'T2001',user_id:'u2',order_amount:'10.00'}");
        AppContext.putRuntimeCache("r_partner_user_id", "u2");
        SupportedBank bank = new com.google.gson.Gson().fromJson("{bankCode:'ICBC',bankName:'工商银行',cardType:'DEBIT_CARD'}", SupportedBank.class);
        // The same two extras that the card-number screen passes on.
        Intent intent = new Intent().putExtra("cardNo", "6222020000005678").putExtra("supportedBank", bank);
        ValidUserInfoActivity info = Robolectric.buildActivity(ValidUserInfoActivity.class, intent).setup().get();
        type(info, R.id.paymentcenter_bindcard_validuserinfo_activity_realName_cet, "李四");
        type(info, R.id.paymentcenter_bindcard_validuserinfo_activity_cardNo_cet, "110101199001012345");
        type(info, R.id.paymentcenter_bindcard_validuserinfo_activity_mobile_cet, "13900000000");
        // Ticks the long-term validity box, so no expiry date has to be typed.
        info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDateLong_cb).performClick();
        info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_next_btn).performClick();
        Intent mobileIntent = waitForStarted(info, ValidMobileActivity.class);
        assertTrue(mobileIntent.getBooleanExtra("isFirstBind", false));

        ValidMobileActivity mobile = Robolectric.buildActivity(ValidMobileActivity.class, mobileIntent).setup().get();
        // Registered before the confirm click so that the server accepts the typed code for this
        // mobile.
        server.state().putSmsCode("13900000000", "246810");
        type(mobile, R.id.paymentcenter_bindcard_validmobile_activity_code_cet, "246810");
        type(mobile, R.id.paymentcenter_bindcard_validmobile_activity_password_pge, "135790");
        // Both password fields hold the same value.
        type(mobile, R.id.paymentcenter_bindcard_validmobile_activity_password1_pge, "135790");
        mobile.findViewById(R.id.paymentcenter_bindcard_validmobile_activity_ok_btn).performClick();
        Intent result = waitForStarted(mobile, BindCardResultActivity.class);
        assertTrue(result.getBooleanExtra("resultState", false));

        // The row for u2 exists only because the flow created it; its password is compared in
        // encrypted form.
        JsonObject user = server.state().find("pc_users", "partnerUserId", "u2");
        assertEquals(PasswordEncryptUtil.encrypt("135790"), user.get("payPassword").getAsString());
        assertEquals("李四", user.get("realName").getAsString());
    }

    @Test
    public void theBindResultNamesTheCard() {
        Intent intent = new Intent().putExtra("resultState", true).putExtra("bankName", "工商银行")
                .putExtra("cardNo", "6222020000005678").putExtra("cardType", "DEBIT_CARD").putExtra("isFirstBind", false);
        BindCardResultActivity result = Robolectric.buildActivity(BindCardResultActivity.class, intent).setup().get();
        // The message joins the bank name, the last four digits of the card number and a label for
        // DEBIT_CARD.
        assertEquals("您已成功绑定工商银行(5678)储蓄卡",
                text(result.getWindow().getDecorView(), R.id.paymentcenter_bindcard_bindcardresult_activity_successMessage_tv));
        result.findViewById(R.id.paymentcenter_ok_btn).performClick();
        // The OK button finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void theHoldersInfoIsReturnedWithGenderFromTheIdNumber() {
        Intent intent = new Intent().putExtra("realName", "王五").putExtra("certNo", "110101199001012355")
                .putExtra("mobile", "13700000000").putExtra("certValidDate", "长期有效");
        InputUserInfoActivity input = Robolectric.buildActivity(InputUserInfoActivity.class, intent).setup().get();
        input.findViewById(R.id.paymentcenter_ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        BindCardUserInfo info = (BindCardUserInfo) shadowOf(input).getResultIntent().getSerializableExtra("bindCardUserInfo");
        assertEquals("MALE", info.getGender());
        assertEquals("北京市", info.getAddress());
    }
}
