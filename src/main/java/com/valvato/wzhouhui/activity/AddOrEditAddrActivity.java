/*
 * Lets the user create a new shipping address, or edit one passed in as an extra, with name,
 * phone, ID number, region, street address and optional front and back ID photos. The region comes
 * from three linked wheels fed by AddressCache. The wheels write provisional ids and text, which
 * become the committed ids only when the picker dialog's save button is pressed. Photos come from
 * the camera or gallery through a bottom popup; each is shrunk, shown, encoded into image1Url or
 * image2Url and copied to a local file whose path decides whether the next tap previews or
 * replaces it. Saving validates the form in order, then builds an address.add request on a worker
 * thread, sends it from the UI thread, and handles the reply in onRequestSuccess or
 * onRequestFailure.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.modelPersonal.bean.BeanAddr;
import com.valvato.wzhouhui.logic.AddressCache;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.model.mine.activity.DisplayAddrImgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solnedex.iosDialog.MyAlertDialog;
import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.solnedex.wheelView.wheelcity.adapters.AbstractWheelTextAdapter;
import com.solnedex.wheelView.wheelcity.adapters.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Handles clicks on the back area, the save button and both photo views. Request code
 * saveRequestCode is shared by the save request and the gallery pick, whose results arrive through
 * different callbacks.
 */
public class AddOrEditAddrActivity extends BaseActivity implements OnClickListener {

	private EditText nameEdit, phoneEdit, idCardEdit, areaEdit, addressEdit;
	private View leftLayout;
	private Button saveButton;
	private View popupWindow,	popupLayout;
	private ImageView idImage1View, idImage2View;
	private Animation slideInAnimation;

	/**
	 * Set once a slot has a photo, either loaded from the edited address or chosen by the user;
	 * submitAddress needs both set or neither.
	 */
	private boolean hasImage1, hasImage2;
	/**
	 * The Path fields hold what the preview screen opens and are set only after a load or local
	 * save succeeds. The Url fields hold the encoded bitmap sent as image1 and image2, and stay
	 * empty for photos that came from the edited address.
	 */
	private String image1Path, image2Path, image1Url, image2Url;

	private int imageIndex;//0:indicate image1,while 1:image2

	/**
	 * Count of existing addresses from the "total" extra; a missing extra gives 0, which makes a
	 * new address be sent as default.
	 */
	private int totalAddressCount;
	/**
	 * Used both as the network request code for saving and as the gallery pick request code in
	 * openGallery.
	 */
	private final int saveRequestCode = 1;
	/** File name of the photo taken by the camera */
	private String cameraFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		initViews();
		initData();

		// Restored so that a camera result delivered after the activity was recreated still finds
		// the file named before the camera was launched.
		if (savedInstanceState != null) {
			cameraFileName = savedInstanceState.getString("cameraFileName");
		}

		Intent intent = getIntent();
		addressInfo = (AddressInfo) intent.getSerializableExtra("AddressInfo");
		totalAddressCount = intent.getIntExtra("total",0);
		if (addressInfo != null) { // 修改地址
			addressId = addressInfo.getAddress_id();
			nameEdit.setText(addressInfo.getUsername());
			phoneEdit.setText(addressInfo.getTel());
			idCardEdit.setText(addressInfo.getCard_id());
			// Stored text joins names with "|" without spaces and uses "*" for an empty district,
			// while the picker writes " | "-separated names; submitAddress only checks that the
			// field is non-empty, so either form passes.
			String areaRegion = TextUtils.isEmpty(addressInfo
							.getDistrict()) ? "*" : addressInfo.getDistrict();
			areaEdit.setText(addressInfo.getProvince() + "|"
					+ addressInfo.getCity() +"|"+areaRegion);
			addressEdit.setText(addressInfo.getAddressline());

			// Ids from the edited address seed both the provisional and committed sets, so saving
			// without opening the picker resends the stored region.
			selectedProvinceId = addressInfo.getProvinceId();
			selectedCityId = addressInfo.getCityId();
			selectedDistrictId = addressInfo.getRegionId();
			// Committed ids follow the same crossed assignment as the picker's save button:
			// districtId takes the province id and provinceId the district id. submitAddress sends
			// districtId as province and provinceId as district, so each id reaches its matching
			// request field.
			districtId = selectedProvinceId;
			cityId = selectedCityId;
			provinceId = selectedDistrictId;

			// Images are cached in memory and on disk and rotated according to their EXIF data.
			DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
			
			String image1Str = addressInfo.getImage1();
			String image2Str = addressInfo.getImage2();
			// An empty value or the literal text "null" counts as no image.
			if (!(TextUtils.isEmpty(image1Str) || "null".equals(image1Str))) {
				// The suffix goes only into the path handed to the preview screen; ImageLoader
				// loads the bare address.
				final String imageNamePath = image1Str + "?v2.0";
				// hasImage1 is set at once, but image1Path only when loading completes. Until
				// then, or after a failed load, a tap on the photo opens the source popup instead
				// of the preview.
				hasImage1 = true;
				ImageLoader.getInstance().displayImage(image1Str, idImage1View, optionsImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						image1Path = imageNamePath;
					
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});

			}
			
