/*
 * Lets the user edit the stored personal details used for card binding and saves them to the
 * server and to local caches. fillForm fills the form from runtime-cache values and from the
 * cached user-info JSON, then attaches the listeners. When the OK button is pressed, onClick
 * checks and normalises the certificate validity date and calls submitUserInfo. On a successful
 * response, submitUserInfo merges the form values into the cached user info, writes it to both the
 * runtime cache and ModelCacheManager, and finishes. The long-term checkbox and the date field
 * stay in step through onCheckedChanged and the date view's clear and date-set callbacks.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrafen.www.data.api.ModifyUserInfoRequest;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.yj.www.frameworks.widget.CusEditText;
import com.yj.www.frameworks.widget.DatetimeEditText;
import com.yj.www.frameworks.widget.ShowDialogTextView;

import java.text.ParseException;
import java.util.Date;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    TextView realNameView;
    ShowDialogTextView genderView;
    TextView countryView;
    TextView certTypeView;
    TextView certNoView;
    DatetimeEditText certValidDateView;
    CheckBox longTermCheckBox;
    CusEditText addressView;
    CusEditText phoneView;
    ShowDialogTextView professionView;
    Button okButton;

    /**
     * Holds the request in flight so that a new submission can cancel it; at most one modify
     * request is kept at a time.
     */
    private ModifyUserInfoRequest pendingRequest;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ChangeUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentcenter_bindcard_changeuserinfo_activity);
        findViews();
        fillForm();
    }

    /**
     * Any earlier request is cancelled before a new one is built, so a repeated tap replaces the
     * pending submission instead of running alongside it.
     */
    public void submitUserInfo(final String userId, String gender, String certNoValidDate, String phone, String address, String profession) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        try {
            pendingRequest = ModifyUserInfoRequest.create(userId, gender, certNoValidDate, phone, address, profession, new Response.Listener<BaseResponseModel>() {
                        @Override
                        public void onResponse(BaseResponseModel response) {
                            // Success means the response's result code equals the string form of
                            // EXECUTE_SUCCESS; anything else, including a null response, shows the
                            // server message or an empty one.
                            if (response != null && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                                showToast("");
                                // The cached record is read again here rather than kept from
                                // fillForm; if it is missing or fails to deserialize, a new model
                                // is filled from the form alone.
                                String userInfoJson = (String) AppContext.getFromRuntimeCache("r_user_info");
                                QueryUserInfoResponseModel userInfo = ModelCacheManager.userInfoCache().deserialize(userInfoJson);
                                if (userInfo == null) {
                                    userInfo = new QueryUserInfoResponseModel();
                                }
                                // The values come from the form views at response time, not from
                                // the arguments that were sent.
                                userInfo.setPartnerUserId(userId);
                                userInfo.setAddress(addressView.getText().toString());
                                userInfo.setProfession(professionView.getValue());
                                userInfo.setPhone(phoneView.getText().toString());
                                try {
                                    // Unlike onClick, which sends "" for a long-term date, the
                                    // cached copy stores the long-term label text itself. If
                                    // formatting throws, the date field is left unchanged and the
                                    // other fields are still saved.
                                    userInfo.setCertNoValidDate(longTermCheckBox.isChecked() ? getString(R.string.paymentcenter_longTimeValid) : certValidDateView.formatDate("yyyy-MM-dd"));
                                } catch (ParseException e) {
                                    exceptionHandler.handle(e);
                                }
                                userInfo.setGender(genderView.getValue());
                                // The same merged model is written to both the runtime cache key
                                // and ModelCacheManager, so the next fillForm reads the updated
                                // values.
                                AppContext.putRuntimeCache("r_user_info", ModelCacheManager.userInfoCache().serialize(userInfo));
                                ModelCacheManager.userInfoCache().save(userInfo);
                                finish();
                            } else {
                                showToast(response == null ? "" : response.getResultMessage());
                            }
                        }
                    },
                    new RequestErrorListener(this));
            pendingRequest.setOnStartListener(new DefaultStartListener(this));
            pendingRequest.setOnFinishListener(new DefaultFinishListener(this));
            sendRequest(pendingRequest);
        } catch (RequestNetworkException e) {
            exceptionHandler.handle(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts as the raw field text, so an empty field is sent as "".
        String certNoValidDate = certValidDateView.getText().toString();
        // The expiry check skips the long-term label and an empty field; any other text must
        // parse, and a date before now stops the submission with a toast.
        if (!getString(R.string.paymentcenter_longTimeValid).equals(certNoValidDate) && !TextUtils.isEmpty(certValidDateView.getText())) {
            try {
                if (certValidDateView.getDateValue().before(new Date())) {
                    showToast("身份证日期已过期");
                    return;
                }
            } catch (ParseException e) {
                exceptionHandler.handle(e);
                showToast("");
                return;
            }
        }
        // The long-term label is sent as an empty string; any other non-empty text is reformatted
        // to yyyy-MM-dd, and a parse failure aborts.
        if (getString(R.string.paymentcenter_longTimeValid).equals(certValidDateView.getText().toString())) {
            certNoValidDate = "";
        } else if (!TextUtils.isEmpty(certValidDateView.getText())) {
            try {
                certNoValidDate = certValidDateView.formatDate("yyyy-MM-dd");
            } catch (ParseException e) {
                exceptionHandler.handle(e);
                showToast("身份证有效期错误");
                return;
            }
        }
        // The user id comes from the runtime cache, not from the form; submitUserInfo also passes
        // it to the cached model as the partner user id.
        String userId = (String) AppContext.getFromRuntimeCache("r_partner_user_id");
        String gender = genderView.getValue();
        String phone = phoneView.getText().toString();
        String address = addressView.getText().toString();
        String profession = professionView.getValue();
        submitUserInfo(userId, gender, certNoValidDate, phone, address, profession);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box puts the long-term label into the date field, and unchecking it clears
        // the field; onClick then uses that label to tell long-term from a real date.
        if (isChecked) {
            certValidDateView.setText(R.string.paymentcenter_longTimeValid);
        } else {
            certValidDateView.setText("");
        }
    }

    private void fillForm() {
        int i;
        // Both pickers get display texts and parallel stored values from paired array resources;
        // positions in the two arrays must match.
        genderView.setItems(R.array.paymentcenter_femal_text, R.array.paymentcenter_femal_value, getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_female_label));
        professionView.setItems(R.array.paymentcenter_profession_text, R.array.paymentcenter_profession_value, getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_profession_label));
        String realName = (String) AppContext.getFromRuntimeCache("r_real_name");
        // Country and certificate type start as the first entry of their text arrays; country may
        // be replaced by the cached value.
        String country = getResources().getStringArray(R.array.paymentcenter_country_text)[0];
        String certType = getResources().getStringArray(R.array.paymentcenter_certType_text)[0];
        // The concatenation turns whatever object is cached under this key into a String.
        String certNo = "" + AppContext.getFromRuntimeCache("r_cert_no");
        String certNoValidDate = "";
        String address = "";
        String phone = "";
        String gender = "";
        String profession = "";
        String userInfoJson = (String) AppContext.getFromRuntimeCache("r_user_info");
        QueryUserInfoResponseModel userInfo = ModelCacheManager.userInfoCache().deserialize(userInfoJson);
        // Each cached field replaces the default only when it is non-empty, so blank cached values
        // keep the runtime-cache or array defaults.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getRealName())) {
                realName = userInfo.getRealName();
            }
            if (!TextUtils.isEmpty(userInfo.getCertNo())) {
                certNo = userInfo.getCertNo();
            }
            if (!TextUtils.isEmpty(userInfo.getCountry())) {
                country = userInfo.getCountry();
            }
            if (!TextUtils.isEmpty(userInfo.getCertType())) {

            }
            if (!TextUtils.isEmpty(userInfo.getAddress())) {
                address = userInfo.getAddress();
            }
            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                phone = userInfo.getPhone();
            }
            if (!TextUtils.isEmpty(userInfo.getCertNoValidDate())) {
                certNoValidDate = userInfo.getCertNoValidDate();
            }
            if (!TextUtils.isEmpty(userInfo.getGender())) {
                gender = userInfo.getGender();
            }
            if (!TextUtils.isEmpty(userInfo.getProfession())) {
                profession = userInfo.getProfession();
            }
        }
        realNameView.setText(realName);
        countryView.setText(country);
        certTypeView.setText(certType);
        certNoView.setText(certNo);

        addressView.setText(address);
        phoneView.setText(phone);

        // When a stored date exists, it is written into the field and the checkbox is unchecked.
        if (!TextUtils.isEmpty(certNoValidDate)) {
            if ("".equals(certNoValidDate)) {
                longTermCheckBox.setChecked(true);
                certValidDateView.setText("");
            } else {
                longTermCheckBox.setChecked(false);
                certValidDateView.setText(certNoValidDate);
            }
        }

        // Looks the stored gender up among the value array; if nothing matches, the loop ends with
        // i equal to the length and the first entry is selected.
        if (!TextUtils.isEmpty(gender)) {
            String[] values = getResources().getStringArray(R.array.paymentcenter_femal_value);
            for (i = 0; i < values.length; i++) {
                if (gender.equals(values[i])) {
                    break;
                }
            }
            genderView.setSelection(i == values.length ? 0 : i);
        }

        if (!TextUtils.isEmpty(profession)) {
            // match the stored profession by display text first, then by value
            String[] items = getResources().getStringArray(R.array.paymentcenter_profession_text);
            for (i = 0; i < items.length; i++) {
                if (profession.equals(items[i])) {
                    break;
                }
            }
            if (i == items.length) {
                i = 0;
            }
            // Index 0 covers both a match on the first text and no text match at all, so the value
            // array is searched as well; for example, a stored value at index 2 of the values
            // selects 2, and no match anywhere selects 0.
            if (i == 0) {
                String[] values = getResources().getStringArray(R.array.paymentcenter_profession_value);
                for (i = 0; i < values.length; i++) {
                    if (profession.equals(values[i])) {
                        break;
                    }
                }
                if (i == values.length) {
                    i = 0;
                }
            }
            professionView.setSelection(i);
        }

        // Listeners are attached only after the form is filled, so the setChecked call above does
        // not fire onCheckedChanged and overwrite the date text.
        okButton.setOnClickListener(this);
        longTermCheckBox.setOnCheckedChangeListener(this);
        certValidDateView.setClearButton(R.string.paymentcenter_clear, new DatetimeEditText.OnClearListener() {
            @Override
            public void onClear() {
                // The box is unchecked before the text is cleared; if it was checked, its listener
                // runs and also sets "", which does no harm.
                longTermCheckBox.setChecked(false);
                certValidDateView.setText("");
            }
        });
        certValidDateView.setOnDateSetListener(new DatetimeEditText.OnDateSetListener() {
            @Override
            public void onDateSet(String dateString) {
                // The order matters: unchecking first lets onCheckedChanged blank the field before
                // the chosen date is written. In the reverse order, the listener would erase the
                // new date.
                longTermCheckBox.setChecked(false);
                certValidDateView.setText(dateString);
            }
        });
    }

    /**
     * Must run before fillForm, which dereferences every one of these views.
     */
    private void findViews() {
        realNameView = (TextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_realName_tv);
        genderView = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_female_sdtv);
        countryView = (TextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_country_tv);
        certTypeView = (TextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certType_tv);
        certNoView = (TextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certNo_tv);
        certValidDateView = (DatetimeEditText) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDate_det);
        longTermCheckBox = (CheckBox) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDateLong_cb);
        addressView = (CusEditText) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_address_cet);
        phoneView = (CusEditText) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_phone_cet);
        professionView = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_profession_sdtv);
        okButton = (Button) findView(R.id.paymentcenter_ok_btn);
    }
}
