/*
 * Edits a store shipping address. The form holds the receiver name, phone, region, detailed
 * address and house number. The region is chosen in a dialog with three linked province/city/area
 * wheels, filled from the app's global store info. The detailed address and its coordinates come
 * back from StoreAddrDetailActivity. Saving checks the fields, then posts them to
 * "store.saveShippingAddress". The response handler then finishes, returns a rebuilt AddressBean2,
 * or offers a forced save when the server answers with code 2. The wheels write working ids and
 * names as they move, and setAddressValues commits them into the codes and names that saving and
 * the detail picker read.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.ValidateUtils;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.AreaWheelAdapter;
import com.valvato.wzhouhui.model.store.adapter.CityWheelAdapter;
import com.valvato.wzhouhui.model.store.adapter.ProvinceWheelAdapter;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.AreaBean;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.bean.ProvinceBean;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets network results through the ResponseCallback methods, which are told apart by the request
 * code passed to ApiClient.request.
 */
public class StoreAddrEditorActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    private CustomTitleBar titleBar;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText doorCodeEdit;
    private EditText provinceEdit;
    private TextView addressView;

    /**
     * Working selection written by fillWheels while the picker wheels move; it only takes effect
     * once setAddressValues copies it on confirm.
     */
    private String provinceId;
    private String cityId;
    private String areaId;

    /**
     * Committed region ids sent to the server; only setAddressValues sets them. Saving and opening
     * the detail picker both need provinceCode and cityCode to be non-empty, while areaCode may be
     * "".
     */
    private String provinceCode;
    private String cityCode;
    private String areaCode;

    /**
     * Working names from the wheels, paired with the working ids above.
     */
    private String provinceName;
    private String cityName;
    private String areaName;

    /**
     * Committed region names. They are passed to the detail picker and copied into the result bean
     * after a save.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedArea;

    /**
     * Stay 0.0 unless prefilled from shippingAddr or returned by the detail picker; they are sent
     * as strings on save.
     */
    private double longitude;
    private double latitude;

    /**
     * Existing address being edited, or null when creating one; only its address id is sent back
     * on save.
     */
    private AddressBean2 shippingAddr;

    /**
     * requestSave tags the save call and its callbacks; requestPickAddress tags the detail
     * picker's activity result.
     */
    private final int requestSave = 1, requestPickAddress = 2;

    /**
     * A non-empty storeId makes the save store-scoped and lets the server answer code 2; when it
     * is empty, every save is sent with force_save "1".
     */
    private String storeId;

    private ProvinceBean provinceBean;
    private CityBean cityBean;
    private AreaBean areaBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_addr_editor;
    }

    @Override
    protected void readIntentExtras() {
        // Any extra may be absent, leaving its field null; initViews decides from these which
        // prefill path to take.
        shippingAddr = (AddressBean2) getIntent().getSerializableExtra("StoreShippingAddrBean");
        storeId = getIntent().getStringExtra("storeId");
        provinceBean = (ProvinceBean) getIntent().getSerializableExtra("provinceBean");
        cityBean = (CityBean) getIntent().getSerializableExtra("cityBean");
        areaBean = (AreaBean) getIntent().getSerializableExtra("areaBean");
    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar save sends forcePass false, so the server can still report the address as
        // out of range (code 2).
        titleBar.setTextRight(R.string.save);
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAddress(false);
            }
        });
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        provinceEdit = (EditText) findViewById(R.id.et_province);
        addressView = (TextView) findViewById(R.id.et_address);
        doorCodeEdit = (EditText) findViewById(R.id.et_door_code);

        titleBar.setTextCenter(R.string.store_address);

        // Both focus and click open the picker. showAddressPicker disables the field while the
        // dialog is up, and the dismiss listener clears focus and enables it again, so the next
        // tap can gain focus and reopen it.
        provinceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    showAddressPicker();
            }
        });
        provinceEdit.setOnClickListener(this);
        addressView.setOnClickListener(this);

        // Region beans from the intent win over shippingAddr. provinceBean is read here whenever
        // cityBean is present, and a missing area gives "" so the field shows only two parts. Only
        // the shippingAddr branch fills the other fields and coordinates; it passes the stored
        // codes as both ids and codes.
        if (cityBean != null) {
            setAddressValues(provinceBean.getName(), cityBean.getName(), areaBean == null ? "" : areaBean.getName(),
                    provinceBean.getId(), cityBean.getId(), areaBean == null ? "" : areaBean.getId());
        } else if (shippingAddr != null) {
            setAddressValues(shippingAddr.getProvinceName(), shippingAddr.getCityName(),
                    shippingAddr.getDistrictName(), shippingAddr.getProvinceCode(),
                    shippingAddr.getCityCode(), shippingAddr.getDistrictCode());

            nameEdit.setText(shippingAddr.getUserName());
            phoneEdit.setText(shippingAddr.getTel());
            addressView.setText(shippingAddr.getAddressLine());
            doorCodeEdit.setText(shippingAddr.getHouseNumber());
            longitude = shippingAddr.getLongitude();
            latitude = shippingAddr.getLatitude();
        }
    }

    /**
     * Checks provinceBean, then cityBean, then areaBean, and acts on the first non-null one. A
     * province change rebuilds the city wheel and the area wheel of its first city. A city change
     * rebuilds only the area wheel. An area change only sets the area. Each falls back to the
     * first entry or "". Example: a province with cities [A with areas x,y; B] gives cityId A and
     * areaId x. The province wheel itself is never touched here.
     */
    private void fillWheels(CustomWheelView provinceWheel, CustomWheelView cityWheel, CustomWheelView areaWheel, ProvinceBean provinceBean, CityBean cityBean, AreaBean areaBean) {
        if (provinceBean != null) {//省级信息变化
            cityWheel.setViewAdapter(new CityWheelAdapter(StoreAddrEditorActivity.this, provinceBean.getCityList()));
            cityWheel.setCurrentItem(0);

            provinceId = provinceBean.getId();
            provinceName = provinceBean.getName();
            if (provinceBean.getCityList() != null && provinceBean.getCityList().size() != 0) {
                areaWheel.setViewAdapter(new AreaWheelAdapter(StoreAddrEditorActivity.this, provinceBean.getCityList().get(0).getAreaList()));
                areaWheel.setCurrentItem(0);

                cityId = provinceBean.getCityList().get(0).getId();
                cityName = provinceBean.getCityList().get(0).getName();
                if (provinceBean.getCityList().get(0).getAreaList() != null && provinceBean.getCityList().get(0).getAreaList().size() != 0) {
                    areaId = provinceBean.getCityList().get(0).getAreaList().get(0).getId();
                    areaName = provinceBean.getCityList().get(0).getAreaList().get(0).getName();
                } else {
                    areaId = "";
                    areaName = "";
                }
            } else {
                // Gives the area wheel an empty adapter, so areas from the previously chosen
                // province don't stay visible when the new province has no cities.
                areaWheel.setViewAdapter(new AreaWheelAdapter(StoreAddrEditorActivity.this, null));
                areaWheel.setCurrentItem(0);

                cityId = "";
                cityName = "";
                areaId = "";
                areaName = "";
            }
        } else if (cityBean != null) {
            areaWheel.setViewAdapter(new AreaWheelAdapter(StoreAddrEditorActivity.this, cityBean.getAreaList()));
            areaWheel.setCurrentItem(0);

            cityId = cityBean.getId();
            cityName = cityBean.getName();
            if (cityBean.getAreaList() != null && cityBean.getAreaList().size() != 0) {
                areaId = cityBean.getAreaList().get(0).getId();
                areaName = cityBean.getAreaList().get(0).getName();
            } else {
                areaId = "";
                areaName = "";
            }
        } else if (areaBean != null) {
            areaId = areaBean.getId();
            areaName = areaBean.getName();
        }
    }

    /**
     * Opens the region dialog. It seeds the wheels from the first province, links the wheels
     * through fillWheels, commits on OK, and then moves the province wheel to the province already
     * shown in the field.
     */
    private void showAddressPicker() {
        provinceEdit.setEnabled(false);

        final CustomWheelView provinceWheel;
        final CustomWheelView cityWheel;
        final CustomWheelView areaWheel;

        View pickerView = LayoutInflater.from(this).inflate(R.layout.view_wheelcity_cities, null);
        provinceWheel = (CustomWheelView) pickerView.findViewById(R.id.wv_province);
        cityWheel = (CustomWheelView) pickerView.findViewById(R.id.wv_city);
        areaWheel = (CustomWheelView) pickerView.findViewById(R.id.wv_area);
        provinceWheel.setVisibleItems(3);
        cityWheel.setVisibleItems(3);
        areaWheel.setVisibleItems(3);

        // The province list comes from the application's store info, and index 0 seeds the city
        // and area wheels before the user scrolls.
        ProvinceWheelAdapter provinceWheelAdapter = new ProvinceWheelAdapter(StoreAddrEditorActivity.this, BaseApplication.getContext().getStoreInfo().getProvinceList());

        provinceWheel.setViewAdapter(provinceWheelAdapter);
        fillWheels(provinceWheel, cityWheel, areaWheel, ((ProvinceWheelAdapter) provinceWheel.getViewAdapter()).getBean(0), null, null);
        // Each wheel's change recomputes the levels below it. Cancel leaves the committed codes as
        // they are, though the working fields keep whatever the wheels last wrote.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                ProvinceBean bean = ((ProvinceWheelAdapter) provinceWheel.getViewAdapter()).getBean(newValue);
                fillWheels(provinceWheel, cityWheel, areaWheel, bean, null, null);
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                CityBean bean = ((CityWheelAdapter) cityWheel.getViewAdapter()).getBean(newValue);
                fillWheels(provinceWheel, cityWheel, areaWheel, null, bean, null);
            }
        });

        areaWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                AreaBean bean = ((AreaWheelAdapter) areaWheel.getViewAdapter()).getBean(newValue);
                fillWheels(provinceWheel, cityWheel, areaWheel, null, null, bean);
            }
        });

        // Not cancelable, so only the two buttons close it; the dismiss listener runs after either
        // one.
        new AlertDialogBuilder(this).setTitle(R.string.choseaddress).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAddressValues(provinceName, cityName, areaName, provinceId, cityId, areaId);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        provinceEdit.clearFocus();
                        provinceEdit.setEnabled(true);
                    }
                }).setView(pickerView).show();

        // Takes the province name from the first "|"-separated part of the field, e.g. "P|C|A"
        // gives "P". Only the province wheel is positioned this way; the city and area wheels are
        // not matched against the earlier choice.
        String addressStr = provinceEdit.getText().toString();
        String[] addressArray = addressStr.split("\\|");
        if (addressArray != null && addressArray.length > 0) {
            String tmpProvinceName = addressArray[0];
            int selectIndex = provinceWheelAdapter.indexOf(tmpProvinceName);
            if (selectIndex != -1)
                provinceWheel.setCurrentItem(selectIndex);
        }
    }

    /**
     * Commits a region and shows it joined by "|". Example: ("P","C","","1","2","") shows "P|C"
     * and leaves areaCode "". The same id strings are stored both as working ids and as the codes
     * sent on save.
     */
    private void setAddressValues(String provinceStr, String cityStr, String areaStr, String provinceIdStr, String cityIdStr, String areaIdStr) {
        String address = "";
        if (TextUtils.isEmpty(areaStr)) {
            address = provinceStr + "|" + cityStr;
        } else {
            address = provinceStr + "|"
                    + cityStr + "|"
                    + areaStr;
        }

        provinceId = provinceIdStr;
        cityId = cityIdStr;
        areaId = areaIdStr;

        provinceCode = provinceIdStr;
        cityCode = cityIdStr;
        areaCode = areaIdStr;

        selectedProvince = provinceStr;
        selectedCity = cityStr;
        selectedArea = areaStr;

        provinceEdit.setText(address);
    }

    /**
     * Checks the fields in order, and only the first failing check is shown as a toast. The name
     * is trimmed and must be 2 to 15 characters. It is rejected if it holds either of two title
     * words or fails ValidateUtils.isValidName. The phone must pass AppUtils.isMobilePhone. The
     * region needs text plus provinceCode and cityCode; the detailed address and house number must
     * not be empty.
     */
    private void saveAddress(boolean forcePass) {
        String errorMsg = null;
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            errorMsg = "收货人不能为空";
        } else if (name.length() < 2 || name.length() > 15) {
            errorMsg = "收货人需在2-15个字符之间";
        } else if (name.contains("先生") || name.contains("小姐")
                || !ValidateUtils.isValidName(name)) {
            errorMsg = "请输入真实姓名";
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            errorMsg = "手机号不能为空";
        } else if (!AppUtils.isMobilePhone(phoneEdit.getText().toString().trim())) {
            errorMsg = "手机号格式错误";
        } else if (TextUtils.isEmpty(provinceEdit.getText().toString().trim())
                || TextUtils.isEmpty(provinceCode)
                || TextUtils.isEmpty(cityCode)) {
            errorMsg = "区域不能为空";
        } else if (TextUtils.isEmpty(addressView.getText().toString().trim())) {
            errorMsg = "详细地址不能为空";
        } else if (TextUtils.isEmpty(doorCodeEdit.getText().toString().trim())) {
            errorMsg = "门牌号不能为空";
        }
        if (errorMsg != null) {
            ToastUtil.show(this, errorMsg);
        } else {
            LoadingDialog.show(StoreAddrEditorActivity.this, R.string.loading, true);
            HashMap<String, Object> getParameters = new HashMap<String, Object>();
            // The caller's forcePass only counts for a store-scoped save; otherwise force_save is
            // always "1".
            if (!TextUtils.isEmpty(storeId)) {
                getParameters.put("store_id", storeId);
                getParameters.put("force_save", forcePass ? "1" : "0");
            } else {
                getParameters.put("store_id", "");
                getParameters.put("force_save", "1");
            }
            // An empty address_id is sent when there is no existing address to update.
            if (shippingAddr != null) {
                getParameters.put("address_id", shippingAddr.getAddressId());
            } else {
                getParameters.put("address_id", "");
            }
            getParameters.put("username", nameEdit.getText().toString().trim());
            getParameters.put("tel", phoneEdit.getText().toString().trim());
            getParameters.put("province", provinceCode);
            getParameters.put("city", cityCode);
            getParameters.put("district", areaCode);
            getParameters.put("addressline", addressView.getText().toString().trim());
            // Coordinates are sent as String.valueOf of the double, so one never set is sent as
            // "0.0".
            getParameters.put("address_lng", String.valueOf(longitude));
            getParameters.put("address_lat", String.valueOf(latitude));
            getParameters.put("house_number", doorCodeEdit.getText().toString().trim());
            // forcePass is passed as the request's data object, comes back in onResponse, and lets
            // handleSaveResponse tell a forced save from a normal one.
            ApiClient.request(requestSave, Boolean.valueOf(forcePass), AppConfig.API_URL,
                    "store.saveShippingAddress", getParameters, this);
        }
    }

    /**
     * Reads the integer "code" as a string, with -1 when it is missing. Codes "0" and "2" go down
     * the success path, and the server's "msg" is preferred over the default success text.
     */
    private void handleSaveResponse(Object data, String responseStr) {
        LoadingDialog.dismiss();
        String strStatus, strMsg = "";
        try {
            JSONObject obj = new JSONObject(responseStr);
            strStatus = obj.optInt("code", -1) + "";
            strMsg = obj.optString("msg");
            if ("0".equals(strStatus) || "2".equals(strStatus)) {
                String message = TextUtils.isEmpty(strMsg) ? getString(R.string.sucsave) : strMsg;
                // For a store-scoped save, the reply depends on whether it was forced and on the
                // code; any other save just shows the message and closes with RESULT_OK.
                if (!TextUtils.isEmpty(storeId)) {//收货地址
                    // data is the Boolean given to ApiClient.request, so its string form is "true"
                    // only for a forced save.
                    if (Boolean.valueOf(data.toString())) {
                        //强制保存
                        ToastUtil.show(StoreAddrEditorActivity.this, message);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Code 2 on a normal save opens a dialog. Its positive button closes it
                        // without action; its negative button runs saveAddress(true) again.
                        if ("2".equals(strStatus)) {//超出配送范围
                            new AlertDialogBuilder(StoreAddrEditorActivity.this).setMessage(R.string.outofsent_continue_tip)
                                    .setPositiveButton(R.string.cancel_save, null)
                                    .setNegativeButton(R.string.only_save_as_addr, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveAddress(true);
                                        }
                                    }).show();
                        } else {//保存成功
                            // Rebuilds the saved address from the committed codes, names, form
                            // text and coordinates, adds the server's address_id, and returns it
                            // as the "StoreShippingAddrBean" extra, the same key readIntentExtras
                            // reads. If the response has no "data" object, this line throws and
                            // the catch below shows the failure toast.
                            String addressId = obj.optJSONObject("data").optString("address_id");
                            AddressBean2 addressBean = new AddressBean2();
                            addressBean.setAddressId(addressId);
                            addressBean.setUserName(nameEdit.getText().toString().trim());
                            addressBean.setTel(phoneEdit.getText().toString().trim());
                            addressBean.setProvinceCode(provinceCode);
                            addressBean.setCityCode(cityCode);
                            addressBean.setDistrictCode(areaCode);
                            addressBean.setProvinceName(selectedProvince);
                            addressBean.setCityName(selectedCity);
                            addressBean.setDistrictName(selectedArea);
                            addressBean.setAddressLine(addressView.getText().toString().trim());
                            addressBean.setHouseNumber(doorCodeEdit.getText().toString().trim());
                            addressBean.setLongitude(longitude);
                            addressBean.setLatitude(latitude);
                            addressBean.setIsDefault(1);

                            ToastUtil.show(StoreAddrEditorActivity.this, message);
                            Intent intent = new Intent();
                            intent.putExtra("StoreShippingAddrBean", addressBean);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else { //全局收货地址
                    ToastUtil.show(StoreAddrEditorActivity.this, message);
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Any other code shows the server message, or the generic failure text when it is
                // empty.
                ToastUtil.show(StoreAddrEditorActivity.this, TextUtils.isEmpty(strMsg) ? getString(R.string.requestfailed) : strMsg);
            }
        } catch (Exception e) {
            // Parse errors end here; the loading dialog was already dismissed at the top of the
            // method.
            e.printStackTrace();
            ToastUtil.show(StoreAddrEditorActivity.this, R.string.requestfailed);
        }
    }

    @Override
    public void onResponse(int requestCode, Object data, String message) {
        switch (requestCode) {
            case requestSave:
                handleSaveResponse(data, message);
                break;
        }
    }

    @Override
    public void onError(int requestCode, Object data) {
        switch (requestCode) {
            case requestSave:
                LoadingDialog.dismiss();
                ToastUtil.show(StoreAddrEditorActivity.this, R.string.network_error);
                break;
        }
    }

    @Override
    public void onRequestStart(int requestCode, Object data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_province:
                showAddressPicker();
                break;
            case R.id.et_address:
                if (TextUtils.isEmpty(provinceEdit.getText().toString().trim())
                        || TextUtils.isEmpty(provinceCode)
                        || TextUtils.isEmpty(cityCode)) {
                    ToastUtil.show(StoreAddrEditorActivity.this, "区域不能为空");
                } else {
                    Intent intent = new Intent(StoreAddrEditorActivity.this, StoreAddrDetailActivity.class);
                    intent.putExtra("province", selectedProvince);
                    intent.putExtra("city", selectedCity);
                    intent.putExtra("area", selectedArea);
                    startActivityForResult(intent, requestPickAddress);
                }
                break;
        }
    }

    /**
     * Only results with RESULT_OK are read. For the detail picker, missing coordinates default to
     * 0, and the returned address text replaces the detailed address field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestPickAddress:
                    String addressStr = data.getStringExtra("address");
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    addressView.setText(addressStr);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
