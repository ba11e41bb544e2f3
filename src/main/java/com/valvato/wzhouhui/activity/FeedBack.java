/*
 * Feedback form that posts the entered text and an optional phone number to the API, and closes
 * itself once the server answers with code 0. A click on the submit button validates the text,
 * shows the inline loading view and sends request code 1; onRequestSuccess, onRequestFailure and
 * onRequestFinish each hide that view again. The layoutedit area acts as a larger tap target that
 * focuses the text box and opens the keyboard, and onPause hides the keyboard before the activity
 * goes to the background.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBack extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private EditText phoneEdit;
	private TextView titleView;
	private Button submitButton;
	private View loadingView;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.feed_back);

		findViewById(R.id.left_layout).setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.editText1);
		contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		contentEdit.setSingleLine(false);// 可以换行
		contentEdit.setHorizontallyScrolling(false);// 文本过多后换行

		phoneEdit = (EditText) findViewById(R.id.editTextPwd_suggest);
		titleView = (TextView) findViewById(R.id.center_title);
		titleView.setText("意见反馈");
		submitButton = (Button) findViewById(R.id.button1);
		submitButton.setOnClickListener(this);
		loadingView = findViewById(R.id.loading_layout_login);
		findViewById(R.id.layoutedit).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		AppUtils.hideSoftInput(this, contentEdit);
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		loadingView.setVisibility(View.GONE);
		try {
			JSONObject json = new JSONObject(result);
			// A missing code makes parseInt throw; the exception is only printed, so the user sees
			// no message in that case.
			int code = Integer.parseInt(json.optString("code"));
			if (code == 0) {
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String msg = json.optString("msg");
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String result) {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onRequestFinish(int requestCode) {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.button1:
			final String content = contentEdit.getText().toString();
			// Whitespace-only input counts as empty; the break skips the request and leaves the
			// error on the field.
			if (TextUtils.isEmpty(content.trim())) {
				contentEdit.setError("反馈内容不能为空");
				break;
			}
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("cmd", ApiCommands.FEEDBACK);
			HashMap<String, String> data = new HashMap<String, String>();
			// The phone number is optional and is sent trimmed, as an empty string when blank.
			data.put("phoneNumber", phoneEdit.getText().toString().trim() + "");
			data.put("uid", AppUtils.getUid(this));
			data.put("type", "1");
			data.put("content", content.trim());
			// The inner fields are serialized to a JSON string and sent as the single "data" value
			// next to "cmd".
			postData.put("data", JsonUtils.toJson(data));
			loadingView.setVisibility(View.VISIBLE);
			sendRequest(1, ApiUrls.API_URL, postData);
			break;
		case R.id.layoutedit:
			contentEdit.requestFocus();
			contentEdit.performClick();
			AppUtils.showSoftInput(this, contentEdit);
			break;
		default:
			break;
		}

	}
}
