/*
 * Collects a phone number, SMS code and password, then registers a new account. The code button
 * validates the phone and sends a message.send request; a successful reply starts a two-minute
 * SendCodeTimer that locks the button and a background thread that scans incoming SMS for a code
 * to fill in. The timer stores its remaining time in the 'test' SharedPreferences file on each
 * tick, and the full length is stored on finish, creation and destruction. A successful register
 * reply opens LoginActivity with the phone number and closes this screen.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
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
import com.valvato.wzhouhui.bean.MMsRecordBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.SmsReader;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private View backView;
	private TextView serviceLink;
	
	private View loadingLayout;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private Button sendCodeButton;
	private Button registerButton;
	
	/**获取验证码*/
    private final int requestTypeSms = 1;
    /**注册*/
    private final int requestTypeRegister= 2;
    /** 上次发送时间 */
    private long lastSendTime;
    
    // 倒计时 时间
    private int countdownMillis = 2 * 60 * 1000;
    /** 倒计时 */
    private SendCodeTimer countDownTimer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Cancels any timer (none exists yet on a fresh instance) and stores the full countdown
		// length before initViews reads the saved value.
		saveCountdown();
		initViews();
	}

	private void initViews() {
		backView = findViewById(R.id.back_view);
		serviceLink = (TextView) findViewById(R.id.tv_service);
		loadingLayout = findViewById(R.id.loading_layout_login);
		phoneInput = (EditText) findViewById(R.id.editTextUName);
		codeInput = (EditText) findViewById(R.id.editTextPwd);
		passwordInput = (EditText) findViewById(R.id.editPwd);
		confirmInput = (EditText) findViewById(R.id.editPwdAgain);
		sendCodeButton = (Button) findViewById(R.id.buttonLogin_new);
		registerButton = (Button) findViewById(R.id.buttonLogin_count);
		
		// 返回按钮
		backView.setOnClickListener(this);
		// 获取验证码
        sendCodeButton.setOnClickListener(this);
        // 注册
        registerButton.setOnClickListener(this);
        // 服务协议
        serviceLink.setOnClickListener(this);
        
        // Reads the remaining time saved by SendCodeTimer, defaulting to the full 120000 ms. A
        // value below the full length locks the button and resumes from there; for example 45300
        // ms shows '45秒'. Otherwise a full-length timer is prepared but not started.
        long millisUntilFinished = getSharedPreferences(
                "test", Context.MODE_PRIVATE).getLong(
                "millisUntilFinished_registeractivity", countdownMillis);

        if (millisUntilFinished < countdownMillis) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
            countDownTimer = new SendCodeTimer(millisUntilFinished, 1000);
            countDownTimer.start();
        } else {
            countDownTimer = new SendCodeTimer(countdownMillis, 1000);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.buttonLogin_new:
			onSendCodeClicked();
			break;
		case R.id.buttonLogin_count:
			onRegisterClicked();
			break;
			
		case R.id.tv_service:{
        	// 服务协议
        	Intent intent=new Intent(RegisterActivity.this,WebViewActivity.class);
        	intent.putExtra("url", ApiUrls.SERVICE_AGREEMENT);
        	intent.putExtra("title", "示例商城服务协议");
        	startActivity(intent);
        }
        	break;
		default:
			break;
		}
	}


    /**
     * Stops at the first failing check and shows the error on the field. The button stays disabled
     * and faded while the request runs; handleSendCodeResponse or onRequestFailure later restores
     * it or starts the countdown.
     */
    private void onSendCodeClicked() {
    	String userName = phoneInput.getText().toString().trim();
    	if(TextUtils.isEmpty(userName)) {
			phoneInput.setError(getString(R.string.input_tel));
			phoneInput.requestFocus();
			return;
		} else if(!AppUtils.isPhoneNumber(userName)){
			phoneInput.setError(getString(R.string.input_realtel));
			phoneInput.requestFocus();
			return;
		}
    	LoadingDialog.show(this, R.string.loading, true);
    	HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", "0");
        param.put("type", "1");
        param.put("phone", userName);
        sendRequestWithData(requestTypeSms, "message.send", param);
        
        sendCodeButton.setText("正在获取");
        sendCodeButton.setEnabled(false);
        sendCodeButton.setAlpha(0.5f);
	}

	/**
	 * Checks run in order and stop at the first failure: phone present and valid, code present,
	 * both passwords present, passwords equal, then length 6 to 16 after trimming. Example:
	 * 'abc12' matching its confirmation still fails on length 5.
	 */
	private void onRegisterClicked() {
    	String phoneNumber = phoneInput.getText().toString().trim();
    	String phoneCode = codeInput.getText().toString().trim();
    	String password = passwordInput.getText().toString().trim();
    	String confirmPassword = confirmInput.getText().toString().trim();
    	if(TextUtils.isEmpty(phoneNumber)) {
			phoneInput.setError(getString(R.string.input_tel));
			phoneInput.requestFocus();
			return;
		} else if(!AppUtils.isPhoneNumber(phoneNumber)){
			phoneInput.setError(getString(R.string.input_realtel));
			phoneInput.requestFocus();
			return;
		} else if(TextUtils.isEmpty(phoneCode)) {
			codeInput.setError(getString(R.string.input_yzm));
			codeInput.requestFocus();
			return;
		} else if(TextUtils.isEmpty(password)) {
			passwordInput.setError(getString(R.string.input_newpwd));
			passwordInput.requestFocus();
			return;
		} else if(TextUtils.isEmpty(confirmPassword)) {
			confirmInput.setError(getString(R.string.input_confirmpwd));
			confirmInput.requestFocus();
			return;
		} else if (!password.equals(confirmPassword)) {
        	confirmInput.setError(getString(R.string.repwd_wrong));
        	confirmInput.requestFocus();
			return;
		} else if(password.length()<6||password.length()>16){
			passwordInput.setError(getString(R.string.input_newpwd));
			passwordInput.requestFocus();
			return;
		}
        
    	// Unlike the SMS request, this dialog cannot be cancelled while registration is pending.
    	LoadingDialog.show(activityContext, R.string.loading, false);
    	HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", "0");
        param.put("phone", phoneNumber);
        param.put("phoneCode", phoneCode);
        param.put("register_from", "4");
        param.put("password", password);
        param.put("confirm_password", confirmPassword);
        param.put("app_device", AppUtils.getDeviceInfo(activityContext));
        // '1' when AddressStorage has a downline mark (set by QrActivity for logged-out scans),
        // otherwise an empty string.
        param.put("from_downline", AddressStorage.isFromDownline(this)?"1":"");
        sendRequestWithData(requestTypeRegister, ApiCommands.REGISTER, param);
        
	}

	@Override
	protected void onRequestSuccess(int requestType, String result) {
		super.onRequestSuccess(requestType, result);
		
		LoadingDialog.dismiss();
		switch (requestType) {
		
		case requestTypeSms:
			// 获取验证码
			handleSendCodeResponse(result);
			break;
		case requestTypeRegister:
			// 注册
			handleRegisterResponse(result);
			break;
			
		default:
			break; 
		}
	}

	@Override
	protected void onRequestFailure(int requestType, String errorCode) {
		super.onRequestFailure(requestType, errorCode);
		LoadingDialog.dismiss();
		// Only the SMS request re-enables the code button; a failed registration only shows the
		// toast.
		if (requestType == requestTypeSms) {
			sendCodeButton.setText("重新获取");
			sendCodeButton.setEnabled(true);
			sendCodeButton.setAlpha(1f);
		}
		Toast.makeText(this, R.string.nodatafound, Toast.LENGTH_LONG).show();
	}

	/**
	 * Ticks once per second, keeping the button disabled and showing the whole seconds left. Each
	 * tick saves the remaining milliseconds under 'millisUntilFinished_registeractivity', and
	 * onFinish re-enables the button and saves the full length again. commit writes synchronously
	 * on the UI thread.
	 */
	class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取");
            sendCodeButton.setClickable(true);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setAlpha(1f);
        	SharedPreferences sharedPreferences = getSharedPreferences(
        			"test", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putLong("millisUntilFinished_registeractivity", countdownMillis);
        	editor.commit();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            sendCodeButton.setAlpha(0.5f);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        	SharedPreferences sharedPreferences = getSharedPreferences(
        			"test", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putLong("millisUntilFinished_registeractivity", millisUntilFinished);
        	editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the SMS thread leave at its next loop check; saveCountdown then
        // cancels the timer and resets the stored time.
        stopPolling();

        saveCountdown();
    }

    private void saveCountdown() {
    	if (countDownTimer != null) {
    		countDownTimer.cancel();
    	}
		SharedPreferences sharedPreferences = getSharedPreferences(
				"test", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("millisUntilFinished_registeractivity", countdownMillis);
		editor.commit();
	}
    /**
     * Success means either the 'data' field parses as a long message id or the raw reply contains
     * "code":0. Example: {"code":0,"msg":"ok","data":""} fails Long.valueOf on the empty id but
     * passes the text check. The toast shows the server msg, falling back to suc_send only when
     * the reply is not JSON.
     */
    private void handleSendCodeResponse(String result) {
        String msg = getString(R.string.suc_send);
        boolean success = false;
        String msgId = "";
        try {
            msg = new JSONObject(result).optString("msg");
            msgId = new JSONObject(result).optString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Long.valueOf(msgId);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!success){
        	success = result.contains("\"code\":0");
        }
        Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();

        if (success) {
            // lastSendTime limits the SMS search to messages dated at or after it, and ends
            // polling countdownMillis later.
            lastSendTime = System.currentTimeMillis();
            countDownTimer = new SendCodeTimer(countdownMillis, 1000);
            countDownTimer.start();
            startPolling();
        } else {
            sendCodeButton.setText("重新获取");
            sendCodeButton.setEnabled(true);
            sendCodeButton.setAlpha(1f);
        }
    }
    
	/**
	 * Shows any server msg, then acts only when data.success is 1: it reports the userId to
	 * TalkingData if a user object is present and opens LoginActivity. CLEAR_TOP reuses a
	 * LoginActivity already in the task and closes the screens above it. A missing data object
	 * throws inside the try, is only printed, and the user stays here.
	 */
	private void handleRegisterResponse(String result) {
		try{
			JSONObject jO = new JSONObject(result);
			String msg = jO.optString("msg");
			if(!TextUtils.isEmpty(msg)){
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			JSONObject data = jO.optJSONObject("data");
            if(data.optInt("success")==1){
            	String phoneNumber = phoneInput.getText().toString().trim();
            	JSONObject jUser = data.optJSONObject("user");
            	if(jUser!=null)
            	TalkingDataAppCpa.onRegister(jUser.optString("userId"));
				Intent intent = new Intent(activityContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
				finish();
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	   //================================ 开始读取短信
	   /** 正在循环读取短信 */
	    private boolean polling;
		   /**
		    * Loops about once per second until polling is cleared or countdownMillis has passed
		    * since lastSendTime. Each pass reads the inbox and, for each message dated at or after
		    * lastSendTime, tries a 6-, then 5-, then 4-character substring at each position as an
		    * integer. Example: in 'code 482913 valid' the first hit is at index 5, giving
		    * '482913'. Substrings that run past the end throw and are skipped.
		    */
		   private Runnable pollRunnable = new Runnable() {
		        public void run() {
		        	while (polling) {
		        		if (System.currentTimeMillis() - lastSendTime > countdownMillis) {
		        			polling = false;
		        			break;
		        		}
		        		try {
		        			Thread.sleep(1000);
		        		} catch (InterruptedException e) {
		        			e.printStackTrace();
		        		}
		        		ArrayList<ArrayList<MMsRecordBean>> lstSmsGroup;
		        		try {
		        			lstSmsGroup = SmsReader.readSms(activityContext);
		        		} catch (Throwable e) {
		        			lstSmsGroup = null;
		        			e.printStackTrace();
		        		}
		        		String smsCode = null;
		        		search:
		        		{
		        			if (lstSmsGroup != null) {
		        				for (ArrayList<MMsRecordBean> lstSms : lstSmsGroup) {
		        					for (MMsRecordBean sms : lstSms) {
		        						if (sms.getDateLong() >= lastSendTime) {
		        							String content = sms.getContent();
		        							if (!TextUtils.isEmpty(content)) {
		        								int length = content.length();
		        								for (int i = 0; i < length; ++i) {
		        									// 自然数
		        									try {
		        										smsCode = content.substring(i, i + 6);
		        										Integer.valueOf(smsCode);
		        										break search;
		        									} catch (Exception e) {
		        									}
		        									try {
		        										smsCode = content.substring(i, i + 5);
		        										Integer.valueOf(smsCode);
		        										break search;
		        									} catch (Exception e) {
		        									}
		        									try {
		        										smsCode = content.substring(i, i + 4);
		        										Integer.valueOf(smsCode);
		        										break search;
		        									} catch (Exception e) {
		        									}
		        								}
		        							}
		        						}
		        					}
		        				}
		        			}
		        			// 未找到验证码
		        			smsCode = null;
		        		}
		        		// smsCode is non-null only when a labeled break skipped the reset at the
		        		// end of the block; the code is then posted to the UI thread and polling
		        		// ends.
		        		if (smsCode != null) {
		        			polling = false;
		        			final String finalCode = smsCode;
		        			runOnUiThread(new Runnable() {
		        				public void run() {
		        					if (codeInput != null) {
		        						codeInput.setText(finalCode);
		        					}
		        				}
		        			});
		        		}
		        	}
		        }
		   };
		   /**
		    * Starts the reader only while the activity is not finishing and the code field exists.
		    */
		   private void startPolling() {
			   if (!isFinishing() && codeInput != null) {
		        	polling = true;
		        	try {
		        		new Thread(pollRunnable).start();
		        	} catch (Throwable e) {
		        		e.printStackTrace();
		        	}
			   }
		   }
	    /**
	     * Only clears the flag, so the running pass still finishes its sleep and inbox read before
	     * the thread exits.
	     */
	    private void stopPolling() {
	        polling = false;
	    }
}
