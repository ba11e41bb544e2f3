/*
 * Shows and edits the signed-in user's profile: cached values are read from UserSession into the
 * views, the user changes them through dialogs and pickers, and a validated submit posts
 * everything to "user.editUser". The avatar goes through a chain of activity results: camera or
 * gallery, then compression, then a crop whose output file is uploaded on submit. Birthdays come
 * back from BirthdayDialog through updateBirthdayText or updateBabyBirthdayText, which post to a
 * Handler. Interests come from a cached or fetched list, and the selected ids are kept in
 * interestIds as a comma-terminated string. Both network requests report to the same
 * ResponseCallback methods and are told apart by request code, so the codes must stay distinct.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.FileUtils;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.CustomToggleButton;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.InterestAdapter;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.model.mine.bean.CategoryItem;
import com.valvato.wzhouhui.model.mine.bean.NewUserBean;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.valvato.wzhouhui.support.widget.BirthdayDialog;
import com.valvato.wzhouhui.logic.widget.ContainsEmojiEditText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so ApiClient reports both the interest-list request and the profile
 * submission back here, where onSuccess and onFailure switch on the request code.
 */
@SuppressLint("NewApi")
@NBSInstrumented
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback {

	// 请求码
	private final int interestRequestCode = 4;
	/**
	 * Matched in onSuccess and onFailure. It must differ from interestRequestCode (4) because both
	 * requests share one callback.
	 */
	private final int editUserRequestCode = 3;
	/**
	 * The camera, gallery and crop codes share the switch in onActivityResult, so they must differ
	 * from each other.
	 */
	private final int cameraRequestCode = 201;
	private final int galleryRequestCode = 202;
	private final int cropRequestCode = 203;

	/**
	 * Replaced on every tap of a birthday row. updateBirthdayText and updateBabyBirthdayText read
	 * the date from whichever dialog was created last.
	 */
	private BirthdayDialog datePickerDialog;
	// 用户昵称
	private String nickname;
	// 用户头像地址
	private String photoUrl;
	// 用户手机号码
	private String phone;
	// 性别
	private String sexCode;
	// 生日
	private String birthday;
	// 兴趣
	private String interestIds;
	// 是否有宝宝
	private String hasBaby;
	// 宝宝的生日
	private String babyBirthday;
	// 宝宝的性别
	private String babySexCode;
	// 头像
	private File croppedFile;
	// 选择的性别
	private String selectedSex;
	// 选择的宝宝性别
	private String selectedBabySex;
	// 裁剪中的头像
	private File pendingCropFile;
	// 选择器中的性别
	private String pendingSex;
	// 选择器中的宝宝性别
	private String pendingBabySex;
	/**
	 * The wheel index maps straight into this array, and index 0 is the preset for pendingSex.
	 * sexToCode later compares the chosen text with R.string.woman and R.string.man, so the code
	 * sent is 0 unless the texts match those strings.
	 */
	private String[] sexOptions = new String[] { "女", // woman
			"男" // man
	};
	/**
	 * Three entries for the baby wheel. The third is converted by sexToCode only if it equals
	 * R.string.unknown.
	 */
	private String[] babySexOptions = new String[] { "女", "男", "暂不知" };
	private CustomTitleBar titleBar;
	private TextView telephoneText;
	private ContainsEmojiEditText nameEditText;
	private LinearLayout sexLayout, birthdayLayout, babyBirthdayLayout, babySexLayout;
	private RelativeLayout editTextLayout;
	private RelativeLayout interestLayout, changePhotoLayout;
	private TextView sexTextView, birthdayTextView, interestTextView;
	private TextView babySexTextView, babyBirthdayTextView;
	private CustomDraweeView avatarView;
	private CustomToggleButton babyToggle;
	private ArrayList<CategoryItem> interestList;
	private InterestAdapter interestAdapter;
	/**
	 * Display text only, at most two interest names joined by a comma. The ids that are submitted
	 * live in interestIds.
	 */
	private String interestNames;
	// 完善度
	private int allInfoFlag = 0;
	private String allInfoMsg;
	// 是否参加了当日活动
	private boolean isJoinActive = false;
	/**
	 * Shown only when allInfoFlag is 0, with allInfoMsg as its text.
	 */
	private TextView noticeText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_userinfo;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Views are looked up first, then loadUserInfo writes into them, and only then are listeners
	 * bound. Reordering these would touch views that are still null.
	 */
	@Override
	protected void initViews() {
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter(R.string.pserson_msg);
		titleBar.setTextRight(R.string.commit);
		titleBar.setTextRightColor(Color.parseColor("#222222"));
		titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleBar.setOnClickRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Submits only when validateInput passes. Otherwise validateInput has already
				// shown a toast naming the missing field.
				if (validateInput()) {
					submitUserInfo();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		noticeText = (TextView) findViewById(R.id.txt_notice);
		noticeText.setVisibility(View.GONE);
		telephoneText = (TextView) findViewById(R.id.telephone);
		avatarView = (CustomDraweeView) findViewById(R.id.imageresouce);
		changePhotoLayout = (RelativeLayout) findViewById(R.id.change_photo);

		nameEditText = (ContainsEmojiEditText) findViewById(R.id.editName);
		// NickNameLengthFilter keeps length minus one, so passing 15 caps the nickname at 14
		// characters.
		nameEditText.setFilters(new InputFilter[] {
			new NickNameLengthFilter(15)
		});

		editTextLayout = (RelativeLayout) findViewById(R.id.rl_edit_text);
		sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
		birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
		interestLayout = (RelativeLayout) findViewById(R.id.ll_xingqu);

		babyBirthdayLayout = (LinearLayout) findViewById(R.id.ll_bb_birthday);
		babySexLayout = (LinearLayout) findViewById(R.id.ll_bb_sex);

		sexTextView = (TextView) findViewById(R.id.txt_sex);
		birthdayTextView = (TextView) findViewById(R.id.txt_birthday);
		babySexTextView = (TextView) findViewById(R.id.txt_bb_sex);
		babyBirthdayTextView = (TextView) findViewById(R.id.txt_bb_birthday);
		babyToggle = (CustomToggleButton) findViewById(R.id.switch_baobao);
		interestTextView = (TextView) findViewById(R.id.text_interest);
		interestList = new ArrayList<>();
		interestAdapter = new InterestAdapter(context);

		// loadUserInfo runs before bindListeners, so its babyToggle.setChecked(true) fires no
		// listener. The baby rows are therefore made visible explicitly there.
		loadUserInfo();
		bindListeners();
	}

	private void bindListeners() {
		changePhotoLayout.setOnClickListener(this);
		editTextLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		interestLayout.setOnClickListener(this);
		babySexLayout.setOnClickListener(this);
		babyBirthdayLayout.setOnClickListener(this);
		// The same checked state decides have_baby and whether the baby fields are sent in
		// submitUserInfo.
		babyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				babySexLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				babyBirthdayLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * 读取用户信息
	 */
	private void loadUserInfo() {
		// 昵称
		nickname = UserSession.getString("nickname", "");
		photoUrl = UserSession.getString("photo", "");
		phone = UserSession.getString("phone", "");
		// sexCode defaults to "0", which setSexText shows as the please-choose prompt. babySexCode
		// defaults to "", which matches no case in setBabySexText, so the baby sex text and
		// selectedBabySex stay unset.
		sexCode = UserSession.getString("person_sex", "0");
		birthday = UserSession.getString("mine_birthday", "");
		interestIds = UserSession.getString("interest", "");
		// Adds a trailing comma so every id is comma-terminated. parseInterestList relies on this
		// when matching ",id,", and submitUserInfo strips the last character. Example: stored
		// "3,7" becomes "3,7," here and is sent back as "3,7".
		if (!"".equals(interestIds)) {
			interestIds += ",";
		}
		hasBaby = UserSession.getString("has_baby", "");
		babyBirthday = UserSession.getString("baby_birthday", "");
		babySexCode = UserSession.getString("baby_sex", "");

		// 完善度
		allInfoFlag = UserSession.getInt("key_all_info", 0);
		// 是否参加了当日的活动
		isJoinActive = UserSession.getInt("key_is_join_active", 0) == 100;
		// 完善信息的文字
		allInfoMsg = UserSession.getString("key_all_info_msg", "");

		// 只显示前面两个兴趣值
		interestNames = UserSession.getString("key_interest_str", "");
		// Keeps only the first two cached names, for example "a,b,c" becomes "a,b".
		if (!TextUtils.isEmpty(interestNames)) {
			String[] strs = interestNames.split(",");
			if (strs != null && strs.length > 2) {
				interestNames = strs[0] + "," + strs[1];
			}
		}

		// 获取不到兴趣值则重新解析缓存的兴趣列表
		if (TextUtils.isEmpty(interestNames) && !TextUtils.isEmpty(interestIds)) {
			// Falls back to the cached interest-list JSON. It walks its "data" array and collects
			// the names whose id appears in interestIds, stopping after two matches.
			if (!TextUtils.isEmpty(UserSession.getInterestListJson())) {
				// 读取的兴趣列表
				try {
					String[] interestArray = interestIds.split(",");

					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(UserSession.getInterestListJson());
					JSONArray array = jsonObject.optJSONArray("data");
					StringBuilder interestNameBuilder = new StringBuilder();
					int showCount = 0;
					// The outer loop follows list order, so the names appear in the cached list's
					// order rather than in interestIds order.
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObject = array.optJSONObject(i);
						String id = itemObject.optString("id");
						boolean isBreak = false;
						for (String infoIds : interestArray) {
							if (infoIds.equals(id)) {
								interestNameBuilder.append(itemObject.optString("name")).append(",");
								showCount++;
							}
							// Placed inside the inner loop so that reaching two names leaves both
							// loops at once.
							if (showCount == 2) {
								isBreak = true;
								break;
							}
						}
						if (isBreak) {
							break;
						}
					}
					interestNames = interestNameBuilder.toString();
					// Drops the separator left after the last appended name.
					if (interestNames.endsWith(",")) {
						interestNames = interestNames.substring(0, interestNames.length() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		interestTextView.setText(interestNames);

		nameEditText.setText(nickname);
		// Moves initial focus onto the sex text view instead of the nickname field.
		sexTextView.setFocusableInTouchMode(true);
		sexTextView.setFocusable(true);
		sexTextView.requestFocus();

		// 手机
		if (TextUtils.isEmpty(phone)) {
			// The placeholder string is also passed through AppUtils.formatPhone before display.
			phone = getString(R.string.mine_personalinfo_empty);
		}
		telephoneText.setText(AppUtils.formatPhone(phone));

		// 显示头像
		if (!TextUtils.isEmpty(photoUrl)) {
			avatarView.setImage(photoUrl);
		} else {
			avatarView.setImageResource(R.drawable.account_defaulticon);
		}

		// 性别
		setSexText(sexCode);
		// 生日
		birthdayTextView.setText(TextUtils.isEmpty(birthday) ? "" : birthday);

		// 宝宝的信息
		if ("1".equals(hasBaby)) {
			// The listener is not bound yet, so the baby rows are shown by hand here.
			babyToggle.setChecked(true);
			babyBirthdayLayout.setVisibility(View.VISIBLE);
			babySexLayout.setVisibility(View.VISIBLE);
		}
		babyBirthdayTextView.setText(TextUtils.isEmpty(babyBirthday) ? "" : babyBirthday);
		setBabySexText(babySexCode);

		// The notice appears only when the stored completion flag is 0.
		noticeText.setVisibility(allInfoFlag == 0 ? View.VISIBLE : View.GONE);
		noticeText.setText(allInfoMsg);
	}

	/**
	 * Shows the first two names the adapter reports as checked, or clears the text if none are.
	 * The ids are updated separately in showInterestPicker.
	 */
	private void refreshInterestText() {
		List<String> checkedNames = interestAdapter.getCheckedNames();
		if (checkedNames != null && checkedNames.size() > 0) {
			if (checkedNames.size() >= 2) {
				interestNames = checkedNames.get(0) + "," + checkedNames.get(1);
			} else {
				interestNames = checkedNames.get(0);
			}
			interestTextView.setText(interestNames);
		} else {
			interestTextView.setText("");
		}
	}

	/**
	 * Turns the trimmed codes "1", "2", "3" and "0" into display text and selectedBabySex. Any
	 * other value leaves both untouched. sexToCode performs the reverse conversion at submit.
	 */
	private void setBabySexText(String babySexcode) {
		switch (babySexcode.trim()) {
			case "1":
				babySexTextView.setText(R.string.woman);
				selectedBabySex = getString(R.string.woman);
				break;
			case "2":
				babySexTextView.setText(R.string.man);
				selectedBabySex = getString(R.string.man);
				break;
			case "3":
				babySexTextView.setText(R.string.unknown);
				selectedBabySex = getString(R.string.unknown);
				break;
			case "0":
				babySexTextView.setText("");
				selectedBabySex = "";
				break;
		}
	}

	/**
	 * "2" shows man, "1" woman, "3" blank, and "0" the prompt. Both the blank and the prompt leave
	 * selectedSex in a state that validateInput rejects.
	 */
	private void setSexText(String sex) {
		switch (sex.trim()) {
			case "2":
				sexTextView.setText(R.string.man);
				selectedSex = getString(R.string.man);
				break;
			case "1":
				sexTextView.setText(R.string.woman);
				selectedSex = getString(R.string.woman);
				break;
			case "3":
				sexTextView.setText("");
				selectedSex = "";
				break;
			case "0":
				sexTextView.setText(getString(R.string.please_chooice));
				selectedSex = getString(R.string.please_chooice);
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// onPageStart here and onPageEnd in onPause use the same page name, so each resume and
		// pause forms a pair.
		PageTracker.onPageStart(this, "个人信息页面");
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPageEnd(this, "个人信息页面");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored, and super is called only for OK results.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case cropRequestCode:
					// pendingCropFile is set before the crop starts. The avatar is replaced only if
					// the crop actually wrote the file.
					if (pendingCropFile != null && pendingCropFile.exists()) {
						croppedFile = pendingCropFile;
						Logger.debug("setCropedFile:" + croppedFile);
						avatarView.setImage(croppedFile);
					}
					break;
				case cameraRequestCode:
					// CameraTakerActivity returns the photo path in the "outputPath" extra. A null
					// intent gives a null path, which processAvatarImage ignores.
					processAvatarImage(data == null ? null : data.getStringExtra("outputPath"));
					break;
				case galleryRequestCode:

					// DeviceUtils.getImagePath resolves the picked image's path from the returned
					// intent.
					processAvatarImage(DeviceUtils.getImagePath(this, data));
					break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Does nothing for an empty path. Otherwise it compresses the source into a new randomly named
	 * JPEG under AppPaths.imageDir, then crops that copy into a second random file sized to the
	 * screen width in both dimensions. Any Throwable is printed and swallowed.
	 */
	private void processAvatarImage(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			// 裁剪图片
			try {
				// 先压缩原图再裁剪
				File compressedFile = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
				BitmapUtils.compress(filePath, compressedFile.getAbsolutePath(),
						720, Bitmap.CompressFormat.JPEG);

				// Cropping starts only if compression actually produced a file.
				if (compressedFile.exists()) {
					// Set before the crop is launched, because the crop result case in
					// onActivityResult reads this file.
					pendingCropFile = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
					DeviceUtils.cropImage(this, compressedFile, pendingCropFile,
							AppUtils.getScreenWidth(this), AppUtils.getScreenWidth(this), cropRequestCode);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 只判断关键属性是否填写
	 */
	private boolean validateInput() {
		// Checks sex, then birthday, then interests. The first failure shows its toast and returns
		// false. The nickname and baby fields are not checked here.
		if (TextUtils.isEmpty(selectedSex) || selectedSex.contains(getString(R.string.please_chooice))) {
			ToastUtil.show(this, R.string.person_sex_null);
		} else if (TextUtils.isEmpty(birthdayTextView.getText().toString())) {
			ToastUtil.show(this, R.string.person_birthday_null);
		} else if (TextUtils.isEmpty(interestIds)) {
			ToastUtil.show(this, R.string.person_interest_null);
		} else {
			return true;
		}

		return false;
	}

	/**
	 * 提交用户信息
	 */
	private void submitUserInfo() {
		// The loading dialog is dismissed in onFinish.
		LoadingDialog.show(this, R.string.loading, true);
		HashMap<String, Object> params = new HashMap<>();
		// 头像文件
		if (croppedFile != null) {
			// The avatar is sent only once a crop has completed in this activity, encoded by
			// FileUtils.encodeFile.
			params.put("avatar", FileUtils.encodeFile(croppedFile));
		}
		params.put("nickName", nameEditText.getText().toString().trim());
		// The display text is sent as a numeric code through sexToCode.
		params.put("sex", sexToCode(selectedSex));
		params.put("birthday", birthdayTextView.getText().toString());
		// Strips the trailing comma, so "3,7," is sent as "3,7". An empty string would be sent as
		// "-1".
		params.put("interest", TextUtils.isEmpty(interestIds) ? "-1" : interestIds.substring(0, interestIds.length() - 1));
		// The baby sex and birthday keys are added only when the toggle is on.
		params.put("have_baby", babyToggle.isChecked() ? 1 : 0);
		if (babyToggle.isChecked()) {
			params.put("baby_sex", sexToCode(selectedBabySex));
			params.put("baby_birthday", babyBirthdayTextView.getText().toString());
		}
		ApiClient.post(editUserRequestCode, "user.editUser", params, this);
	}

	/**
	 * woman gives 1, man gives 2, unknown gives 3, and anything else, including the prompt text,
	 * empty or null, gives 0.
	 */
	private int sexToCode(String sexStr) {
		int code = 0;
		if (getString(R.string.woman).equals(sexStr)) {
			code = 1;
		} else if (getString(R.string.man).equals(sexStr)) {
			code = 2;
		} else if (getString(R.string.unknown).equals(sexStr)) {
			code = 3;
		}
		return code;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 拍摄图片
	 */
	private void openCamera() {
		// The result comes back under cameraRequestCode, with the path in the "outputPath" extra.
		Intent intent = new Intent(this, CameraTakerActivity.class);
		startActivityForResult(intent, cameraRequestCode);
	}


	/**
	 * 选择图片
	 */
	private void openGallery() {
		DeviceUtils.pickImage(this, galleryRequestCode);
	}

	/**
	 * 显示头像选择对话框
	 */
	private void showAvatarPicker() {
		// The first listener opens the camera and the second opens the gallery. Both results lead
		// into processAvatarImage.
		AvatarPickerDialog.showPhotoChooser(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				openCamera();
				NBSEventTraceEngine.onClickEventExit();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				openGallery();
				NBSEventTraceEngine.onClickEventExit();
			}
		}, true);
	}

	/**
	 * Dispatches taps by view id for the rows registered in bindListeners.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
			case R.id.change_photo:
				// Hides the soft keyboard before the avatar chooser opens.
				AppUtils.hideKeyboard(this, new View(this));
				showAvatarPicker();
				break;
			case R.id.rl_edit_text:
				// Makes the nickname field focusable and focuses it before showing the keyboard,
				// so a tap anywhere on the row starts editing.
				nameEditText.setFocusableInTouchMode(true);
				nameEditText.setFocusable(true);
				nameEditText.requestFocus();
				AppUtils.showKeyboard(this, nameEditText);
				break;
			case R.id.ll_sex:

				// The wheel listener sets pendingSex only when the wheel moves. This preset is
				// what a confirm with no movement keeps.
				pendingSex = sexOptions[0];
				showSexPicker();
				break;
			case R.id.ll_birthday:
				// A new dialog is created per tap and stored in datePickerDialog. The constructor
				// takes 2 here and 3 for the baby row.
				datePickerDialog = new BirthdayDialog(this, R.style.customDialog, 2);
				datePickerDialog.show();
				break;
			case R.id.ll_xingqu:
				// Uses the cached list JSON when present, otherwise fetches it. Both paths end in
				// parseInterestList, which opens the picker.
				if (TextUtils.isEmpty(UserSession.getInterestListJson())) {
					requestInterestList();
				} else {
					parseInterestList(UserSession.getInterestListJson());
				}

				break;
			case R.id.ll_bb_birthday:
				datePickerDialog = new BirthdayDialog(this, R.style.customDialog, 3);
				datePickerDialog.show();
				break;
			case R.id.ll_bb_sex:
				// Same preset rule as the sex row: confirming without moving the wheel picks the
				// first option.
				pendingBabySex = babySexOptions[0];
				showBabySexPicker();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * The response arrives in onSuccess under interestRequestCode and is passed to
	 * parseInterestList.
	 */
	private void requestInterestList() {
		LoadingDialog.show(this, R.string.loading, true);
		ApiClient.post(interestRequestCode, "user.interestList", null, this);
	}

	/**
	 * Acts only on code 0 with a non-empty "data" array. It caches the raw response, rebuilds
	 * interestList, marks the items already selected and opens the picker.
	 */
	private void parseInterestList(String responseString) {
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
			int code = json.optInt("code");
			if (code == 0) {
				JSONArray interestArray = json.optJSONArray("data");
				if (interestArray != null && interestArray.length() > 0) {
					UserSession.setInterestListJson(responseString);
					interestList.clear();
					for (int i = 0; i < interestArray.length(); i++) {
						JSONObject itemObj = interestArray.optJSONObject(i);
						CategoryItem categoryItem = new CategoryItem();
						categoryItem.setName(itemObj.optString("name"));
						categoryItem.setPicPath(itemObj.optString("pic_path"));
						categoryItem.setId(itemObj.optInt("id"));
						// Wrapping both sides in commas prevents partial matches. Example:
						// interestIds "13,7," becomes ",13,7,", where ",3," is not found and ",7,"
						// is.
						categoryItem.setChecked(("," + interestIds).contains("," + itemObj.optString("id").trim() + ","));
						interestList.add(categoryItem);
					}
					showInterestPicker();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the list is still empty after parsing, whether from a non-zero code, empty data or an
		// exception, the cache is cleared so the next tap fetches again, and an error toast is
		// shown.
		if (interestList == null || interestList.size() == 0) {
			UserSession.setInterestListJson("");
			ToastUtil.show(context, R.string.error_get_personinfo_cate);
		}
	}

	private void showInterestPicker() {
		AvatarPickerDialog.showInterestChooser(context, interestAdapter, interestList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// 获取选择的值然后刷新
				int[] ids = interestAdapter.getCheckedIds();
				// The ids are rebuilt only when the adapter returns at least one entry. Entries of
				// -1 are skipped and each id keeps a trailing comma. Example: {3, -1, 7} becomes
				// "3,7,".
				if (ids.length > 0) {
					interestIds = "";
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] != -1) interestIds += ids[i] + ",";
					}
				}
				refreshInterestText();
				// 关闭弹窗
				AvatarPickerDialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		}, true);
	}

	/**
	 * Confirm copies pendingSex into selectedSex and the row text. Cancel leaves selectedSex as it
	 * was.
	 */
	private void showSexPicker() {
		AvatarPickerDialog.showWheelChooser(context, true,
				getString(R.string.cancel),
				getString(R.string.sure),
				"",
				new ArrayWheelAdapter(context, sexOptions),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						selectedSex = pendingSex;
						sexTextView.setText(selectedSex);
						AvatarPickerDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				}
				, new OnWheelChangedListener() {

					@Override
					public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

						// newValue is used as an index into sexOptions.
						pendingSex = sexOptions[newValue];
					}
				});
	}

	/**
	 * Same flow as showSexPicker, using babySexOptions, pendingBabySex and selectedBabySex.
	 */
	private void showBabySexPicker() {
		AvatarPickerDialog.showWheelChooser(context, true,
				getString(R.string.cancel),
				getString(R.string.sure),
				"",
				new ArrayWheelAdapter(context, babySexOptions),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						selectedBabySex = pendingBabySex;
						babySexTextView.setText(selectedBabySex);
						AvatarPickerDialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				}
				, new OnWheelChangedListener() {

					@Override
					public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {

						// newValue is used as an index into babySexOptions.
						pendingBabySex = babySexOptions[newValue];
					}
				});
	}

	// 更新生日文本，Handler 处理消息，设置生日
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 sets the user's birthday and what 3 sets the baby's, matching the values sent
			// by the two update methods. Other values are ignored.
			switch (msg.what) {
				case 0:
					birthdayTextView.setText(msg.obj.toString());
					break;
				case 3:
					babyBirthdayTextView.setText(msg.obj.toString());
					break;
			}
		}
	};

	/**
	 * Reads the date from the most recently created dialog and posts it with what 0. The Handler
	 * then sets the text on the looper it was created on.
	 */
	public void updateBirthdayText() {
		Message message = new Message();
		message.obj = datePickerDialog.getDate();
		message.what = 0;
		messageHandler.sendMessage(message);
	}

	/**
	 * Same as updateBirthdayText but with what 3, so the baby birthday row is updated.
	 */
	public void updateBabyBirthdayText() {
		Message message = new Message();
		message.obj = datePickerDialog.getDate();
		message.what = 3;
		messageHandler.sendMessage(message);
	}

	/**
	 * 处理提交响应，成功后跳转到 MainActivity
	 */
	private void handleSubmitResponse(String response) {
		// An empty response does nothing, and no toast is shown.
		if (!TextUtils.isEmpty(response)) {
			int code = -1;
			String message = null;

			try {

				JSONObject json = NBSJSONObjectInstrumentation.init(response);
				// Defaults to -1 so that a response without a code counts as failure.
				code = json.optInt("code", -1);

				message = json.optString("msg");

				// Throws when "data" is absent. code is already read by then, so a response with
				// code 0 and no data still navigates below.
				JSONObject data = json.getJSONObject("data");

				if (code == 0 && data != null) {
					int isOff = data.optInt("send_coupon");
					String url = data.optString("send_coupon_pic");
					// Coupon info is stored on the application only when send_coupon equals 200
					// and the picture URL is non-empty.
					if (!TextUtils.isEmpty(url) && isOff == 200) {
						NewUserBean newUserBean = new NewUserBean();
						newUserBean.setSendCoupon(isOff);
						newUserBean.setSendCouponPic(url);
						BaseApplication.getContext().setNewUserBean(newUserBean);
					}
					// Refreshes the cached user info after a successful edit.
					LoginManager.getInstance().fetchUserInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Decided outside the try block, so a parse error after the code was read does not
			// change the outcome.
			if (code == 0) {
				Intent myIntent = new Intent(this, MainActivity.class);
				// Reopens MainActivity with the "TAB" extra set to 3, then closes this screen.
				myIntent.putExtra("TAB", 3);
				startActivity(myIntent);
				ToastUtil.show(this, R.string.success_modify);
				finish();
			} else {
				// Shows the server's "msg" if there is one, otherwise a generic failure text.
				ToastUtil.show(this, TextUtils.isEmpty(message)
						? getString(R.string.requestfailed) : message);
			}
		}
	}

	/**
	 * Routes each response by request code. Codes not listed are ignored.
	 */
	@Override
	public void onSuccess(int requestCode, Object refrenceId, String responseStr) {
		switch (requestCode) {
			case interestRequestCode:
				parseInterestList(responseStr);
				break;
			case editUserRequestCode:
				handleSubmitResponse(responseStr);
				break;

		}

	}

	/**
	 * Shows a failure toast that depends on which request failed.
	 */
	@Override
	public void onFailure(int requestCode, Object refrenceId) {

		switch (requestCode) {
			case interestRequestCode:
				ToastUtil.show(context, R.string.error_get_interest);
				break;
			case editUserRequestCode:
				ToastUtil.show(context, R.string.error_commit_info);
				break;
		}
	}

	@Override
	public void onFinish(int requestCode, Object refrenceId) {
		// Dismisses the loading dialog shown by both requestInterestList and submitUserInfo.
		LoadingDialog.dismiss();
	}

	/**
	 * Caps the total text length and shows a toast whenever input is cut.
	 */
	class NickNameLengthFilter implements InputFilter {
		private int maxLength;

		public NickNameLengthFilter(int length) {
			// Stores one less than the given length, so 15 allows at most 14 characters.
			this.maxLength = length - 1;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
		                           Spanned dest, int dstart, int dend) {
			// 替换选中部分后还能输入的字符数
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep < end - start) {
				ToastUtil.show(PersonalInfoActivity.this, R.string.error_nick_length);
			}

			// Returning "" rejects the input, null accepts it unchanged, and a subsequence
			// truncates it.
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null;
			} else {
				return source.subSequence(start, start + keep);
			}
		}
	}

	static void _yong_ge_inject() {
		System.out.println(Hack.class);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle paramBundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(paramBundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance()
				.activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance()
				.activityStopped(getClass().getName());
		super.onStop();
	}
}
