/*
 * Shows the user's bound bank cards in a BankCardListFragment. What a card tap does depends on the
 * "flag" extra. With the flag set, the chosen BindCard is returned to the caller as the "bindCard"
 * extra with RESULT_OK. Without it, the app moves on to ValidUserInfoForgetPasswordActivity with
 * that card.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.fragment.BankCardListFragment;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Set from the "flag" extra in onCreate; a missing extra defaults to false, the same as
     * launch.
     */
    private boolean returnResult; //是否直接返回结果

    public static void launch(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flag", false);
        context.startActivity(intent);
    }

    /**
     * Unlike launch, this adds no FLAG_ACTIVITY_CLEAR_TOP.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        intent.putExtra("flag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentcenter_bindcard_forgetpassword_activity);
        returnResult = getIntent().getBooleanExtra("flag", false);
        // The list is built for the partner user id in the runtime cache; the second argument is
        // passed as null.
        BankCardListFragment fragment = BankCardListFragment.newInstance((String) AppContext.getFromRuntimeCache("r_partner_user_id"), null);
        fragment.setOnCardSelectedListener(new BankCardListFragment.OnCardSelectedListener() {
            @Override
            public void onCardSelected(BindCard card) {
                if (returnResult) {
                    Intent intent = new Intent();
                    intent.putExtra("bindCard", card);
                    ForgetPasswordActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ValidUserInfoForgetPasswordActivity.launchForgetPassword(getActivityContext(), card);
                }
            }
        });
        // replace swaps out any fragment already in the container, so the list appears only once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.paymentcenter_bindcard_forgetpassword_activity_listContainer_fl, fragment);
        fragmentTransaction.commit();
    }
}
