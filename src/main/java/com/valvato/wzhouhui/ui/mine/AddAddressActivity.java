/*
 * Collects a contact's name, phone, ID number, province/city/district and street address, and
 * saves them with an "address.add" request. The save is either a new address or, when the
 * launching intent carries an "AddressInfo" extra, an edit of that address. The area values come
 * from a three-wheel picker built in showAreaDialog, where refreshWheels and updateAreaText read
 * RegionData and set areaText, provinceId, cityId and regionId from the wheel positions. Save
 * checks the fields in a fixed order and sends the request only when all pass. A "0" response code
 * ends the activity with RESULT_OK.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnedex.iosDialog.MyAlertDialog;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.solnedex.wheelView.wheelcity.adapters.ArrayWheelAdapter;
import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.region.Region;
import com.valvato.wzhouhui.region.RegionData;
import com.valvato.wzhouhui.util.ApiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加地址
 */
public class AddAddressActivity extends BaseNetActivity implements
		View.OnClickListener {
	private EditText nameEdit;// 姓名
	private EditText phoneEdit;// 手机
	private EditText idEdit;// 身份证
	/**
	 * Package-private, like areaText, so other classes in this package can reach it through the
	 * activity instance.
	 */
	EditText areaEdit;

	private EditText addressEdit;// 街道

	private View backView;
	private Button saveButton;

	private AddressInfo addressInfo;
	private String addressId;
	private String isDefault;// 是否默认，0否1是
	/**
	 * Number of addresses the user already has, from the "total" extra (0 if absent); a new
	 * address is sent as the default only when this is 0.
	 */
	private int total;

	// 三级联动用
	String areaText;
	/**
	 * Region ids sent with the request, set either from the edited address or by updateAreaText;
	 * save refuses to proceed unless all three are non-empty.
	 */
	private String provinceId;
	private String cityId;
	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		nameEdit = (EditText) findViewById(R.id.address_new_name);
		phoneEdit = (EditText) findViewById(R.id.address_new_phone);
		idEdit = (EditText) findViewById(R.id.address_id_no);

		areaEdit = (EditText) findViewById(R.id.address_new_area);
		areaEdit.setOnFocusChangeListener(new AreaFocusListener(this));
		areaEdit.setOnClickListener(new AreaClickListener(this));
		addressEdit = (EditText) findViewById(R.id.address_new_address);

		backView = findViewById(R.id.left_layout);
		backView.setOnClickListener(this);

		saveButton = (Button) findViewById(R.id.save_addr);
		saveButton.setOnClickListener(this);

		// 判断是添加还是查看
		Intent getIntent = getIntent();
		addressInfo = (AddressInfo) getIntent.getSerializableExtra("AddressInfo");

		total = getIntent.getIntExtra("total", 0);

		if (addressInfo != null) {
			addressId = addressInfo.getAddress_id();
			nameEdit.setText(addressInfo.getUsername());
			phoneEdit.setText(addressInfo.getTel());
			idEdit.setText(addressInfo.getCard_id());
			// Edit mode joins the stored names with "|", whereas updateAreaText builds areaText
			// with " | ".
			areaEdit.setText(new StringBuilder(String.valueOf(addressInfo.getProvince())).append("|").append(addressInfo.getCity()).append("|").append(
					addressInfo.getDistrict()).toString());
			addressEdit.setText(addressInfo.getAddressline());

			provinceId = addressInfo.getProvinceId();
			cityId = addressInfo.getCityId();
			regionId = addressInfo.getRegionId();

			isDefault = addressInfo.getIs_default_address();

			((TextView) findViewById(R.id.center_title))
					.setText(R.string.change_address);

		} else {
			((TextView) findViewById(R.id.center_title))
					.setText(R.string.add_address);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected final void onRequestSuccess(int requestCode, String jsonString) {
		// If the body is not valid JSON, code stays null and the user sees the retry-later
		// message. Any code other than "0" re-enables save and shows a generic failure. Only
		// requestCode 1, the save request, is handled.
		ApiUtils.log(jsonString);
		JSONObject jsonObj = null;
		String code = null;
		try {
			jsonObj = new JSONObject(jsonString);
			code = jsonObj.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (requestCode) {
		case 1:
			if ("0".equals(code)) {
				setResult(RESULT_OK);
				finish();
			} else {
				saveButton.setEnabled(true);
				if(code == null){
					Toast.makeText(AddAddressActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(AddAddressActivity.this, "请求失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	@Override
	protected final void onRequestFailure(int requestCode, String jsonString) {
		// Transport failure re-enables save so the user can try again.
		saveButton.setEnabled(true);
		Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onRequestFinished() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout: {
			finish();
		}
			break;
		case R.id.save_addr: {
			// Disabled first to block repeated taps. Each validation branch below re-enables it,
			// and only the request path leaves it disabled until a response or failure arrives.
			saveButton.setEnabled(false);
			String name = nameEdit.getText().toString().trim();
			AlertDialog.Builder ad = new AlertDialog.Builder(AddAddressActivity.this);
			if (TextUtils.isEmpty(name)) {
				saveButton.setEnabled(true);
				ad.setMessage("联系人不能为空");
			} else if (name.length() < 2 || name.length() > 18) {
				saveButton.setEnabled(true);
				ad.setMessage("联系人需在2-18个字符之间");
			} else if (TextUtils.isEmpty(phoneEdit.getText())) {
				saveButton.setEnabled(true);
				ad.setMessage("手机号不能为空");
			} else if (!isValidPhone(phoneEdit.getText().toString())) {
				saveButton.setEnabled(true);
				ad.setMessage("手机号格式错误");
			} else if (TextUtils.isEmpty(areaEdit.getText()) || TextUtils.isEmpty(provinceId) ||
					TextUtils.isEmpty(cityId) || TextUtils.isEmpty(regionId)
					) {
				ad.setMessage("省市区不能为空");
				saveButton.setEnabled(true);
			} else if (TextUtils.isEmpty(addressEdit.getText())) {
				ad.setMessage("街道地址不能为空");
				saveButton.setEnabled(true);
			} else if (addressEdit.getText().length() < 5 || addressEdit.getText().length() > 120) {
				ad.setMessage("街道地址应为5-120个字符");
				saveButton.setEnabled(true);
			} else if (TextUtils.isEmpty(idEdit.getText())) {
				ad.setMessage("身份证号不能为空");
				saveButton.setEnabled(true);
			} else if (!isValidIdCard(idEdit.getText().toString())) {
				ad.setMessage("身份证格式错误");
				saveButton.setEnabled(true);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				String cmd = "address.add";
				params.put("cmd", cmd);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ver", MainApplication.getVersionName());
				map.put("uid", userId);

				String status;

				// Editing keeps the stored default flag when it is "0" or "1" and falls back to
				// "1" otherwise. A new address is the default ("1") only when total is 0, so with
				// total 3 it is sent as "0".
				if (addressId != null) {
					map.put("address_id", addressId);
					status = "0".equals(isDefault)
							|| "1".equals(isDefault) ? isDefault : "1";
				} else {
					status = total > 0 ? "0" : "1";
					// New addresses send an empty address_id; both new and edited addresses use
					// the same address.add command.
					map.put("address_id", "");
				}

				map.put("username", nameEdit.getText().toString());
				map.put("province", provinceId);
				map.put("city", cityId);
				map.put("district", regionId);
				map.put("addressline", addressEdit.getText().toString());
				map.put("zipcode", "");
				map.put("tel", phoneEdit.getText().toString());
				map.put("areacode", "");
				// The mobile number fills both tel and telephone, while zipcode, areacode and ext
				// are always sent empty.
				map.put("telephone", phoneEdit.getText().toString());
				map.put("ext", "");
				map.put("card_id", idEdit.getText().toString());
				map.put("status", status);

				// The field map becomes a JSON string under "data", next to "cmd", in the request
				// parameters.
				String data = ApiUtils.toJson(map);

				params.put("data", data);
				sendRequest(
						1, "https://www.shop.example/api/index.php",
						params);
				// Leaves the switch so the message dialog below is skipped once the request is
				// sent.
				break;
			}
			// Reached only after a failed check, and shows the message of the first rule that
			// failed.
			ad.setNegativeButton("好", new DialogOkListener(this));
			ad.create().show();
		}
			break;
		}
	}

	// 弹出省市区三级选择框
	static void showAreaDialog(AddAddressActivity activity) {
		// The picker shows three items per wheel. The wheels are filled for province 0 before
		// their change listeners are attached and before all three are set to item 0.
		View areaLayoutView = LayoutInflater.from(activity).inflate(
				R.layout.wheelcity_cities_layout, null);

		WheelView provinceWheel = (WheelView) areaLayoutView.findViewById(R.id.wheelcity_country);
		provinceWheel.setVisibleItems(3);
		provinceWheel.setViewAdapter(activity.new CountryAdapter(activity));

		WheelView cityWheel = (WheelView) areaLayoutView.findViewById(R.id.wheelcity_city);
		cityWheel.setVisibleItems(3);

		WheelView districtWheel = (WheelView) areaLayoutView.findViewById(R.id.wheelcity_ccity);
		districtWheel.setVisibleItems(3);

		// Fills the cities of the first province and the districts of its first city, then sets
		// areaText and the ids for the starting positions.
		activity.refreshWheels(0, provinceWheel, cityWheel, districtWheel);

		provinceWheel.addChangingListener(new ProvinceWheelListener(activity, provinceWheel, cityWheel, districtWheel));
		cityWheel.addChangingListener(new CityWheelListener(activity, provinceWheel, districtWheel, cityWheel));
		districtWheel.addChangingListener(new DistrictWheelListener(activity, provinceWheel, cityWheel, districtWheel));

		provinceWheel.setCurrentItem(0);
		cityWheel.setCurrentItem(0);
		districtWheel.setCurrentItem(0);

		MyAlertDialog dialog = new MyAlertDialog(activity).builder()
				.setTitle("选择收货地区").setView(areaLayoutView).setNegativeButton("取消", new AreaCancelListener(activity));
		dialog.setPositiveButton("保存", new AreaSaveListener(activity));
		dialog.show();
	}

	/**
	 * index selects the province whose cities fill cityWheel, and districtWheel gets the districts
	 * of that province's first city; both wheels return to item 0. An empty or null child list
	 * leaves that wheel's previous adapter in place, and the area text is then rebuilt from the
	 * wheels' current items.
	 */
	final void refreshWheels(int index, WheelView provinceWheel, WheelView cityWheel, WheelView districtWheel) {
		Region[] cityItems = null;
		Region[] districtItems = null;

		RegionData.getInstance();
		ArrayList<Region> regionList = RegionData.getProvinces();
		if (regionList != null) {
			Region province = regionList.get(index);
			ArrayList<Region> cities =  province.getChildren();
			if (cities != null) {
				cityItems = new Region[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					cityItems[i] = cities.get(i);
				}
			}

			Region firstCity = province.getChildren().get(0);
			ArrayList<Region> districts = firstCity.getChildren();
			if (districts != null) {
				districtItems = new Region[districts.size()];
				for (int i = 0; i < districts.size(); i++) {
					districtItems[i] = districts.get(i);
				}
			}
		}
		if (cityItems != null && cityItems.length > 0) {
			setWheelItems(cityWheel, cityItems);
		}
		if (districtItems != null && districtItems.length > 0) {
			setWheelItems(districtWheel, districtItems);
		}

		int provinceIndex = provinceWheel.getCurrentItem();
		int cityIndex = cityWheel.getCurrentItem();
		int districtIndex = districtWheel.getCurrentItem();
		updateAreaText(provinceIndex, cityIndex, districtIndex);
	}

	void updateAreaText(int provinceIndex, int cityIndex, int districtIndex) {
		try {
			RegionData.getInstance();
			ArrayList<Region> regionList = RegionData.getProvinces();
			// All four values use the same index lookups, so an out-of-range index or missing
			// child list throws before any field is assigned, and the previous text and ids are
			// kept. Indexes (0, 0, 0) give "first province | its first city | that city's first
			// district".
			areaText = new StringBuilder()
					.append(regionList.get(provinceIndex).getName()).append(" | ")
					.append(regionList.get(provinceIndex).getChildren().get(cityIndex).getName()).append(" | ")
					.append(regionList.get(provinceIndex).getChildren().get(cityIndex).getChildren().get(districtIndex).getName())
					.toString();
			provinceId = regionList.get(provinceIndex).getId();
			cityId = regionList.get(provinceIndex).getChildren().get(cityIndex).getId();
			regionId = regionList.get(provinceIndex).getChildren().get(cityIndex).getChildren().get(districtIndex).getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses text size 18 and resets the wheel to its first item, so an old selection cannot point
	 * past the new list.
	 */
	void setWheelItems(WheelView wheel, Region[] items) {
		ArrayWheelAdapter<Region> adapter =
				new ArrayWheelAdapter<>(AddAddressActivity.this, items);
		adapter.setTextSize(18);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
	}

	public static boolean isValidPhone(String val) {
		if (TextUtils.isEmpty(val)) {
			return false;
		}
		// Accepts exactly 11 digits that start with 1 followed by 3, 5, 7 or 8. For example,
		// 13800000000 passes, while 14800000000 and the 10-digit 1380000000 fail.
		return val.matches("[1][3578]\\d{9}");
	}

	public static boolean isValidIdCard(String val) {
		if (TextUtils.isEmpty(val)) {
			return false;
		}
		// Uppercasing lets a trailing lowercase x pass. The pattern checks only length and
		// characters: 15 or 18 long, optionally ending in X, with no checksum.
		val = val.toUpperCase();
		return val.matches("\\d{15}|\\d{14}X|\\d{18}|\\d{17}X");
	}

	/**
	 * Wheel adapter over the province list from RegionData, read once when the adapter is
	 * constructed.
	 */
	private final class CountryAdapter extends AbstractWheelTextAdapter {
		private ArrayList<Region> regions;

		protected CountryAdapter(Context context) {
			super(context, R.layout.wheelcity_country_layout);
			setItemTextResource(R.id.wheelcity_country_name);
			RegionData.getInstance();
			regions = RegionData.getProvinces();
		}

		@Override
		public final View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public final int getItemsCount() {
			// A null province list gives an empty wheel instead of an exception.
			return regions == null ? 0 : regions.size();
		}

		@Override
		protected final CharSequence getItemText(int index) {
			return regions.get(index).getName();
		}
	}
}