			// Same handling as the first image, for the second slot.
			if (!(TextUtils.isEmpty(image2Str) || "null".equals(image2Str))) {
				final String imageNamePath = image2Str + "?v2.0";
				hasImage2 = true;
				ImageLoader.getInstance().displayImage(image2Str, idImage2View, optionsImage, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						image2Path = imageNamePath;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				
			}
			
			// Kept so that an edit resends the existing default status when it is "0" or "1".
			isDefaultAddress = addressInfo.getIs_default_address();
			((TextView) findViewById(R.id.center_title)).setText(R.string.change_address);
		} else {
			((TextView) findViewById(R.id.center_title)).setText(R.string.add_address);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this.getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this.getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraFileName", cameraFileName);
	}

	private void initViews() {
		// popupWindow and popupLayout are always shown and hidden together; both start hidden.
		slideInAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_bottom_in);
		popupLayout = findViewById(R.id.layout_pop);
		popupWindow = findViewById(R.id.popwindow);
		popupLayout.setVisibility(View.GONE);
		popupWindow.setVisibility(View.GONE);

		popupWindow.setOnClickListener(this);
		
		// Must run after popupLayout is found, since the three buttons are looked up inside it.
		bindPopupButtons();

		nameEdit = (EditText) findViewById(R.id.address_new_name);
		phoneEdit = (EditText) findViewById(R.id.address_new_phone);
		idCardEdit = (EditText) findViewById(R.id.address_id_no);
		areaEdit = (EditText) findViewById(R.id.address_new_area);
		idImage1View = (ImageView) findViewById(R.id.addr_id_icon1);
		idImage2View = (ImageView) findViewById(R.id.addr_id_icon2);
		
