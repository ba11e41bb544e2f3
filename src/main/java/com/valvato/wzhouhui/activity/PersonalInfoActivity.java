/*
 * Shows the logged-in user's nickname, phone and avatar from saved preferences, and lets the user
 * replace the avatar or rename themselves. An avatar change starts from a bottom popup: the
 * gallery (request 1) or the camera (request 2) feeds a crop (request 3). The cropped bitmap is
 * saved, shown through the handler and uploaded as request 8. A rename toggles an inline editor,
 * validates the text and uploads it as request 9. A success reply for either request shows a
 * toast, refreshes the login data and sends broadcasts; for a rename, handler message 2 also
 * updates the screen.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.LoginManager;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.widget.ContainsEmojiEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改头像
 */
@SuppressLint("NewApi") public class PersonalInfoActivity extends BaseActivity implements OnClickListener{
    private ImageView avatarView;//头像
    private TextView titleText;
    private View buttonLayout;
    /**
     * popWindow is the full-screen overlay and popLayout the sliding panel inside it; every path
     * that shows or hides one does the same to the other.
     */
    private View popLayout,leftLayout;
    private View popWindow;
    private TextView userNameView,phoneView;
    private Button nameButton;
	private Animation slideInAnimation;
	private ContainsEmojiEditText nameEdit;
    private Toast lengthToast;
    /**
     * Set only when the name is submitted, and read later by handler message 2, so it holds the
     * last submitted name rather than the editor's current text.
     */
    private String newName;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.changeuserinfo);
	    initViews();

    }
	// 初始化
	private void initViews(){
		// Played on popLayout each time the picker is opened from onClick.
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		popLayout = findViewById(R.id.layout_pop);
		popWindow = findViewById(R.id.popwindow);
		// Both start hidden; they become visible only from a click on the avatar image or on
		// change_photo.
		popLayout.setVisibility(View.GONE);
		popWindow.setVisibility(View.GONE);
        popWindow.setOnClickListener(this);
        initPopupButtons();
        leftLayout = findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.center_title);
        titleText.setText("个人信息");
		userNameView = (TextView) findViewById(R.id.userName);
        phoneView = (TextView) findViewById(R.id.telephone);
		avatarView = (ImageView) findViewById(R.id.imageresouce);
		avatarView.setOnClickListener(this);
		findViewById(R.id.change_photo).setOnClickListener(this);
		nameEdit = (ContainsEmojiEditText) findViewById(R.id.editName);
        // The filter subtracts one from its argument, so 16 here allows at most 15 characters,
        // matching the toast text.
        nameEdit.setFilters(new InputFilter[] { new LengthLimitFilter(16) });
        // The watcher only logs the text; length limits come from the filter above.
        nameEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug("afterTextChanged s:"+s.toString());
               
            }
        });
		findViewById(R.id.edit_text).setOnClickListener(this);
		nameButton = (Button) findViewById(R.id.button_name);
		nameButton.setOnClickListener(this);
		buttonLayout = findViewById(R.id.button_layout);
		if (LoginManager.getInstance().isLogin()) {
			// Mode 0 is Context.MODE_PRIVATE; missing keys fall back to empty strings.
			SharedPreferences sp = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
            String nickName =sp.getString("nickname", "");
            String photo = sp.getString("photo", "");
            String phone = sp.getString("phone", "");
			// fromHtml decodes any HTML entities in the stored nickname, and the string
			// concatenation turns the Spanned into a plain String.
			userNameView.setText(""+Html.fromHtml(nickName));
            // Both an empty value and the literal text "null" are shown as unbound.
            if(TextUtils.isEmpty(phone)||"null".equals(phone)){
                phone ="未绑定";
            }
            phoneView.setText(""+phone);
			if (!TextUtils.isEmpty(photo)) {
				// The listener puts the default icon back when loading starts, fails or is
				// cancelled; onLoadingComplete does nothing, leaving the loaded image to the
				// loader.
				ImageLoader.getInstance().displayImage(""+photo, avatarView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						avatarView.setImageResource(R.drawable.account_defaulticon);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						avatarView.setImageResource(R.drawable.account_defaulticon);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						avatarView.setImageResource(R.drawable.account_defaulticon);
					}
				});
			} else {
				avatarView.setImageResource(R.drawable.account_defaulticon);
			}
		} else {
			userNameView.setText("");
			avatarView.setImageResource(R.drawable.account_defaulticon);
			phoneView.setText("");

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; other results return without reaching super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						Uri originalUri = data.getData();
						// A gallery pick is passed on to cropping, whose result comes back as
						// request 3.
						AppUtils.cropImage(this, originalUri, 3);
					}
				break;
				case 2:
					// The camera path is resolved by AppUtils from the returned intent, then
					// cropped the same way as a gallery pick.
					final String imagePath = AppUtils.getImagePath(this, data);
					Uri tempUri = Uri.fromFile(new File(imagePath));
					AppUtils.cropImage(this, tempUri, 3);
				break;
				case 3:
					if (data != null) {
						// The crop returns the image as the "data" Parcelable extra; with no
						// extras or no bitmap the method returns early.
						Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
						if (bitmap != null) {
							try {
								// A failed save is only logged; the avatar is still shown and
								// uploaded.
								saveBitmap(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
							Drawable drawable = new BitmapDrawable(bitmap);
							// Message 1 makes the handler replace the avatar drawable.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = drawable;
							handler.sendMessage(msg);

							// The payload carries the uid, an empty nickName and the avatar string
							// from AppUtils.bitmapToString; the reply comes back to
							// onRequestSuccess under id 8.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("cmd", ApiCommands.UPDATE_USER_INFO);
							String uid = AppUtils.getUid(getApplicationContext());
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("uid", uid);
							dataMap.put("nickName", "");
							String avatarStr = AppUtils.bitmapToString(bitmap);
							dataMap.put("avatar", avatarStr);
							String dataStr = JsonUtils.toJson(dataMap); 
							params.put("data", dataStr);
							sendRequest(8, ApiUrls.USER_API, params);
						} else {
							return;
						}

					}
				break;
				default:
				break;
			}
			// Runs after the first switch. Codes 60000 and 60001 are the ones the popup buttons
			// pass to requestPermission; once permission is held, they open the gallery or camera.
			// The popup is not hidden on this path.
			if (AppUtils.hasPermission(this)) {
				switch (requestCode) {
					case 60000:
						openGallery();
					break;
					case 60001:
						openCamera();
					break;

					default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * 初始化选择拍照或者打开相册的弹出框
	 */
	private void initPopupButtons() {
        // The three buttons are looked up inside popLayout, so the popup layout must contain them.
        Button cameraButton = (Button) popLayout.findViewById(R.id.item_popupwindows_camera);
        Button photoButton = (Button) popLayout.findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) popLayout.findViewById(R.id.item_popupwindows_cancel);
        cameraButton.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
				// Without permission the request goes out with code 60001 and the popup stays
				// open; with permission the camera opens and the popup closes.
				if (!AppUtils.hasPermission(PersonalInfoActivity.this)) {
					AppUtils.requestPermission(PersonalInfoActivity.this, true, 60001);
				} else {
					openCamera();
                    popWindow.setVisibility(View.GONE);
                    popLayout.setVisibility(View.GONE);
				}

            }
        });
        photoButton.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
				if (!AppUtils.hasPermission(PersonalInfoActivity.this)) {
					AppUtils.requestPermission(PersonalInfoActivity.this, true, 60000);
				} else {
					openGallery();
                    popWindow.setVisibility(View.GONE);
                    popLayout.setVisibility(View.GONE);
				}

            }
        });
        // Cancel only hides the popup.
        cancelButton.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                popWindow.setVisibility(View.GONE);
                popLayout.setVisibility(View.GONE);

            }
        });
    }

	private void openCamera() {
		// The photo comes back to onActivityResult as request 2.
		AppUtils.takePhoto(PersonalInfoActivity.this, 2);

	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
     
        super.onConfigurationChanged(newConfig);
    }
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The picked image comes back as request 1.
		startActivityForResult(intent, 1);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. Message
	 * 1 swaps in a new avatar; message 2 applies a confirmed rename.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Drawable drawable = (Drawable) msg.obj;
					avatarView.setImageDrawable(drawable);
					break;
				case 2:
				    // Uses the newName field stored at submit time.
				    userNameView.setText(Html.fromHtml(newName));
				    buttonLayout.setVisibility(View.GONE);
				    nameEdit.setVisibility(View.GONE);
	                userNameView.setVisibility(View.VISIBLE);
	                buttonLayout.setVisibility(View.GONE);
	                isDisplayMode= true;
	                // The same three broadcasts as after an avatar upload, except that the first
	                // one also carries the new name in the "name" extra.
	                Intent nickNameIntent = new Intent();  
	                nickNameIntent.setAction("person.broadcast");
	                nickNameIntent.putExtra("name", newName);
	                PersonalInfoActivity.this.sendBroadcast(nickNameIntent);
	                Intent refreshZoneGoodsNameIntent = new Intent();  
	                refreshZoneGoodsNameIntent.setAction("updata.zonerecommed");
	                PersonalInfoActivity.this.sendBroadcast(refreshZoneGoodsNameIntent);
	                Intent refreshMyZoneGoodsNameIntent = new Intent();  
	                refreshMyZoneGoodsNameIntent.setAction("zone.filter");
	                PersonalInfoActivity.this.sendBroadcast(refreshMyZoneGoodsNameIntent);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * True while the name is shown as text and false while the editor is open; onClick toggles it,
	 * and handler message 2 sets it back to true.
	 */
	boolean isDisplayMode = true;

	/**
	 * 将bitmap保存到sd卡
	 * 
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap) throws IOException {
		// A fixed folder on external storage; the file inside it is deleted and recreated on every
		// save, so only the latest avatar is kept.
		String path_string = Environment.getExternalStorageDirectory() + "/my_icon";
		File file = new File(path_string);
		if (!file.exists()) {
			file.mkdirs();
		}
		File f = new File(file, "my_icon.jpg");
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestSuccess(int reqId, String json) {
		// The ids match those passed to sendRequest; only a reply whose "code" is "0" counts as
		// success, and parse errors are swallowed without a message.
		switch (reqId) {
			// 提交修改头像
			case 8:
				try {
					JSONObject jsonObject = new JSONObject(json);
					String returnCode = jsonObject.optString("code");
					// On avatar success the three broadcasts carry no extras; receivers are
					// expected to reload the data themselves.
					if (returnCode.equals("0")) {
						Toast.makeText(getApplicationContext(), "修改头像成功！", Toast.LENGTH_SHORT).show();
						//更新登录信息
						LoginManager.getInstance().refreshUserInfo();
						//通知UI界面更新头像
						Intent headIntent = new Intent();  
						headIntent.setAction("person.broadcast");
		                this.sendBroadcast(headIntent);
		                Intent refreshZoneHeadIntent = new Intent();  
		                refreshZoneHeadIntent.setAction("updata.zonerecommed");
		                this.sendBroadcast(refreshZoneHeadIntent);
		                Intent refreshMyZoneHeadIntent = new Intent();  
		                refreshMyZoneHeadIntent.setAction("zone.filter");
		                this.sendBroadcast(refreshMyZoneHeadIntent);
					}
				} catch (Exception e) {
				}
			break;
			// 提交修改昵称
			case 9:
			    try {
                    JSONObject jsonObject = new JSONObject(json);
                    String returnCode = jsonObject.optString("code");
                    if (returnCode.equals("0")) {
                        Toast.makeText(getApplicationContext(), "修改昵称成功！", Toast.LENGTH_SHORT).show();
                        //更新登录信息
                        LoginManager.getInstance().refreshUserInfo();
                        // The screen update goes through handler message 2, which also sends the
                        // rename broadcasts.
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
			break;
		}
	}

	@Override
	protected void onRequestFinish(int reqId) {

	}

	@Override
	protected void onRequestFailure(int reqId, String json) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The avatar image and the change_photo control both open the picker popup.
			case R.id.imageresouce:
			case R.id.change_photo:
			    popWindow.setVisibility(View.VISIBLE);
                popLayout.setVisibility(View.VISIBLE);
                popLayout.startAnimation(slideInAnimation);
			break;
			case R.id.edit_text:
				// When display mode is on, the editor and its buttons are shown and the text view
				// is hidden; when it is off, the reverse happens.
				if (isDisplayMode) {
					buttonLayout.setVisibility(View.VISIBLE);
					nameEdit.setVisibility(View.VISIBLE);
					userNameView.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.VISIBLE);
					isDisplayMode =false;
				} else {
					nameEdit.setVisibility(View.GONE);
					userNameView.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.GONE);
					isDisplayMode =true;
				}
			 break;
			case R.id.button_name:
			    // Leading and trailing spaces are trimmed before validation and upload.
			    newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    nameEdit.setError("名字不能为空");
                    return;
                }
                // Length is counted in UTF-16 chars, so "a" (1) is rejected and "ab" (2) is
                // accepted.
                StringBuilder sb = new StringBuilder(newName);
                if(sb.length()<=1){
                    Toast.makeText(getApplicationContext(), "昵称最少2个字符！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keyboard is hidden before the request is sent.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);


                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0); //强制隐藏键盘
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("cmd", ApiCommands.UPDATE_USER_INFO);
                String uid = AppUtils.getUid(getApplicationContext());
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("uid", uid);
                dataMap.put("nickName", newName);
                // The avatar is sent empty here, just as the avatar upload sends an empty
                // nickName.
                dataMap.put("avatar", "");
                String dataStr = JsonUtils.toJson(dataMap); 
                params.put("data", dataStr);
                sendRequest(9, ApiUrls.USER_API, params);
			break;
		
			case R.id.left_layout:
				// The left header area closes the screen.
				finish();
			break;
            default:
            break;
			
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back first closes an open popup and consumes the key; otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null
                && popWindow.isShown()) {
            popWindow.setVisibility(View.GONE);
            popLayout.setVisibility(View.GONE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Limits the nickname length and shows a toast whenever input has to be cut short.
     */
    class LengthLimitFilter implements InputFilter {
        
        private int maxLength;
        
        public LengthLimitFilter(int max) {
            // Stores one less than the argument; new LengthLimitFilter(16) allows 15 characters.
            maxLength = max - 1;
            // One toast is created per filter and stored in the activity field, so repeated
            // overflows reuse it rather than stacking new ones.
            lengthToast = Toast.makeText(PersonalInfoActivity.this, "昵称长度不能超过15个字符", Toast.LENGTH_SHORT);
            lengthToast.setGravity(Gravity.CENTER, 0,235);
        }
        
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            
            // leave is the room left once the replaced range dstart..dend is removed. For example,
            // with 14 characters and no selection, pasting "abc" gives 15 - 14 = 1.
            int leave = maxLength - (dest.length() - (dend - dstart));
            // Any input that does not fully fit triggers the toast, including input that is only
            // truncated.
            if (leave < end - start) {
                lengthToast.show();
            }
            // dest.length() 已经输入的长度
            // end-start 即将输入的长度
            if (leave <= 0) {
                // Returning "" rejects the whole insertion; returning null keeps the source
                // unchanged.
                return "";
            } else if (leave >= end - start) {
                // 剩余长度足够，全部接受
                return null;
            } else {
                // 直接截取需要输入的字符串
                return source.subSequence(start, leave + start);
            }
            
        }
        
    }
    
}
