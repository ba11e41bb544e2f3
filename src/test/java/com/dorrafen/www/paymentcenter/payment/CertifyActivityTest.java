/*
 * Drives the identity certification screen under Robolectric. The first case marks user u1 as
 * UNCERTIFIED in the server state, ticks the long-term validity box, uploads a front and a back
 * picture through the image picker, and submits. It then expects the screen to finish with
 * RESULT_OK and u1's certifyStatus to read CERTIFYING. The second case recreates the activity, as
 * a rotation does, and checks the long-term box comes back as the user left it. Both cases put u1
 * into AppContext's runtime cache under r_user_id before the screen is built.
 */
package com.dorrafen.www.paymentcenter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.payment.activity.CertifyActivity;
import com.yj.www.frameworks.imageuploader.ImageUploadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;

public class CertifyActivityTest extends PaymentCentreBase {

    /**
     * Clicking the upload view's container must start an ACTION_GET_CONTENT picker. The helper
     * puts three bytes behind a content URI named after the side and returns that URI as the
     * picker's OK result. It then waits until the view holds a server path, so each upload has
     * ended before the next step.
     */
    private void upload(CertifyActivity certify, int viewId, String name) {
        ImageUploadView view = certify.findViewById(viewId);
        view.findViewById(R.id.common_widget_imageview_uploader_container_rl).performClick();
        Intent pick = shadowOf(certify).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/" + name);
        shadowOf(certify.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(certify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> view.getServerPath() != null);
    }

    @Test
    public void uploadsBothSidesAndSubmitsForReview() {
        seed();
        server.state().find("pc_users", "partnerUserId", "u1").addProperty("certifyStatus", "UNCERTIFIED");
        AppContext.putRuntimeCache("r_user_id", "u1");
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        CertifyActivity certify = Robolectric.buildActivity(CertifyActivity.class).setup().get();
        certify.findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDateLong_cb).performClick();
        upload(certify, R.id.paymentcenter_bindcard_changeuserinfo_activity_certFrontPath_iuv, "front");
        upload(certify, R.id.paymentcenter_bindcard_changeuserinfo_activity_certBackPath_iuv, "back");

        certify.findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_ok_btn).performClick();
        // Waits until the screen is finishing before the result code and the server's record are
        // read.
        waitFor(certify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(certify).getResultCode());
        assertEquals("CERTIFYING", server.state().find("pc_users", "partnerUserId", "u1").get("certifyStatus").getAsString());
    }

    @Test
    public void turningThePhoneKeepsTheLongTermBoxAsTheUserLeftIt() {
        AppContext.putRuntimeCache("r_user_id", "u1");
        ActivityController<CertifyActivity> controller = Robolectric.buildActivity(CertifyActivity.class).setup();
        // The first recreate comes before any click, so the unchecked state is checked on a
        // recreated screen too.
        controller.recreate();
        CheckBox longTerm = controller.get().findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDateLong_cb);
        assertFalse(longTerm.isChecked());

        longTerm.performClick();
        controller.recreate();
        longTerm = controller.get().findViewById(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDateLong_cb);
        assertTrue(longTerm.isChecked());
    }
}
