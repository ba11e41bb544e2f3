/*
 * Covers two flows for the seeded payer u1, whose results are read back from the server's pc_users
 * row. The first resets a forgotten payment password through the holder's details and an SMS code;
 * the second saves a changed address and phone.
 */
package com.dorrafen.www.paymentcenter.bindcard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.activity.ChangeUserInfoActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ForgetPasswordResultActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidMobileForgetPasswordActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidUserInfoForgetPasswordActivity;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgetting and resetting the payment password; changing the user info. */
public class UserInfoChangesTest extends PaymentCentreBase {

    @Test
    public void aForgottenPasswordIsResetAfterTheHoldersInfoAndCode() {
        seed();
        AppContext.putRuntimeCache("r_partner_user_id", "u1");
        // Gson reads the single-quoted JSON leniently; the pactNo and card number match the seeded
        // card.
        BindCard card = new Gson().fromJson("{pactNo:'P1',bankName:'工商银行',cardType:'DEBIT_CARD',cardNo:'6222020000001234'}", BindCard.class);
        ValidUserInfoForgetPasswordActivity info = Robolectric.buildActivity(ValidUserInfoForgetPasswordActivity.class,
                new Intent().putExtra("bindCard", card)).setup().get();
        ((EditText) info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_realName_cet)).setText("张三");
        ((EditText) info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_cardNo_cet)).setText("110101199001011234");
        ((EditText) info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_mobile_cet)).setText("13800000000");
        // The name, ID number and mobile typed above equal the seeded u1 row.
        info.findViewById(R.id.paymentcenter_bindcard_validuserinfo_activity_next_btn).performClick();
        Intent verify = waitForStarted(info, ValidMobileForgetPasswordActivity.class);

        ValidMobileForgetPasswordActivity mobile = Robolectric.buildActivity(ValidMobileForgetPasswordActivity.class, verify)
                .setup().get();
        // Registered for the seeded mobile before the confirm click so the server accepts this
        // code.
        server.state().putSmsCode("13800000000", "112233");
        ((EditText) mobile.findViewById(R.id.paymentcenter_bindcard_validmobile_activity_code_cet)).setText("112233");
        ((EditText) mobile.findViewById(R.id.paymentcenter_bindcard_validmobile_activity_password_pge)).setText("024680");
        ((EditText) mobile.findViewById(R.id.paymentcenter_bindcard_validmobile_activity_password1_pge)).setText("024680");
        mobile.findViewById(R.id.paymentcenter_bindcard_validmobile_activity_ok_btn).performClick();
        waitForStarted(mobile, ForgetPasswordResultActivity.class);
        // The old password is replaced, and the new one is stored in encrypted form.
        assertEquals(PasswordEncryptUtil.encrypt("024680"),
                server.state().find("pc_users", "partnerUserId", "u1").get("payPassword").getAsString());
    }

    @Test
    public void changedUserInfoIsSaved() {
        seed();
        AppContext.putRuntimeCache("r_partner_user_id", "u1");
        // The change screen is given the real name through the cache.
        AppContext.putRuntimeCache("r_real_name", "张三");
        ChangeUserInfoActivity change = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_address_cet)).setText("北京市朝阳区");
        ((EditText) change.findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_phone_cet)).setText("13800000001");
        change.findViewById(R.id.paymentcenter_ok_btn).performClick();
        // The row is read only after the screen has finished.
        waitFor(change::isFinishing);
        assertEquals("北京市朝阳区", server.state().find("pc_users", "partnerUserId", "u1").get("address").getAsString());
        // No gender is typed, so the saved MALE has to be filled in by the flow itself.
        assertEquals("MALE", server.state().find("pc_users", "partnerUserId", "u1").get("gender").getAsString());
    }
}
