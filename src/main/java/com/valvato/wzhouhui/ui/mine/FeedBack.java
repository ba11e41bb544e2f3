/*
 * Sends user feedback: submit checks that the content box is not blank, packs content, optional
 * phone, user id, a fixed type "1" and the app version into a JSON data field under the feedback
 * command, shows a loading overlay and posts it. Each of the three request callbacks hides the
 * overlay again; code 0 shows a success toast and closes the screen, while other codes toast the
 * server's msg text.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.config.ApiCommands;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBack extends BaseNetActivity implements View.OnClickListener {
	private TextView titleText;
    private EditText contentEdit;
    private EditText phoneEdit;
    private Button submitButton;
    private View loadingLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		// ui编辑框
        findViewById(R.id.left_layout).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.editText1);
        // Multi-line input with wrapping, so long feedback grows downward instead of scrolling
        // sideways.
        contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);
        phoneEdit = (EditText) findViewById(R.id.editTextPwd_suggest);
        titleText = (TextView) findViewById(R.id.left_title);
        
        titleText.setText("意见反馈");
        submitButton = (Button) findViewById(R.id.button1);
        submitButton.setOnClickListener(this);
       
        loadingLayout = findViewById(R.id.loading_layout_login);
        findViewById(R.id.layoutedit).setOnClickListener(this);

	}
	@Override
	protected void onResume(){  
		super.onResume();  
		MobclickAgent.onResume(this.getApplicationContext());
	} 
	@Override
	protected void onPause(){  
		// Hides the keyboard before pausing; any exception, such as no focused view, is ignored so
		// pausing always continues.
		try {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(FeedBack.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable e) {
		}
		super.onPause();  
		MobclickAgent.onPause(this.getApplicationContext());
	} 
	@Override
	protected final void onRequestSuccess(int action, String response) {
		loadingLayout.setVisibility(View.GONE);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A missing or non-numeric code throws and is only printed, with no toast; the overlay
			// is already hidden by then.
			int code = Integer.parseInt(jsonObject.optString("code"));
			if(code == 0) {
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String message = jsonObject.optString("msg");
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected final void onRequestFailure(int action, String response) {
		loadingLayout.setVisibility(View.GONE);
	}
	@Override
	protected final void onRequestFinished() {
		loadingLayout.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_layout:
			finish();
			break;
			
		case R.id.button1:
			String addContentString = contentEdit.getText().toString();
			// Whitespace-only content counts as empty: the field shows an error and nothing is
			// sent.
			if(TextUtils.isEmpty(addContentString.trim())) {
				contentEdit.setError("反馈内容不能为空");
				break;
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cmd", ApiCommands.FEEDBACK_CMD);
			HashMap<String, Object> valuesMap = new HashMap<String, Object>();
			String phoneString = phoneEdit.getText().toString().trim();
			// The phone number is optional and is sent as an empty string when left blank.
			valuesMap.put("phoneNumber", phoneString + "");
			valuesMap.put("uid",UserSession.getUid(this));
			valuesMap.put("type", "1");
			valuesMap.put("ver", MainApplication.getVersionName());
			valuesMap.put("content",addContentString.trim());
			params.put("data", ApiUtils.toJson(valuesMap));
			// Shown just before sending; every callback path hides it again.
			loadingLayout.setVisibility(View.VISIBLE);
			sendRequest(1, "https://www.store.example/api/index.php", params);
			break;
			
		case R.id.layoutedit:
			// Tapping the area around the edit box focuses it and asks for the soft keyboard, with
			// any failure ignored.
			contentEdit.requestFocus();
			contentEdit.performClick();
			EditText et = contentEdit;
			try {
				if(et != null && this != null ) {
					((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				}
			} catch (Throwable err) {}
			break;
		default:
			break;
		}
	}

}