		// Gaining focus opens the picker; the picker's save button clears focus so that a later
		// focus can open it again.
		areaEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					showAreaPicker();
				}
			}
		});
		// A tap also opens the picker and then disables the field for 1000 ms, so further taps in
		// that second do nothing. The Handler posts back to the UI thread to enable it again.
		areaEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAreaPicker();
				areaEdit.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						areaEdit.setEnabled(true);
					}
				}, 1000);
			}
		});
		
		addressEdit = (EditText) findViewById(R.id.address_new_address);

		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save_addr);
		saveButton.setOnClickListener(this);
		idImage1View.setOnClickListener(this);
		idImage2View.setOnClickListener(this);
	}

	private void initData() {
	}

	/**
	 * Dismisses the loading dialog and reads "code" from the JSON body. A body that is not JSON
	 * leaves code null and shows the third toast, any other code shows the second, and "0" closes
	 * the screen with RESULT_OK.
	 */
	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		LoadingDialog.dismiss();
		String code = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (requestCode) {
			case saveRequestCode:
				// Re-enabled in every branch because onClick disabled it before submitting.
				saveButton.setEnabled(true);
				if ("0".equals(code)) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if (code != null) {
					Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String result) {
		// Any transport failure shows the same toast and re-enables save so the user can retry.
		LoadingDialog.dismiss();
		Logger.log("AddOrEditAddrActivity", result);
		Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		switch (requestCode) {
			case saveRequestCode:
				saveButton.setEnabled(true);
				break;
		}
	}

	/**
	 * A null addressId means a new address is being created; areaText is the picker's current
	 * label.
	 */
	private String isDefaultAddress;
	private AddressInfo addressInfo;
	private String addressId, areaText;
	/**
	 * Provisional ids written by the wheels while the picker is open, so cancelling the picker
	 * does not change what is submitted.
	 */
	private String selectedProvinceId, selectedCityId, selectedDistrictId;
	/**
	 * Committed ids read by submitAddress, set only in onCreate and by the picker's save button.
	 */
	private String districtId, cityId, provinceId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_layout:
				finish();
				break;
			// With no path, the slot is empty, so the source popup opens and imageIndex marks
			// which slot the result fills. Otherwise the preview screen opens with a 1-based index
			// that comes back in onActivityResult.
			case R.id.addr_id_icon1:
				if(TextUtils.isEmpty(image1Path)){
					imageIndex = 0;
					showPopupWindow();
				}else{
					Intent intent = new Intent(this,DisplayAddrImgActivity.class);
					intent.putExtra("imgPath",image1Path);
					intent.putExtra("index",1);
					startActivityForResult(intent,thirdRequestCode);
				}
				break;
			case R.id.addr_id_icon2:
				if(TextUtils.isEmpty(image2Path)){
					imageIndex = 1;
					showPopupWindow();
				}else{
					Intent intent = new Intent(this,DisplayAddrImgActivity.class);
					intent.putExtra("imgPath",image2Path);
					intent.putExtra("index",2);
					startActivityForResult(intent,thirdRequestCode);
				}
				break;
			case R.id.save_addr:
				// Disabled against double submission; validation errors and both request callbacks
				// enable it again.
				saveButton.setEnabled(false);
				submitAddress();
				break;
		}
	}

	private void showPopupWindow() {
		popupWindow.setVisibility(View.VISIBLE);
		popupLayout.setVisibility(View.VISIBLE);
		popupLayout.startAnimation(slideInAnimation);
	}

	private void bindPopupButtons() {
		View contentView = popupLayout;
		Button cameraButton = (Button) contentView.findViewById(R.id.item_popupwindows_camera);
		Button galleryButton= (Button) contentView.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton= (Button) contentView.findViewById(R.id.item_popupwindows_cancel);
		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without permissions it only requests them with code 60001 and leaves the popup
				// open. onActivityResult opens the camera if that code arrives there with
				// RESULT_OK and permissions are held.
				if(!AppUtils.hasPermissions(AddOrEditAddrActivity.this)){
					AppUtils.requestPermissions(AddOrEditAddrActivity.this,true,60001);
				}else {
					openCamera();
					// 隐藏弹框
					popupWindow.setVisibility(View.GONE);
					popupLayout.setVisibility(View.GONE);
				}
			}
		});
		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the camera button, using code 60000 for the gallery.
				if(!AppUtils.hasPermissions(AddOrEditAddrActivity.this)){
					AppUtils.requestPermissions(AddOrEditAddrActivity.this,true,60000);
				}else{
					openGallery();
					// 隐藏弹框
					popupWindow.setVisibility(View.GONE);
					popupLayout.setVisibility(View.GONE);
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏弹框
				popupWindow.setVisibility(View.GONE);
				popupLayout.setVisibility(View.GONE);
			}
		});
	}

	private void openCamera(){
		// Each capture gets a fresh timestamp name in CartCache.IMAGE_DIR and the camera writes
		// there through EXTRA_OUTPUT. The result intent is therefore not needed, but the name must
		// last until onActivityResult.
		Toast.makeText(this,R.string.cleartip, Toast.LENGTH_LONG).show();
		cameraFileName = System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(CartCache.IMAGE_DIR, cameraFileName);
		// A leftover file with the same name is removed first.
		if (file.exists()) {
			file.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));

		startActivityForResult(intent, secondRequestCode);
	}
	
	private void openGallery(){
		// 选择图库照片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, saveRequestCode);
	}

	/** 城市选择弹框 */
	private void showAreaPicker() {
		// Cancel leaves the committed ids untouched; save copies areaText and the provisional ids
		// into the form.
		View cityView = createAreaPickerView();
		MyAlertDialog alertDialog = new MyAlertDialog(this)
				.builder()
				.setTitle("选择收货地区")
				.setView(cityView)
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		alertDialog.setPositiveButton("保存", new OnClickListener() {
					@Override
					public void onClick(View v) {
						areaEdit.setText(areaText);
						areaEdit.clearFocus();
						// Same crossed assignment as in onCreate, matched by the keys used in
						// submitAddress.
						districtId = selectedProvinceId;
						cityId = selectedCityId;
						provinceId = selectedDistrictId;
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/** new city view */
	private View createAreaPickerView() {
		// Builds three linked wheels: the top from AddressCache, the second from the chosen top
		// entry's children, and the third from the chosen second entry's children.
		View wheelCityView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout, null);

		final WheelView country = (WheelView) wheelCityView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		final WheelView city = (WheelView) wheelCityView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(3);
		final WheelView ccity = (WheelView) wheelCityView.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(3);

		// Fills the lower wheels for the first top entry before any listener is attached.
		updateAreaWheels(0, country, city, ccity);

		// Changing the top wheel rebuilds both lower wheels from its first child and resets them
		// to item 0.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreaWheels(newValue, country, city, ccity);
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds only the third wheel for the new second-level item. When that item has
				// no children, the third wheel is emptied, the label has two parts and the
				// district id is empty; for example, top "A" and second "B" give "A | B".
				ArrayList<BeanAddr> cs = AddressCache.getInstance().getAddresses();
				BeanAddr[] ccs = null;
				if (cs != null) {
					ArrayList<BeanAddr> ccsAl = cs.get(country.getCurrentItem()).getChilds()
							.get(newValue).getChilds();
					if (ccsAl != null) {
						ccs = new BeanAddr[ccsAl.size()];
						for (int i = 0; i < ccsAl.size(); i++) {
							ccs[i] = ccsAl.get(i);
						}
					}
				}
				if (ccs != null && ccs.length > 0) {
					setWheelAddresses(ccity, ccs);
					updateSelectedArea(country.getCurrentItem(),
							city.getCurrentItem(), ccity.getCurrentItem());
				} else if (cs != null) {
					setWheelAddresses(ccity, new BeanAddr[0]);
					BeanAddr p = cs.get(country.getCurrentItem());
					BeanAddr c = p.getChilds().get(newValue);
					areaText = p.getN() + " | " + c.getN();
					selectedProvinceId = p.getC();
					selectedCityId = c.getC();
					selectedDistrictId = "";
				}
			}
		});

		// A third-wheel change only relabels; the ids are read back from the current positions of
		// all three wheels.
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateSelectedArea(country.getCurrentItem(),
						city.getCurrentItem(),ccity.getCurrentItem());
			}
		});

		country.setCurrentItem(0);
		city.setCurrentItem(0);
		ccity.setCurrentItem(0);

		return wheelCityView;
	}

	/**
	 * index chooses the top-level entry; the second wheel gets its children and the third gets the
	 * children of its first child. A wheel is replaced only when its new list is non-empty, so a
	 * top entry without children leaves the earlier lists in place before updateSelectedArea reads
	 * the positions.
	 */
	private void updateAreaWheels(int index, WheelView country, WheelView provices,
			WheelView cities) {

		BeanAddr[] cs = null, ccs = null;
		ArrayList<BeanAddr> csAl = AddressCache.getInstance().getAddresses();
		if (csAl != null) {
			BeanAddr ca = csAl.get(index);
			ArrayList<BeanAddr> children = ca.getChilds();
			if (children != null && !children.isEmpty()) {
				cs = new BeanAddr[children.size()];
				for (int i = 0; i < children.size(); i++) {
					cs[i] = children.get(i);
				}
				ArrayList<BeanAddr> ps = children.get(0).getChilds();
				if (ps != null) {
					ccs = new BeanAddr[ps.size()];
					for (int i = 0; i < ps.size(); i++) {
						ccs[i] = ps.get(i);
					}
				}
			}
		}
		if (cs != null && cs.length > 0) {
			setWheelAddresses(provices, cs);
		}
		if (ccs != null && ccs.length > 0) {
			setWheelAddresses(cities, ccs);
		}
		updateSelectedArea(country.getCurrentItem(), provices.getCurrentItem(),
				cities.getCurrentItem());
	}

	/**
	 * Builds areaText as "top | second | third" and the three provisional ids from the cache by
	 * position; for example, positions 0, 1, 2 take entry 0, its child 1 and that child's child 2.
	 * A missing level or an out-of-range position throws and is swallowed, leaving the earlier
	 * text and ids as they were.
	 */
	private void updateSelectedArea(int country, int provice, int city) {
		try {
			ArrayList<BeanAddr> cs = AddressCache.getInstance().getAddresses();
			areaText = cs.get(country).getN() + " | "
					+ cs.get(country).getChilds().get(provice).getN() + " | "
					+ cs.get(country).getChilds().get(provice).getChilds().get(city).getN();

			selectedProvinceId = cs.get(country).getC();
			selectedCityId = cs.get(country).getChilds().get(provice).getC();
			selectedDistrictId = cs.get(country).getChilds().get(provice).getChilds().get(city).getC();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call installs a new adapter at text size 18 and resets the wheel to its first item.
	 */
	private void setWheelAddresses(WheelView view, BeanAddr[] strings) {
		ArrayWheelAdapter<BeanAddr> adapter = new ArrayWheelAdapter<BeanAddr>(
				this, strings);
		adapter.setTextSize(18);
		view.setViewAdapter(adapter);
		view.setCurrentItem(0);
	}

	/**
	 * Supplies country values to the wheel
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries
		private ArrayList<BeanAddr> countries;

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Each row uses the country layout and its name text view; the list is read once from
			// the cache here.
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
			countries = AddressCache.getInstance().getAddresses();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// An absent cache gives an empty wheel.
			return countries == null ? 0 : countries.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries.get(index).getN();
		}
	}

	/**
	 * Checks fields in a fixed order inside a do-while(false), whose breaks stop at the first
	 * failure so only one message is shown. The trimmed name must have 2 to 18 characters and the
	 * untrimmed street address 5 to 120; for example, a one-letter name stops at the length check.
	 */
	private void submitAddress() {
		String errorHit = null;
		do {
			String name = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				errorHit = "联系人不能为空";
				break;
			}

			if (name.length() < 2) {
				errorHit = "联系人需在2-18个字符之间";
				break;
			}
			if (name.length() > 18){
				errorHit = "联系人需在2-18个字符之间";
				break;
			}

			if (TextUtils.isEmpty(phoneEdit.getText())) {
				errorHit = "手机号不能为空";
				break;
			}

			if (!AppUtils.isMobileNumber(phoneEdit.getText().toString())) {
				errorHit = "手机号格式错误";
				break;
			}
			if (TextUtils.isEmpty(areaEdit.getText())) {
				errorHit = "省市区不能为空";
				break;
			} else if (TextUtils.isEmpty(districtId) || TextUtils.isEmpty(cityId)) {
				errorHit = "省市区不能为空";
				break;
			}

			if (TextUtils.isEmpty(addressEdit.getText())) {
				errorHit = "街道地址不能为空";
				break;
			}

			String addrName = addressEdit.getText().toString();
			if (addrName.length() < 5) {
				errorHit = "街道地址应为5-120个字符";
				break;
			}
			if (addrName.length() > 120) {
				errorHit = "街道地址应为5-120个字符";
				break;
			}

			if (TextUtils.isEmpty(idCardEdit.getText())) {
				errorHit = "身份证号不能为空";
				break;
			}

			String idCard = idCardEdit.getText().toString();
			if (!isValidIdCard(idCard)) {
				errorHit = "身份证格式错误";
				break;
			}
			
			// Exactly one photo fails; zero or two pass.
			if( (hasImage1 && !hasImage2) || (hasImage2 && !hasImage1)){
				errorHit = "请上传正反面身份证照片";
				break;
			}
		} while (false);
		if (errorHit != null) {
			DialogUtils.showDialog(this, null, errorHit, "好", null,
					null, null, null, null);
			saveButton.setEnabled(true);
		} else {
			LoadingDialog.show(this, R.string.submiting, true);
			// The request body is assembled on a worker thread, which also reads the form fields,
			// and is handed back to the UI thread for HttpClient.request.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("uid", userId);
					data.put("user_id", userId);
					// When editing, an existing "0" or "1" is kept and anything else sends "1". A
					// new address sends "0" when others exist, so with a total of 0 the first
					// address is sent as "1".
					String status = "1";
					if (addressId != null) {
						data.put("address_id", addressId);
						if("0".equals(isDefaultAddress) || "1".equals(isDefaultAddress)){
							status = isDefaultAddress;
						}
					} else {
						// An address_id of "0" marks a new address; edits use the same address.add
						// command with the real id.
						data.put("address_id", "0");
						if(totalAddressCount > 0){
							status = "0";
						}
					}

					data.put("username", nameEdit.getText().toString());
					data.put("country", "1");
					data.put("province", districtId);
					data.put("city", cityId);
					data.put("district", provinceId);
					data.put("addressline", addressEdit.getText().toString());
					data.put("zipcode", "");
					data.put("areacode", "");
					data.put("tel", phoneEdit.getText().toString());
					// The one phone value is sent under three keys.
					data.put("number", phoneEdit.getText().toString());
					data.put("telephone", phoneEdit.getText().toString());
					data.put("ext", "");
					data.put("card_id", idCardEdit.getText().toString());
					data.put("status", status);
					// Only photos chosen in this session have an encoded value; the others are
					// sent as an empty string.
					data.put("image1",TextUtils.isEmpty(image1Url)? "" : image1Url);
					data.put("image2",TextUtils.isEmpty(image2Url)? "" : image2Url);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("cmd", "address.add");
					// The field map is serialised to JSON and sent as the "data" parameter next to
					// "cmd".
					params.put("data", JsonUtils.toJson(data));
					final MyTextRequestParams myParams = new MyTextRequestParams(params);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// RequestHandler with saveRequestCode routes the reply to
							// onRequestSuccess or onRequestFailure.
							HttpClient.request(
									ApiUrls.API_URL, myParams, new RequestHandler(
											saveRequestCode));
						}
					});
				}
			}).start();

		}
	}

	/** Checks a 15 or 18 digit ID card number, the last digit may be X. */
	public static boolean isValidIdCard(String idCard) {
		// Upper-cases first, then requires the whole string to be 15 digits, 14 digits plus X, 18
		// digits, or 17 digits plus X. For example, 17 digits ending in a lowercase x pass, while
		// 16 digits fail.
		if (TextUtils.isEmpty(idCard)) {
			return false;
		} else {
			String regex = "\\d{15}|\\d{14}X|\\d{14}x|\\d{18}|\\d{17}X|\\d{17}x";
			idCard = idCard.toUpperCase();
			return idCard.matches(regex);
		}
	}
	
	/**
	 * Nothing changes when decoding yields no usable bitmap. Otherwise the slot named by
	 * imageIndex shows the bitmap, stores its encoded form for upload, is marked filled, and gets
	 * a JPEG copy at quality 80 under a new timestamp name. Only a successful write sets the path
	 * that later opens the preview.
	 */
	private void saveSelectedImage(String imagePath) {
		Bitmap bmp = BitmapUtils.decodeBitmap(imagePath, 500);
		if(bmp != null && !bmp.isRecycled()){
			FileOutputStream fOut = null;
			// imageIndex must be set, by the tap or the preview result, before the photo screen
			// opens; values other than 0 and 1 change nothing.
			if(imageIndex == 0){
				idImage1View.setImageBitmap(bmp);
				image1Url = AppUtils.encodeBitmap(bmp);
				hasImage1 = true;
				try {
					File file = new File(CartCache.IMAGE_DIR, System.currentTimeMillis() + ".jpg");
					fOut = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					image1Path = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Closed in finally so the stream is released even when compress or flush
					// throws.
					if(fOut != null){
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(imageIndex == 1){
				idImage2View.setImageBitmap(bmp);
				image2Url = AppUtils.encodeBitmap(bmp);
				hasImage2 = true;
				try {
					File file = new File(CartCache.IMAGE_DIR, System.currentTimeMillis() + ".jpg");
					fOut = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					image2Path = file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(fOut != null){
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Request code 2 is for the camera and 3 for the preview screen; 1 is saveRequestCode.
	 */
	private final int secondRequestCode = 2;
	private final int thirdRequestCode = 3;
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		Logger.log("onActivityResult reqCode:" + reqCode);
		Logger.log("onActivityResult resultCode:" + resultCode);
		Logger.log("onActivityResult data:" + data);
		// Only RESULT_OK results are handled, and super.onActivityResult is reached only on that
		// path.
		if (resultCode == RESULT_OK) {
			String bmpPath = null;
			switch (reqCode) {
				case saveRequestCode:// 从图库中选择图片
					bmpPath = AppUtils.getImagePath(this, data);
					Logger.log("bmpPath photo:" + bmpPath);
					saveSelectedImage(bmpPath);
					break;
				case secondRequestCode:// 照相
					// The camera result intent is not read; the photo is found by the stored
					// cameraFileName.
					File file = new File(CartCache.IMAGE_DIR, cameraFileName);
					bmpPath = file.getAbsolutePath();
					Logger.log("bmpPath camera:" + bmpPath);
					saveSelectedImage(bmpPath);
					break;
				case thirdRequestCode:
					// The preview screen reports whether to retake or repick, and for which slot:
					// index 1 maps to imageIndex 0 and 2 maps to 1, and a missing index counts as
					// 1.
					String type = data.getStringExtra("type");
					int index = data.getIntExtra("index",1);
					if(index == 1){
						imageIndex = 0;
					}
					if(index == 2){
						imageIndex = 1;
					}
					if("camera".equals(type)){
						openCamera();
					}else if("image".equals(type)){
						openGallery();
					}
					break;
			}
			
			// Codes 60000 and 60001 are the ones the popup buttons pass with their permission
			// requests. When such a result arrives while permissions are held, the gallery or
			// camera opens directly.
			if(AppUtils.hasPermissions(this)){
				switch (reqCode){
					case 60000:
						openGallery();
						break;
					case 60001:
						openCamera();
						break;
				}
			}
			super.onActivityResult(reqCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the visible photo popup and consumes the key; otherwise the key goes
		// to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShown()) {
				// 隐藏弹框
				popupWindow.setVisibility(View.GONE);
				popupLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fresco controller listener that copies imageUrl into the activity's image1Path once a final
	 * image is set; it keeps a strong reference to the activity.
	 */
	static class FirstImageListener extends BaseControllerListener {
	    final AddOrEditAddrActivity activity;
	    final String imageUrl;

	    FirstImageListener(AddOrEditAddrActivity activity, String imageUrl) {
	        this.activity = activity;
	        this.imageUrl = imageUrl;
	    }

	    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
	        onImageLoaded(id, (ImageInfo) imageInfo, animatable);
	    }

	    /**
	     * Intermediate images are forwarded to a handler that does nothing.
	     */
	    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
	        onIntermediateLoaded(id, (ImageInfo) imageInfo);
	    }

	    public void onImageLoaded(String id, @Nullable ImageInfo image, @Nullable Animatable animat) {
	        // Only a final image with info counts. Intermediate images and failures leave
	        // image1Path as it was, so it keeps the last address that loaded.
	        if (image != null) {
	            this.activity.image1Path = this.imageUrl;
	        }
	    }

	    public void onIntermediateLoaded(String id, @Nullable ImageInfo image) {
	    }

	    public void onFailure(String id, Throwable exp) {
	    }
	}

	/**
	 * Same as FirstImageListener, but it writes image2Path.
	 */
	static class SecondImageListener extends BaseControllerListener {
	    final AddOrEditAddrActivity activity;
	    final String imageUrl;

	    SecondImageListener(AddOrEditAddrActivity activity, String imageUrl) {
	        this.activity = activity;
	        this.imageUrl = imageUrl;
	    }

	    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
	        onImageLoaded(id, (ImageInfo) imageInfo, animatable);
	    }

	    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
	        onIntermediateLoaded(id, (ImageInfo) imageInfo);
	    }

	    public void onImageLoaded(String id, @Nullable ImageInfo image, @Nullable Animatable animat) {
	        // Only a final image with info counts. Intermediate images and failures leave
	        // image2Path as it was, so it keeps the last address that loaded.
	        if (image != null) {
	            this.activity.image2Path = this.imageUrl;
	        }
	    }

	    public void onIntermediateLoaded(String id, @Nullable ImageInfo image) {
	    }

	    public void onFailure(String id, Throwable exp) {
	    }
	}
}
