/*
 * Lets the user create or edit a shipping address and submit it to the server. An optional
 * AddressInfo and a "total" count arrive through the intent; when AddressInfo is present the form
 * is prefilled and its region ids are copied into both the pending and the committed id fields.
 * The province field opens a dialog with three linked wheels over AreaManager's province → city →
 * district tree. Wheel changes write pending text and ids through refreshWheels and
 * updateSelection, and the dialog's OK button copies those ids into the committed selected*
 * fields. saveAddress validates the form, then sends request id 1, whose reply returns through the
 * ResponseCallback methods.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.ValidateUtils;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.global.team.library.widget.wheelwiew.adapter.ArrayTextWheelAdapter;
import com.global.team.library.widget.wheelwiew.adapter.BaseWheelTextAdapter;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.model.cart.manager.AreaManager;
import com.valvato.wzhouhui.model.mine.bean.Area;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新增/编辑地址
 */
public class AddressEditorActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText provinceEdit;
    private EditText addressEdit;

    /**
     * A null value means add mode; it picks the title, the tracker page name, the address_id sent
     * and how the default flag is chosen.
     */
    private AddressInfo addressInfo;
    /**
     * Read from the "total" extra, defaulting to 0; in add mode a value above 0 makes the new
     * address non-default.
     */
    private int total;
    private CustomTitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_addr_editor;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Serializable serializableExtra = intent.getSerializableExtra("AddressInfo");
        // A Serializable extra that is not an AddressInfo would throw ClassCastException here.
        addressInfo = serializableExtra == null ? null : (AddressInfo) serializableExtra;
        total = intent.getIntExtra("total", 0);
    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTextRight(R.string.save);
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveAddress();
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        provinceEdit = (EditText) findViewById(R.id.et_province);
        addressEdit = (EditText) findViewById(R.id.et_address);

        if (addressInfo == null) {
            titleBar.setTextCenter(R.string.add_address);
        } else {
            titleBar.setTextCenter(R.string.change_address);
            nameEdit.setText(addressInfo.getUsername());
            phoneEdit.setText(addressInfo.getTel());
            addressEdit.setText(addressInfo.getAddressline());
            // An empty district is shown as "*" so the text keeps the same
            // "province|city|district" shape that updateSelection builds and showAddressPicker
            // splits on "|".
            String district = TextUtils.isEmpty(addressInfo.getDistrict()) ? "*" : addressInfo.getDistrict();
            provinceEdit.setText(addressInfo.getProvince() + "|" + addressInfo.getCity() + "|" + district);
            provinceId = addressInfo.getProvinceId();
            cityId = addressInfo.getCityId();
            regionId = addressInfo.getRegionId();
            // Copying into the committed ids lets an edited address be saved without reopening the
            // picker.
            selectedProvinceId = provinceId;
            selectedCityId = cityId;
            selectedRegionId = regionId;
        }

        // Gaining focus opens the picker; the click listener below covers taps once the field
        // already has focus.
        provinceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
           public void onFocusChange(View v, boolean hasFocus) {
               if(hasFocus) {
                   showAddressPicker ();
               }
           }
        });

        provinceEdit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (addressInfo == null) {
            PageTracker.onPageStart(this, "新增地址");
        } else {
            PageTracker.onPageStart(this, "编辑地址");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (addressInfo == null) {
            PageTracker.onPageEnd(this, "新增地址");
        } else {
            PageTracker.onPageEnd(this, "编辑地址");
        }
    }

    private void showAddressPicker () {
        // The field stays disabled while the dialog is up, so neither listener can open a second
        // picker; onDismiss re-enables it.
        provinceEdit.setEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_wheelcity_cities, null);
        final CustomWheelView provinceWheel = (CustomWheelView) view.findViewById(R.id.wv_province);
        final CustomWheelView cityWheel = (CustomWheelView) view.findViewById(R.id.wv_city);
        final CustomWheelView areaWheel = (CustomWheelView) view.findViewById(R.id.wv_area);
        provinceWheel.setVisibleItems(3);
        cityWheel.setVisibleItems(3);
        areaWheel.setVisibleItems(3);

        //国家/省
        class CountryAdapter extends BaseWheelTextAdapter {

            /**
             * This is the same top-level list that refreshWheels and updateSelection index by
             * wheel position, so a wheel index maps to the same Area everywhere.
             */
            private ArrayList<Area> countries;

            protected CountryAdapter(Context context) {
                super(context, R.layout.view_wheelcity_country, 0);
                setTextViewId (R.id.wheelcity_country_name);
                countries = AreaManager.getInstance().getAreas();

            }

            @Override
            public View getItemView(int index, View cachedView, ViewGroup parent) {
                View view = super.getItemView(index, cachedView, parent);
                return view;
            }

            /**
             * Returns the position whose trimmed name equals the trimmed argument, or -1 when the
             * list or name is null or nothing matches; e.g. text "A|B|*" is looked up as "A".
             */
            public int indexOfName (String name) {
                if (countries == null || name == null) {
                    return -1;
                }
                for (int i=0; i<countries.size(); i++) {
                    Area city = countries.get(i);
                    if(city != null && city.getName() != null && name.trim().equals(city.getName().trim())) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getItemCount() {
                // A null area list yields an empty wheel rather than an exception.
                return countries == null ? 0 : countries.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return countries.get(index).getName();
            }
        }

        final CountryAdapter countryAdapter = new CountryAdapter(this);
        provinceWheel.setViewAdapter(countryAdapter);

        // Fills the city and district wheels for the first province before any listener is
        // attached.
        refreshWheels(0, provinceWheel, cityWheel, areaWheel);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                refreshWheels(newValue, provinceWheel, cityWheel, areaWheel);
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                Area[] areas = null;
                ArrayList<Area> districts = null;
                ArrayList<Area> citys = AreaManager.getInstance().getAreas();
                if(citys != null) {
                    // Takes the districts of the city at newValue inside the province currently
                    // shown in the province wheel.
                    districts = citys.get(provinceWheel.getCurrentItem()).getChildren().get(newValue).getChildren();

                    if (districts != null) {
                        areas = new Area[districts.size()];
                        for (int i = 0; i < districts.size(); i++) {
                            areas[i] = districts.get(i);
                        }
                    }
                }
               // An empty array clears the district wheel when the chosen city has no districts;
               // refreshWheels instead leaves the old district list in place when it gets null.
               if(areas == null) {
                   areas = new Area[0];
               }
               setWheelItems(areaWheel, areas);
               // Reads the district wheel after setWheelItems has reset it to item 0.
               updateSelection (provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), areaWheel.getCurrentItem());
            }
        });

        areaWheel.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                updateSelection (provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), areaWheel.getCurrentItem());
            }
        });

        provinceWheel.setCurrentItem(0);
        cityWheel.setCurrentItem(0);
        areaWheel.setCurrentItem(0);

        new AlertDialogBuilder(this)
        .setTitle (R.string.choseaddress)
        .setPositiveButton (R.string.dialog_ok, new DialogInterface.OnClickListener() {

            // Only OK commits: the pending ids written by updateSelection become the ids
            // saveAddress sends. Cancel keeps the earlier committed ids and field text.
            public void onClick(DialogInterface dialog, int which) {
                provinceEdit.setText(selectedText);
                selectedProvinceId = provinceId;
                selectedCityId = cityId;
                selectedRegionId = regionId;

            }
        })
        .setNegativeButton (R.string.dialog_cancel, null)
        .setCancelable(false)
        .setOnDismissListener(new DialogInterface.OnDismissListener() {

            // Runs after either button; clearing focus lets the next focus on the field open the
            // picker again.
            public void onDismiss(DialogInterface dialog) {
                provinceEdit.clearFocus();
                provinceEdit.setEnabled(true);
            }
        })
        .setView(view).show();


        //update selction
        String[] selInfo = provinceEdit.getText().toString().split("\\|");
        // After the dialog opens, the province wheel is moved to the province named in the field's
        // first segment. Cities and districts restart at their first items rather than the saved
        // ones.
        if (selInfo != null && selInfo.length > 0) {
            int lastSelection = countryAdapter.indexOfName(selInfo[0]);
            if (lastSelection != -1) {
                provinceWheel.setCurrentItem(lastSelection);
                refreshWheels(lastSelection, provinceWheel, cityWheel, areaWheel);
            }
        }
    }

    /**
     * Loads the cities of the province at currentIndex and the districts of that province's first
     * city. It replaces the city and district adapters, then recomputes the pending selection from
     * the wheels' current positions.
     */
    private void refreshWheels (int currentIndex, CustomWheelView provinceWheel, CustomWheelView cityWheel, CustomWheelView areaWheel) {
        Area[] cities = null;
        Area[] areas = null;
        ArrayList<Area> citys = AreaManager.getInstance().getAreas();
        if (citys != null) {
            Area city = citys.get(currentIndex);
            ArrayList<Area> districts = city.getChildren();

            if (districts != null) {
                cities = new Area[districts.size()];
                for (int i = 0; i < districts.size(); i++) {
                    cities[i] = districts.get(i);
                }
            }

            // An empty city list makes get(0) throw IndexOutOfBoundsException here.
            districts = districts == null ? null : districts.get(0).getChildren();
            if (districts != null) {
                areas = new Area[districts.size()];
                for (int i = 0; i < districts.size(); i++) {
                    areas[i] = districts.get(i);
                }
            }
        }

        // When the province has no children, the city and district wheels keep their previous
        // adapters.
        if(cities != null) {
            setWheelItems (cityWheel, cities);
        }

        if(areas != null) {
            setWheelItems (areaWheel, areas);
        }
        // 更新选择项
        updateSelection (provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), areaWheel.getCurrentItem());
    }

    /**
     * A fresh adapter is built for every call and the wheel is reset to item 0, so an index from
     * the previous list is not carried over.
     */
    private void setWheelItems (CustomWheelView wheel, Area[] items) {
        ArrayTextWheelAdapter adapter = new ArrayTextWheelAdapter<Area>(this, items);
        adapter.setTextSize(14);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
    }

    /**
     * These pending values are overwritten on every wheel change; only the selected* fields below
     * are sent when saving.
     */
    private String selectedText;
    private String provinceId, cityId, regionId;
    private String selectedProvinceId, selectedCityId, selectedRegionId;

    //省|市|区
    private void updateSelection (int provinceIndex, int cityIndex, int districtIndex) {
        // The inner try lets a missing district fall back to "*" text and an empty regionId. For
        // example, a city with no districts makes get(districtIndex) throw, giving text "P|C|*"
        // and regionId "". The outer try stops at the first failing step, which can leave earlier
        // fields updated and later ones stale.
        try {
            ArrayList<Area> citys = AreaManager.getInstance().getAreas();
            Area district = null;
            try {
                district = citys.get(provinceIndex).getChildren().get(cityIndex).getChildren().get(districtIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectedText = citys.get(provinceIndex).getName() + "|" + citys.get(provinceIndex).getChildren().get(cityIndex).getName() + "|" + (district == null ? "*" : district.getName());
            provinceId = citys.get(provinceIndex).getId();
            cityId = citys.get(provinceIndex).getChildren().get(cityIndex).getId();
            regionId = (district == null ? "" : district.getId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and only the first failing one is reported. Name length counts
     * characters after trimming. The street address length uses the untrimmed text.
     */
    private void saveAddress() {
        //验证用户名
        String username = nameEdit.getText().toString().trim();
        String msg = null;
        if (TextUtils.isEmpty(username)) {
            msg = "联系人不能为空";
        } else if (username.length() < 2 || username.length() > 15) {
            msg = "联系人需在2-15个字符之间";
        } else if (username.contains("先生") || username.contains("小姐") || !ValidateUtils.isValidName(username)) {
            msg = "请输入真实姓名";
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {//验证手机号码是否为空
            msg= "手机号不能为空";
        } else if (!AppUtils.isPhoneNumber(phoneEdit.getText().toString())) {//手机号码
            msg= "手机号格式错误";
        } else if (TextUtils.isEmpty(provinceEdit.getText()) || TextUtils.isEmpty(selectedProvinceId) || TextUtils.isEmpty(selectedCityId)) {//验证省市区是否为空
            msg= "省市区不能为空";
        } else if (TextUtils.isEmpty(addressEdit.getText())) {//验证街道地址是否为空
            msg = "街道地址不能为空";
        } else if (addressEdit.getText().length() < 5 || addressEdit.getText().length() > 120) {//验证街道地址长度是否为5到120个字符
            msg = "街道地址应为5-120个字符";
        }

        if (msg != null) {
            new AlertDialogBuilder(this).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
            return;
        }

        //提交地址
        LoadingDialog.show(this, R.string.submiting, true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", UserSession.getUserId());
        // Edit mode keeps the address id and an is_default of "0" or "1"; any other value,
        // including null, is sent as "1". Add mode sends address_id "0" and marks the address
        // default only when total is 0. For example, total 3 gives "0".
        String address_id = addressInfo == null ? null : addressInfo.getAddress_id();
        String is_default = addressInfo == null ? null : addressInfo.getIs_default_address();
        if (address_id != null) {
            param.put("address_id", address_id);
            if (!"0".equals(is_default) && !"1".equals(is_default)) {
                is_default = "1";
            }
        } else {
            param.put("address_id", "0");
            is_default = total > 0 ? "0" : "1";
        }
        // The name is sent as typed, not in the trimmed form that was validated.
        param.put("username", nameEdit.getText().toString());
        param.put("country", "1");
        param.put("province", selectedProvinceId);
        param.put("city", selectedCityId);
        param.put("district", selectedRegionId);
        param.put("addressline", addressEdit.getText().toString());
        param.put("zipcode", "");
        param.put("areacode", "");
        param.put("tel", phoneEdit.getText().toString());
        param.put("number", phoneEdit.getText().toString());
        param.put("telephone", phoneEdit.getText().toString());
        param.put("ext", "");
        param.put("status", is_default);

        // Request id 1 routes the reply to case 1 in onSuccess and onFailure.
        ApiClient.request(1, "address.add", param, this);
    }

    private void handleSaveResponse (final String responseString) {
        String code = null;
        String msg = null;
        try {
            // If parsing fails, code stays null, so the failure branch runs and the default
            // failure text is shown.
            JSONObject object=new JSONObject(responseString);
            code = object.optString("code");
            msg = object.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.dismiss();
        // Only code "0" counts as success; RESULT_OK tells the calling screen that an address was
        // saved.
        if ("0".equals(code)) {
            ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.sucsave) : msg);
            setResult(RESULT_OK);
            finish();
        }else{
            ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
        }
    }

    /**
     * The msg argument is the raw response body passed to handleSaveResponse.
     */
    public void onSuccess(int requestId, Object target, String msg) {
        switch (requestId) {
            case 1:
                handleSaveResponse(msg);
                break;
            default:
                break;
        }

    }

    private final int requestCode = 1;
    /**
     * A network failure for request 1 hides the loading dialog and keeps the form open so the user
     * can retry.
     */
    public void onFailure(int requestId, Object target) {
        switch (requestId) {
            case 1:
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.network_error);
                break;
            default:
                break;
        }
    }

    public void onCancelled(int requestId, Object target) {}

    /**
     * Only the province field is registered with this listener; it opens the picker on clicks
     * after the field already has focus.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_province:
                showAddressPicker ();
                break;
        }
    }
}
