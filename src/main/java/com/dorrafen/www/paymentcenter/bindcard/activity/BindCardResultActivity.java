/*
 * Shows the outcome of a bank-card binding attempt and always reports RESULT_OK to the caller when
 * it closes. One of the two static launchers packs the outcome into Intent extras. onCreate reads
 * each extra back only when it is present, then shows either the success or the failure container.
 * On a first successful bind, the success texts become clickable: one opens
 * ChangeUserInfoActivity, the other opens an info dialog built from userName.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.yj.www.frameworks.app.CustomDialog;

public class BindCardResultActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout successContainer;
    TextView successMessage;
    TextView successMessage1;
    LinearLayout failureContainer;
    TextView failureMessage;

    Button okButton;
    /**
     * Stays false when the "resultState" extra is missing, so a bare launch falls into the failure
     * branch.
     */
    private boolean resultState; //是否绑定成功
    /**
     * Only launchFailure supplies this; on the success path it stays null and is never read.
     */
    private String resultMessage; //错误信息
    private String cardNo;
    private String cardType;
    private String bankName;
    /**
     * Only launchSuccess supplies userName, and only the first-bind dialog in onCreate reads it.
     */
    private String userName;
    private boolean firstBind;

    /**
     * Started for a result so the caller learns when the screen closes; finish always reports
     * RESULT_OK, so the request code is the only thing that tells callers apart.
     */
    public static void launchSuccess(Activity activity, String userName, String cardType, String bankName, String cardNo, boolean isFirstBind, int requestCode) {
        Intent intent = new Intent(activity, BindCardResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("resultState", true);
        intent.putExtra("cardType", cardType);
        intent.putExtra("userName", userName);
        intent.putExtra("bankName", bankName);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("isFirstBind", isFirstBind);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike launchSuccess this passes no userName, which the failure branch never uses.
     */
    public static void launchFailure(Activity activity, String cardType, String bankName, String cardNo, boolean isFirstBind, String message, int requestCode) {
        Intent intent = new Intent(activity, BindCardResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("resultState", false);
        intent.putExtra("resultMessage", message);
        intent.putExtra("cardType", cardType);
        intent.putExtra("bankName", bankName);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("isFirstBind", isFirstBind);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentcenter_bindcard_bindcardresult_activity);
        findViews();
        setListeners();

        // Each extra is copied only if its key exists, so a missing key leaves the field at its
        // default: false for booleans and null for strings.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("resultState")) {
            resultState = bundle.getBoolean("resultState");
        }

        if (bundle != null && bundle.containsKey("resultMessage")) {
            resultMessage = bundle.getString("resultMessage");
        }

        if (bundle != null && bundle.containsKey("cardNo")) {
            cardNo = bundle.getString("cardNo");
        }
        if (bundle != null && bundle.containsKey("userName")) {
            userName = bundle.getString("userName");
        }
        if (bundle != null && bundle.containsKey("cardType")) {
            cardType = bundle.getString("cardType");
        }
        if (bundle != null && bundle.containsKey("bankName")) {
            bankName = bundle.getString("bankName");
        }
        if (bundle != null && bundle.containsKey("isFirstBind")) {
            firstBind = bundle.getBoolean("isFirstBind");
        }

        // Exactly one container is visible at a time; the other is set to GONE so it takes no
        // layout space.
        if (resultState) {
            successContainer.setVisibility(View.VISIBLE);
            failureContainer.setVisibility(View.GONE);
            // A first bind gets the successMessage template and clickable texts; a later bind gets
            // the successMessage1 template with no click handlers.
            if (firstBind) {
                // The format argument is the bank name, the card tail in brackets, then the card
                // type name; for example, if the helpers return 1234 and Debit for bank X, the
                // argument is X(1234)Debit. The text goes through Html.fromHtml, so the string
                // resource may hold markup.
                successMessage.setText(Html.fromHtml(String.format(getString(R.string.paymentcenter_bindcard_bindcardresult_activity_successMessage),
                        bankName + "(" + BankCardUtils.getTailNumber(cardNo) + ")" + BankCardUtils.getCardTypeName(cardType))));
                successMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeUserInfoActivity.launch(BindCardResultActivity.this.getActivityContext());
                    }
                });
                successMessage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built fresh on every click, and its only button just
                        // dismisses it.
                        CustomDialog.Builder alertDialogBuilder = new CustomDialog.Builder(getActivityContext());
                        alertDialogBuilder.setTitle(R.string.paymentcenter_bindcard_bindcardresult_activity_message_title);
                        alertDialogBuilder.setMessage(Html.fromHtml(String.format(getString(R.string.paymentcenter_bindcard_bindcardresult_activity_message), userName)));
                        alertDialogBuilder.setPositiveButton(R.string.paymentcenter_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                });
            } else {
                successMessage.setText(Html.fromHtml(String.format(getString(R.string.paymentcenter_bindcard_bindcardresult_activity_successMessage1),
                        bankName + "(" + BankCardUtils.getTailNumber(cardNo) + ")" + BankCardUtils.getCardTypeName(cardType))));
            }
        } else {
            // The assignment turns a null or empty message into "", so the field and the view end
            // up holding the same non-null text.
            failureMessage.setText(resultMessage = TextUtils.isEmpty(resultMessage) ? "" : resultMessage);
            successContainer.setVisibility(View.GONE);
            failureContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any path that closes the screen goes through finish, so the caller always receives
     * RESULT_OK; this includes the OK button and the default back-key handling.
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

    /**
     * Must run after findViews, because okButton is null until then.
     */
    private void setListeners() {
        okButton.setOnClickListener(this);
    }

    private void findViews() {
        successContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_bindcardresult_activity_successContainer_ll);
        successMessage = (TextView) findView(R.id.paymentcenter_bindcard_bindcardresult_activity_successMessage_tv);
        successMessage1 = (TextView) findView(R.id.paymentcenter_bindcard_bindcardresult_activity_successMessage1_tv);
        failureContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_bindcardresult_activity_failureContainer_ll);
        failureMessage = (TextView) findView(R.id.paymentcenter_bindcard_bindcardresult_activity_failureMessage_tv);
        okButton = (Button) findView(R.id.paymentcenter_ok_btn);
    }

}
