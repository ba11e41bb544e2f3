/*
 * Confirms that the forgotten-password flow is complete, and always reports RESULT_OK to the
 * activity that started it. Any exit, whether through the OK button or the default back handling,
 * goes through finish.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;

public class ForgetPasswordResultActivity extends BaseActivity implements View.OnClickListener {
    Button okButton;

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ForgetPasswordResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentcenter_bindcard_forgetpasswordresult_activity);
        okButton = (Button) findView(R.id.paymentcenter_ok_btn);
        okButton.setOnClickListener(this);
    }

    /**
     * Setting the result here, not in onClick, covers every way the screen can close.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
