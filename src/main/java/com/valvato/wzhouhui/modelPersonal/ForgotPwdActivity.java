/*
 * Resets a forgotten password (type 0) or changes one (type 1) through phone verification. The
 * user requests an SMS code, then submits phone and code as a login request, and a successful
 * login hands the returned user id to ForgotPwdAlterActivity. Network calls go through
 * sendRequestWithData and come back to onRequestSuccess or onRequestFailure, keyed by the two
 * request codes. After a send, a 120-second SendCodeTimer locks the send button and writes the
 * remaining time to the "test" preferences. Meanwhile a background thread polls the SMS inbox and
 * fills the code field when a numeric code arrives, stopping at the same timeout measured from
 * sendTime.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.bean.LoginBackBean;
import com.valvato.wzhouhui.bean.MMsRecordBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.SmsReader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{
	private View backView;
	private TextView titleView;
	private EditText phoneEdit,codeEdit;
	private Button sendButton,submitButton;
	/**
	 * These request codes route responses in onRequestSuccess; they only need to differ from each
	 * other.
	 */
	private final int sendRequestCode=1,loginRequestCode=2;

	/**
	 * 120000 ms is both the resend lockout and the SMS polling window.
	 */
	private int timeoutMillis=1000*120;//重新获取验证码倒数时间
	private SendCodeTimer countDownTimer;
	/**
	 * Loop flag for the polling thread. It is cleared on timeout, when a code is found, or by
	 * stopSmsPolling in onDestroy.
	 */
	private boolean smsPolling;
	/**
	 * Wall-clock time at which the send succeeded. Messages older than this are ignored, and
	 * polling ends 120 s after it.
	 */
	private long sendTime;
	private View loadingLayout;
	private static String smsData;

	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		// Cancels any timer and writes the full timeout under the shared preference key before
		// initViews reads that key.
		saveTimerState();
		initViews();
	}

	private void initViews() {
		Intent i=getIntent();
		if(i!=null){
			type=i.getIntExtra("type",0);
		}
		backView=findViewById(R.id.back_view);
		titleView= (TextView) findViewById(R.id.tv_title);
		loadingLayout=findViewById(R.id.loading_layout_login);
		phoneEdit= (EditText) findViewById(R.id.editTextUName);
		codeEdit=(EditText) findViewById(R.id.editTextPwd);
		sendButton=(Button) findViewById(R.id.buttonLogin_new);
		submitButton=(Button) findViewById(R.id.buttonLogin_count);
		if(type==0){
			titleView.setText(R.string.forgot_pwd);
		}else if(type==1){
			titleView.setText(R.string.alter_pwd);
		}
		backView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Restores a running lockout. A stored value below the full timeout, say 45000, shows
		// "45秒" and restarts the timer for the remaining 45 s. Otherwise a fresh, unstarted 120 s
		// timer is prepared.
		long time=getSharedPreferences("test",0).getLong("millisUntilFinished_forgotpwdactivity", timeoutMillis);
		if (time<timeoutMillis) {
			sendButton.setClickable(false);
			sendButton.setText(time / 1000 + "秒");
			countDownTimer = new SendCodeTimer(time, 1000);
			countDownTimer.start();
		} else {
			countDownTimer= new SendCodeTimer(timeoutMillis,1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_view:
				finish();
				break;
			case R.id.buttonLogin_new:
				sendVerificationCode();
				break;
			case R.id.buttonLogin_count:
				submitLogin();
				break;
		}
	}
	/**
	 * 发送短信验证码
	 */
	private void sendVerificationCode() {
		String phone=phoneEdit.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			phoneEdit.setError(getString(R.string.input_tel));
			phoneEdit.requestFocus();
			return;
		}else if(!AppUtils.isPhoneNumber(phone)){
			phoneEdit.setError(getString(R.string.input_realtel));
			phoneEdit.requestFocus();
			return;
		}
		LoadingDialog.show(this,R.string.loading,true);
		HashMap<String, Object> params = new HashMap<>();
		params.put("uid","0");
		// Purpose sent to the server: "2" for the forgot flow and "4" for the change flow. Any
		// other type sends no "type" field.
		if(type==0){
			params.put("type","2");
		}else if(type==1){
			params.put("type","4");
		}
		params.put("phone",phone);
		sendRequestWithData(sendRequestCode, "message.send", params);
		// The button is disabled at once to block repeat sends while the request is in flight.
		// onRequestFailure re-enables it, and onSendCodeResponse hands it over to the countdown.
		sendButton.setText("正在获取");
		sendButton.setEnabled(false);
		sendButton.setAlpha(0.5f);
	}
	private void submitLogin() {
		String phone=phoneEdit.getText().toString().trim();
		String pwd=codeEdit.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			phoneEdit.setError(getString(R.string.input_tel));
			phoneEdit.requestFocus();
			return;
		}else if(!AppUtils.isPhoneNumber(phone)){
			phoneEdit.setError(getString(R.string.input_realtel));
			phoneEdit.requestFocus();
			return;
		}else if(TextUtils.isEmpty(pwd)){
			codeEdit.setError(getString(R.string.input_yzm));
			codeEdit.requestFocus();
			return;
		}
		LoadingDialog.show(activityContext,R.string.loading,false);
		HashMap<String, Object> params = new HashMap<>();
		params.put("phone",phone);
		// Verification is done as an SMS login: login_type "1", with the typed code in both
		// phoneCode and password. Only a response that yields a user id lets the flow continue.
		params.put("login_type","1");
		params.put("phoneCode",pwd);
		params.put("password",pwd);
		params.put("loginFrom","4");
		params.put("app_device",AppUtils.getDeviceId(activityContext));
		params.put("uid","0");
		sendRequestWithData(loginRequestCode, ApiCommands.LOGIN, params);
	}

	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		super.onRequestSuccess(requestCode, result);
		// Dismisses the dialog shown by either sender before dispatching on the request code.
		LoadingDialog.dismiss();
		switch (requestCode){
			case sendRequestCode:
				onSendCodeResponse(result);
				break;
			case loginRequestCode:
				onVerifyResponse(result);
				break;
		}
	}
	@Override
	protected void onRequestFailure(int requestCode, String result) {
		super.onRequestFailure(requestCode, result);
		LoadingDialog.dismiss();
		// Only a failed send needs the button restored; a failed login leaves the form as it is.
		if(requestCode==sendRequestCode){
			sendButton.setText("重新获取");
			sendButton.setEnabled(true);
			sendButton.setAlpha(1.0f);
		}
		Toast.makeText(this,R.string.nodatafound,Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop at its next check, then cancels the timer and rewrites the stored
		// value.
		stopSmsPolling();
		saveTimerState();
	}
	private void saveTimerState() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		SharedPreferences mPerferences = getSharedPreferences("test", 0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("millisUntilFinished_forgotpwdactivity",timeoutMillis);
		editor.commit();
	}
	/**
	 * Countdown that drives the send button. Each tick disables the button, shows whole seconds
	 * left and persists the remaining milliseconds for initViews. Finishing re-enables the button
	 * and stores the full timeout again.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendButton.setText("重新获取");
			sendButton.setClickable(true);
			sendButton.setEnabled(true);
			sendButton.setAlpha(1.0f);
			SharedPreferences mPerferences = getSharedPreferences("test", 0);
			SharedPreferences.Editor editor = mPerferences.edit();
			editor.putLong("millisUntilFinished_forgotpwdactivity",timeoutMillis);
			editor.commit();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendButton.setClickable(false);
			sendButton.setEnabled(false);
			sendButton.setAlpha(0.5f);
			// Integer division truncates, so 119500 ms shows "119秒".
			sendButton.setText(millisUntilFinished / 1000 + "秒");
			SharedPreferences mPerferences = getSharedPreferences("test", 0);
			SharedPreferences.Editor editor = mPerferences.edit();
			editor.putLong("millisUntilFinished_forgotpwdactivity",millisUntilFinished);
			editor.commit();
		}

	}
	private void onSendCodeResponse(String result) {
		String msg = getString(R.string.suc_send);
		// Cleared first so that a failed parse leaves it empty rather than holding the previous
		// response's data. msg keeps its default text only if parsing throws.
		ForgotPwdActivity.smsData = "";
		try {
			msg = new JSONObject(result).optString("msg");
			ForgotPwdActivity.smsData = new JSONObject(result).optString("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
		sendTime = System.currentTimeMillis();
		// A new timer replaces the one from initViews, so each successful send restarts the full
		// 120 s lockout.
		countDownTimer= new SendCodeTimer(timeoutMillis,1000);
		countDownTimer.start();
		startSmsPolling();
	}
	private void onVerifyResponse(String result){
		String uid=null;;
		try {
			JSONObject json=new JSONObject(result);
			int code=json.optInt("code");
			// Success needs code 0, a "data" field that is itself a JSON string, and "success"
			// equal to "1" inside it. A missing "success" makes parseInt throw, which is caught
			// and leaves uid null, so every deviation ends in the nodatafound toast.
			if(code==0){
				String b=json.optString("data");
				JSONObject jb=new JSONObject(b);
				int success=Integer.parseInt(jb.optString("success"));
				if(success==1){
					String user=jb.optString("user");
					Gson gson=new Gson();
					LoginBackBean		mLoginBackBean=gson.fromJson(user, LoginBackBean.class);
					uid=	 mLoginBackBean.getUserId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(uid)){
			Toast.makeText(this, R.string.nodatafound,Toast.LENGTH_LONG).show();
		}else{
			Intent i=new Intent(this,ForgotPwdAlterActivity.class);
			i.putExtra("uid",uid);
			i.putExtra("type",type);
			startActivity(i);
		}
	}
	// 轮询短信，从发送后收到的短信中取出6、5或4位数字验证码
	private Runnable smsPollTask = new Runnable() {
		@Override
		public void run() {
			// The task runs on its own thread, so the UI update below goes through runOnUiThread.
			while (smsPolling) {
				if(System.currentTimeMillis()-sendTime>timeoutMillis){//轮询超时
					smsPolling = false;
					break;
				}
				try {
					// Pauses one second per pass, taken before each inbox read, which also gives
					// the first message time to arrive.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArrayList<ArrayList<MMsRecordBean>> list = null;
				try {
					list = SmsReader.readSms(activityContext);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				String smsCode = null;
				if (list != null) {
					search:
					for (ArrayList<MMsRecordBean> sms : list) {
						for (MMsRecordBean msg : sms) {
							// Only messages dated at or after sendTime count, so codes from
							// earlier sends are skipped.
							if (msg.getDateLong() >= sendTime) {
								String smsBody = msg.getContent();
								if (!TextUtils.isEmpty(smsBody)) {
									int count = smsBody.length();
									// At each start position it tries a 6-, then a 5-, then a
									// 4-character window, and takes the first that Integer.valueOf
									// accepts. For "code 12345 ok", the windows at index 4 start
									// with a space and fail. At index 5, "12345 " fails on the
									// trailing space and "12345" parses. A longer digit run is cut
									// to its first six.
									for (int i = 0; i < count; i++) {
										if (i + 6 <= count) {
											try {
												String ss = smsBody.substring(i, i + 6);
												Integer.valueOf(ss);
												smsCode = ss;
												break search;
											} catch (Exception e) {
											}
										}
										if (i + 5 <= count) {
											try {
												String ss = smsBody.substring(i, i + 5);
												Integer.valueOf(ss);
												smsCode = ss;
												break search;
											} catch (Exception e) {
											}
										}
										if (i + 4 <= count) {
											try {
												String ss = smsBody.substring(i, i + 4);
												Integer.valueOf(ss);
												smsCode = ss;
												break search;
											} catch (Exception e) {
											}
										}
									}
								}
							}
						}
					}
				}
				// A found code ends the loop after this pass and is written to the code field on
				// the UI thread. codeEdit is checked because the write runs later.
				if (smsCode != null) {
					smsPolling = false;
					final String smsCode4j = smsCode;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (codeEdit != null) {
								codeEdit.setText(smsCode4j);
							}
						}
					});
				}
			}
		}
	};

	private void startSmsPolling() {
		// No thread is started once the screen is finishing.
		if (isFinishing() || codeEdit == null) {
			return;
		}
		smsPolling = true;
		try {
			new Thread(smsPollTask).start();
		}catch(Throwable throwable)	{
			throwable.printStackTrace();
		}
	}

	private void stopSmsPolling() {
		smsPolling = false;
	}
}
