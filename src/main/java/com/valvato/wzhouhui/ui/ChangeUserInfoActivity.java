/*
 * Shows the logged-in user's nickname, phone and avatar from the "wuzhouhui" shared preferences
 * and lets the user change the avatar or the nickname. An avatar change is a chain of activity
 * results: the popup starts a gallery pick (request 1) or a camera capture into my_photo.jpg
 * (request 2), both go through startCrop, and the crop result (request 3) is saved to external
 * storage, shown, and uploaded as Base64 under network request code 8. A nickname change is sent
 * under request code 9. onRequestSuccess then refreshes the session and, for the nickname, posts
 * to UiHandler so the label changes on the main thread.
 */
package com.valvato.wzhouhui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.valvato.wzhouhui.suppot.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改个人信息页面
 */
public class ChangeUserInfoActivity extends BaseNetActivity implements
		OnClickListener {

	private View leftLayout;
	private TextView titleView;
	TextView userNameView;
	private TextView phoneView;
	ImageView avatarView;
	EditText nameEdit;
	View buttonLayout;
	private Button nameButton;
	/**
	 * Trimmed nickname from the last submit; UiHandler copies it into the label only after the
	 * server confirms, so a second submit before the reply makes the label show the later value.
	 */
	String newName;
	/**
	 * Created with the default constructor during activity construction, so it runs messages on
	 * the main thread's looper.
	 */
	private Handler handler = new UiHandler(this);
	/**
	 * True means the label is showing and the next tap on edit_text opens the edit field; each tap
	 * flips it.
	 */
	boolean editing = true;

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
	 * after the activity is collected or finishing is dropped. what 1 carries a BitmapDrawable for
	 * the avatar, and what 2 carries nothing and copies newName into the label.
	 */
	private static class UiHandler extends Handler {
		WeakReference<ChangeUserInfoActivity> activity;

		UiHandler(ChangeUserInfoActivity activity) {
			this.activity = new WeakReference<ChangeUserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeUserInfoActivity instance = activity.get();
			if (null == instance || instance.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case 1:
				instance.avatarView.setImageDrawable((BitmapDrawable) msg.obj);
				break;
			case 2:
				instance.userNameView.setText(instance.newName);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeuserinfo);

		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.left_title);
		titleView.setText("个人信息");

		userNameView = (TextView) findViewById(R.id.userName);
		phoneView = (TextView) findViewById(R.id.telephone);
		avatarView = (ImageView) findViewById(R.id.imageresouce);
		avatarView.setOnClickListener(this);
		findViewById(R.id.change_photo).setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.editName);
		findViewById(R.id.edit_text).setOnClickListener(this);
		nameButton = (Button) findViewById(R.id.button_name);
		nameButton.setOnClickListener(this);
		buttonLayout = findViewById(R.id.button_layout);

		// Only a logged-in session reads the cached profile; otherwise the fields are blanked and
		// a placeholder icon is set as the avatar background.
		if (SessionManager.getInstance().isLoggedIn()) {
			final SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("wuzhouhui",
							Context.MODE_PRIVATE);
			String nickName = pref.getString("nickname", "");
			String avatar = pref.getString("photo", "");
			String telephone = pref.getString("phone", "");
			userNameView.setText(nickName + "");
			// An empty phone or the literal text "null" is shown as a placeholder label instead.
			if (TextUtils.isEmpty(telephone) || "null".equals(telephone)) {
				telephone = "未绑定";
			}
			phoneView.setText(telephone + "");
			// ImageLoader loads the avatar URI in the background and sets it on the view when
			// ready.
			ImageLoader.getInstance().displayImage(avatar + "", avatarView);
		} else {
			userNameView.setText("");
			avatarView.setBackgroundResource(R.drawable.notlogin_icon);
			phoneView.setText("");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());// 友盟统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());// 友盟统计页面
	}

	// 修改头像
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 1 crops the picked gallery Uri, case 2 crops the camera's output file only when the
		// camera reported RESULT_OK, and case 3 handles the crop itself, whose bitmap comes back
		// inline in the "data" extra.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				startCrop(uri);
			}
			break;
		case 2:
			// Must match the EXTRA_OUTPUT path set by PopupCameraListener, since the camera writes
			// the photo to that file instead of returning it.
			String sdcardPath = Environment.getExternalStorageDirectory()
					+ "/my_photo.jpg";
			if (resultCode == RESULT_OK) {
				startCrop(Uri.fromFile(new File(sdcardPath)));
			}
			break;
		case 3:
			if (data != null) {
				Bundle extras = data.getExtras();
				// A missing extras bundle or bitmap ends the method through the else branch,
				// before super is called.
				Bitmap bitmap = extras == null ? null : (Bitmap) extras.getParcelable("data");
				if (bitmap != null) {
					// 将图片保存到本地
					FileOutputStream fOut = null;
					try {
						// The crop is stored as my_icon/my_icon.jpg on external storage, replacing
						// any earlier copy; the bytes are PNG-encoded, for which the quality
						// argument of 100 has no effect. Write errors are only printed, so display
						// and upload still go ahead.
						File dir = new File(Environment
								.getExternalStorageDirectory() + "/my_icon");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(dir, "my_icon.jpg");
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						try {
							fOut = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The avatar is shown at once from the local bitmap, before the server has
					// answered.
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = drawable;
					handler.sendMessage(msg);
					// 上传图片的base64字符串到服务器
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("cmd", "user.editUser");
					String uid = UserSession
							.getUid(getApplicationContext());
					HashMap<String, Object> hashmap = new HashMap<String, Object>();
					hashmap.put("uid", uid);
					hashmap.put("nickName", "");
					hashmap.put("avatar", bitmapToBase64(bitmap));
					hashmap.put("ver", MainApplication.getVersionName());
					String s = ApiUtils.encodeData(hashmap);
					params.put("data", s);
					sendRequest(8,
							"http://www.shop.example/api/index.php", params);
				} else {
					return;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * bitmap转成base64 String
	 */
	private static String bitmapToBase64(Bitmap bitmap) {

		// Returns null for a null bitmap or on an I/O error; otherwise it JPEG-encodes at quality
		// 100 and Base64-encodes with NO_WRAP, so the string has no line breaks. Closing a
		// ByteArrayOutputStream has no effect, so toByteArray after close still returns the bytes.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Asks for a square crop scaled to 150 by 150, returned inline because of return-data, with
	 * the result delivered to onActivityResult under request code 3.
	 */
	private void startCrop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Only a response whose "code" field is the string "0" counts as success; any other code, or a
	 * body that is not JSON, is dropped without a message. Both branches refresh the session's
	 * user info, and only the nickname branch also posts message 2.
	 */
	@Override
	protected final void onRequestSuccess(int requestCode, String response) {
		switch (requestCode) {
		case 8:
			try {
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.optString("code");
				if (code.equals("0")) {
					Toast.makeText(getApplicationContext(), "修改头像成功！",
							Toast.LENGTH_SHORT).show();
					SessionManager.getInstance().refreshUserInfo();

				}
			} catch (Exception e) {
			}
			break;
		case 9:
			try {
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.optString("code");
				if (code.equals("0")) {
					Toast.makeText(getApplicationContext(), "修改昵称成功！",
							Toast.LENGTH_SHORT).show();
					SessionManager.getInstance().refreshUserInfo();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

				}
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Neither failures nor completion are handled here, so a failed edit shows nothing to the
	 * user.
	 */
	@Override
	protected final void onRequestFailure(int requestCode, String response) {

	}

	@Override
	protected final void onRequestFinished() {

	}

	@Override
	public void onClick(View v) {
		// Back finishes the screen; tapping the avatar or change_photo opens the photo popup
		// anchored to avatarView.
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;

		case R.id.change_photo:
		case R.id.imageresouce:
			new PhotoPopupWindow(getApplicationContext(), avatarView);
			break;

		case R.id.edit_text:
			// Switches between the name label and the edit field, with the button row shown only
			// while the edit field is.
			if (editing) {
				buttonLayout.setVisibility(View.VISIBLE);
				nameEdit.setVisibility(View.VISIBLE);
				userNameView.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.VISIBLE);
				editing = false;
			} else {
				nameEdit.setVisibility(View.GONE);
				userNameView.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.GONE);
				editing = true;
			}
			break;

		case R.id.button_name:
			// Empty or whitespace-only input only sets an error on the field; otherwise the
			// keyboard is hidden and the name is sent with an empty avatar under request code 9.
			newName = nameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(newName)) {
				nameEdit.setError("名字不能为空");
			} else {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cmd", "user.editUser");
				String uid = UserSession
						.getUid(getApplicationContext());
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put("uid", uid);
				hashmap.put("nickName", newName);
				hashmap.put("avatar", "");
				hashmap.put("ver", MainApplication.getVersionName());
				String s = ApiUtils.encodeData(hashmap);
				params.put("data", s);
				sendRequest(9,
						"http://www.shop.example/api/index.php", params);
			}
			break;
		}
	}

	// 头像的对话框
	public final class PhotoPopupWindow extends PopupWindow {

		/**
		 * Popup that covers the screen and shows itself from its constructor at the bottom of
		 * parent, offering camera, gallery and cancel. The empty BitmapDrawable background, whose
		 * no-argument constructor is deprecated, lets outside taps dismiss the window together
		 * with setOutsideTouchable.
		 */
		@SuppressWarnings("deprecation")
		public PhotoPopupWindow(Context context, View parent) {
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new PopupCameraListener(this));
			bt2.setOnClickListener(new PopupPhotoListener(this));
			bt3.setOnClickListener(new PopupCancelListener(this));
		}

		private class PopupCancelListener implements OnClickListener {
			PhotoPopupWindow outer;

			PopupCancelListener(PhotoPopupWindow window) {
				outer = window;
			}

			@Override
			public void onClick(View v) {
				if (outer.isShowing()) {
					outer.dismiss();
				}
			}
		}

		/**
		 * startActivityForResult here resolves to the enclosing activity, so the picked image
		 * arrives in onActivityResult under code 1.
		 */
		private class PopupPhotoListener implements OnClickListener {
			PhotoPopupWindow outer;

			PopupPhotoListener(PhotoPopupWindow window) {
				outer = window;
			}

			@Override
			public void onClick(View v) {
				if (outer.isShowing()) {
					outer.dismiss();
				}
				Intent photo = new Intent(Intent.ACTION_PICK);
				photo.setType("image/*");
				startActivityForResult(photo, 1);
			}
		}

		/**
		 * Dismisses the popup, then starts a capture whose result arrives under code 2.
		 */
		private class PopupCameraListener implements OnClickListener {
			PhotoPopupWindow outer;

			PopupCameraListener(PhotoPopupWindow window) {
				outer = window;
			}

			@Override
			public void onClick(View v) {
				if (outer.isShowing()) {
					outer.dismiss();
				}

				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String sdcardState = Environment.getExternalStorageState();
				// EXTRA_OUTPUT is set only when external storage is mounted; otherwise the camera
				// starts without an output file.
				if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					// 拍照结果写到裁剪时读取的文件
					camera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory()
									+ "/my_photo.jpg")));
				}
				startActivityForResult(camera, 2);
			}
		}
	}

}
