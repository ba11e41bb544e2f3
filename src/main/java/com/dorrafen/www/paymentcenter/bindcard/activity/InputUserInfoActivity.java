/*
 * Collects the personal details a card binding needs, prefilled from the launching intent, and
 * hands them back to the caller. onCreate reads the optional extras, finds and wires the views,
 * then fills the fields; an identity number is also parsed to prefill address and gender. The
 * validity-date field and the long-term checkbox are kept in step by the checkbox listener and the
 * date-picker and clear callbacks. On OK the form is checked and packed into a BindCardUserInfo.
 * That object is put in the runtime cache in serialized form, saved through the model cache, and
 * returned as the "bindCardUserInfo" extra with RESULT_OK.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.model.BindCardUserInfo;
import com.yj.www.frameworks.util.IdCardParser;
import com.yj.www.frameworks.widget.CusEditText;
import com.yj.www.frameworks.widget.DatetimeEditText;
import com.yj.www.frameworks.widget.ShowDialogTextView;

import java.text.ParseException;
import java.util.Date;

/**
 * 填写绑卡所需的用户信息，确认后缓存并返回给上一个页面
 *
 */
public class InputUserInfoActivity extends BaseActivity implements
        android.view.View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // 真实姓名
    CusEditText realNameEdit;
    // 性别
    ShowDialogTextView genderText;
    // 国籍
    ShowDialogTextView countryText;
    // 证件
    ShowDialogTextView certTypeText;

    // 证件号码
    CusEditText certNoEdit;

    // 证件日期
    DatetimeEditText certValidDateEdit;

    // 长期有效复选框
    CheckBox certValidDateLongCheckBox;

    // 地址
    CusEditText addressEdit;

    // 手机号码
    CusEditText phoneEdit;

    // 职业
    ShowDialogTextView professionText;

    // 确定按钮
    Button okButton;

    /**
     * The four string fields hold only the values passed in, used once for prefilling.
     */
    private String realName;


    private String certNo;

    private String certValidDate;

    private String mobile;

    /**
     * A certValidDate equal to the long-term string resource makes onCreate tick the long-term
     * checkbox instead of showing a date.
     */
    public static void start(Activity activity, int reqCode, String realName, String certNo, String mobile,
                             String certValidDate) {
        Intent intent = new Intent(activity, InputUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("realName", realName);
        intent.putExtra("certNo", certNo);
        intent.putExtra("certValidDate", certValidDate);
        intent.putExtra("mobile", mobile);

        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paymentcenter_bindcard_inputuserinfo_activity);

        Bundle bundle = getIntent().getExtras();
        // Each key is read separately; an absent key leaves its field null, and the prefill steps
        // below skip it.
        if(null != bundle && bundle.containsKey("realName")) {
            realName = bundle.getString("realName");
        }
        if(null != bundle && bundle.containsKey("certNo")) {
            certNo = bundle.getString("certNo");
        }
        if(null != bundle && bundle.containsKey("certValidDate")) {
            certValidDate = bundle.getString("certValidDate");
        }
        if(null != bundle && bundle.containsKey("mobile")) {
            mobile = bundle.getString("mobile");
        }

        // Views must be found and the picker items set in bindListeners before prefilling.
        // Otherwise setText has nothing to act on and genderText.setSelection would have no items.
        findViews();
        bindListeners();

        // 预设定数据
        if (!TextUtils.isEmpty(realName)) {
            realNameEdit.setText(realName);
        }

        if(!TextUtils.isEmpty(certNo)) {
            certNoEdit.setText(certNo);

            try {
                // Any exception from parsing is logged and leaves address and gender unfilled,
                // while the number itself stays in the field.
                IdCardParser.IdCardInfo idCardInfo = IdCardParser.parse(certNo);

                if(null != idCardInfo) {
                    addressEdit.setText(idCardInfo.getAddress());

                    // The parsed gender is looked up in the same value array given to genderText
                    // in bindListeners, so the index found selects the matching entry.
                    String[] femaleValues = getResources().getStringArray(R.array.paymentcenter_femal_value);
                    int count = femaleValues.length;
                    int i = 0;
                    for(; i < count; i++) {
                        String femaleValue = femaleValues[i];
                        if(null != femaleValue && femaleValue.equals(idCardInfo.getGender())) {
                            break;
                        }
                    }
                    // No match leaves i equal to count, for example 2 for a two-entry array, so
                    // the first entry is selected instead.
                    if(i >= count) {
                        i = 0;
                    }

                    genderText.setSelection(i);
                }
            } catch (Exception e) {
                logger.log(e);
            }
        }

        if (!TextUtils.isEmpty(certValidDate)) {

            if(getString(R.string.paymentcenter_longTimeValid).equals(certValidDate)) {
                // Checking the box fires onCheckedChanged, which already writes the long-term
                // text.
                certValidDateLongCheckBox.setChecked(true);
                certValidDateEdit.setText(getString(R.string.paymentcenter_longTimeValid));
            } else {
                certValidDateLongCheckBox.setChecked(false);
                // The text is set after setChecked so a listener callback clearing the field
                // cannot wipe the date.
                certValidDateEdit.setText(certValidDate);

            }

        }

        if (!TextUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
        }

    }

    @Override
    public void onClick(View v) {

        // Only the OK button uses this listener. Checks run in order and stop at the first
        // failure; only name and certificate number go through validate().
        if (!realNameEdit.validate()) {
            return;
        }

        if (!certNoEdit.validate()) {
            return;
        }

        // 证件日期，是否已经过期

        if (TextUtils.isEmpty(certValidDateEdit.getText())) {
            showToast("请选择证件期限");
            return;
        }

        String cardValidDateString = certValidDateEdit.getText().toString();

        // The long-term text is not a date, so it skips parsing and the expiry check. Any other
        // value must parse and must not be earlier than the current time.
        if (!getString(R.string.paymentcenter_longTimeValid).equals(cardValidDateString)) {
            try {
                Date validDate = certValidDateEdit.getDateValue();

                if (validDate.before(new Date())) {
                    showToast("身份证日期已过期");
                    return;
                }
            } catch (ParseException e) {
                logger.log(e);
                showToast("证件期限错误");
                return;
            }
        }

        BindCardUserInfo bindCardUserInfo = new BindCardUserInfo();
        bindCardUserInfo.setRealName(realNameEdit.getText().toString());
        // Picker fields store the selected value from their value array rather than the displayed
        // text.
        bindCardUserInfo.setGender(genderText.getValue());
        bindCardUserInfo.setCountry(countryText.getValue());
        bindCardUserInfo.setCertType(certTypeText.getValue());
        bindCardUserInfo.setCertNo(certNoEdit.getText().toString());
        bindCardUserInfo.setCertValidDate(cardValidDateString);
        bindCardUserInfo.setAddress(addressEdit.getText().toString());
        bindCardUserInfo.setPhone(phoneEdit.getText().toString());
        bindCardUserInfo.setProfession(professionText.getValue());

        AppContext.putRuntimeCache("r_bind_card_user_info",
                ModelCacheManager.bindCardUserInfoCache().serialize(bindCardUserInfo));

        //暂存用户的选择
        ModelCacheManager.bindCardUserInfoCache().save(bindCardUserInfo);
        //向前一个Activity中返回用户的选择.
        Intent intent = new Intent();
        // putExtra accepts the object only because BindCardUserInfo is Serializable or Parcelable.
        intent.putExtra("bindCardUserInfo", bindCardUserInfo);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // CompoundButton calls this also when setChecked changes the state from code, so the
        // callbacks below clear the field by unchecking the box.
        if (isChecked) {
            certValidDateEdit.setText(R.string.paymentcenter_longTimeValid);
        } else {
            certValidDateEdit.setText("");
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);

        certValidDateLongCheckBox.setOnCheckedChangeListener(this);

        certValidDateEdit.setOnDateSetListener(new DatetimeEditText.OnDateSetListener() {
            @Override
            public void onDateSet(String datetimeValue) {
                // The box is unchecked before the date is written; in the other order, the box's
                // listener would clear the date just chosen.
                certValidDateLongCheckBox.setChecked(false);
                certValidDateEdit.setText(datetimeValue);
            }
        });

        certValidDateEdit.setClearButton(R.string.paymentcenter_clear, new DatetimeEditText.OnClearListener() {
            @Override
            public void onClear() {
                // If the box was checked, unchecking it already clears the text; the following
                // setText covers the case where it was unchecked.
                certValidDateLongCheckBox.setChecked(false);

                certValidDateEdit.setText("");
            }
        });

        // Each picker gets a display-text array, a parallel value array and a label; getValue
        // reads from the value array.
        genderText.setItems(R.array.paymentcenter_femal_text,
                R.array.paymentcenter_femal_value,
                getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_female_label));
        countryText.setItems(R.array.paymentcenter_country_text,
                R.array.paymentcenter_country_value,
                getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_country_label));
        certTypeText.setItems(R.array.paymentcenter_certType_text,
                R.array.paymentcenter_certType_value,
                getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_certType_label));
        professionText.setItems(R.array.paymentcenter_profession_text,
                R.array.paymentcenter_profession_value,
                getString(R.string.paymentcenter_bindcard_inputuserinfo_activity_profession_label));
    }

    private void findViews() {

        realNameEdit = (CusEditText) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_realName_cet);
        genderText = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_female_sdtv);
        countryText = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_country_sdtv);
        certTypeText = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_certType_sdtv);
        certNoEdit = (CusEditText) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_certNo_cet);
        certValidDateEdit = (DatetimeEditText) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_certValidDate_det);
        certValidDateLongCheckBox = (CheckBox) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_certValidDateLong_cb);
        addressEdit = (CusEditText) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_address_cet);
        phoneEdit = (CusEditText) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_phone_cet);
        professionText = (ShowDialogTextView) findView(R.id.paymentcenter_bindcard_inputuserinfo_activity_profession_sdtv);
        okButton = (Button) findView(R.id.paymentcenter_ok_btn);
    }


}
