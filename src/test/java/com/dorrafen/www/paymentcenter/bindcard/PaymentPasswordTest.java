/*
 * Checks the password screen against the seeded encrypted password. A wrong entry only shows an
 * error toast and leaves the screen usable, and the right one on the same screen starts the
 * card-number screen.
 */
package com.dorrafen.www.paymentcenter.bindcard;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.activity.InputCardNoActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Checking the payment password before a further card is bound. */
public class PaymentPasswordTest extends PaymentCentreBase {

    @Test
    public void onlyTheRightPasswordLeadsToTheCardNumber() {
        seed();
        // The screen is given the payer through this cache key.
        AppContext.putRuntimeCache("r_partner_user_id", "u1");
        ValidPasswordActivity valid = Robolectric.buildActivity(ValidPasswordActivity.class).setup().get();
        EditText input = valid.findViewById(R.id.paymentcenter_bindcard_validpassword_activity_password_pge);

        // A value different from PASSWORD, so the server must reject it.
        input.setText("654321");
        valid.findViewById(R.id.paymentcenter_next_btn).performClick();
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));

        input.setText(PASSWORD);
        valid.findViewById(R.id.paymentcenter_next_btn).performClick();
        // The default of 0 makes a missing bindCardType fail the assertion.
        assertEquals(2, waitForStarted(valid, InputCardNoActivity.class).getIntExtra("bindCardType", 0));
    }
}
