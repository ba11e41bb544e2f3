/*
 * Common base for screens. It keeps the logged-in user id in userId ("0" when logged out),
 * registers each screen with ActivityHolder for its lifetime, and routes HTTP replies to
 * overridable hooks tagged with the caller's request code. Subclasses call sendRequest or
 * sendRequestWithData and override onRequestSuccess, onRequestFailure and onRequestFinish, whose
 * defaults do nothing. When a screen is recreated from saved state, every tracked screen is
 * finished and the app restarts from the splash screen in a new task.
 */
package com.valvato.wzhouhui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;

import java.util.HashMap;

public abstract class BaseActivity  extends Activity{
    protected Context activityContext;
    /**
     * Refreshed in onCreate and on every onResume, so a login or logout made elsewhere shows up
     * when the screen returns.
     */
    protected String userId = "0";
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		if(LoginManager.getInstance().isLoggedIn()){
			userId = AppUtils.getUserId(AppContext.getContext());
		}
		
		ActivityHolder.add(this);

		Logger.info("savedInstanceState IS NULL？"+(savedInstanceState == null));
		// Control still returns to the subclass's onCreate after this, so the subclass continues
		// its own setup while the restart is started.
		if ( savedInstanceState != null) {
			ActivityHolder.finishAll();
			// 从保存的状态恢复时，重新从启动页进入
			Intent it = new Intent(this, SplashActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
			
		}
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
		if(LoginManager.getInstance().isLoggedIn()){
			 userId = AppUtils.getUserId(AppContext.getContext());
		}else{
			userId = "0";
		}
    }
    
    @Override
    protected void onPause() {
    	// Hides the soft keyboard before the screen leaves the foreground.
    	AppUtils.hideSoftInput(this, new View(this));
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

		ActivityHolder.remove(this);
    }

    public void sendRequest(int requestCode, String url, HashMap<String, String> params) {
		// Each call gets its own handler holding requestCode, so overlapping requests from one
		// screen reach the hooks with their own codes.
		HttpClient.request(url, new MyTextRequestParams(params), new RequestHandler(requestCode));
    }

    public void sendRequestWithData(int request, String cmd, HashMap<String, Object> apiData) {
    	HashMap<String, String> requestParams = new HashMap<>();
    		requestParams.put("cmd", cmd);
    		// data carries apiData serialised as one JSON string, next to cmd.
    		requestParams.put("data", JsonUtils.toJson(apiData));

    		sendRequest(request, ApiUrls.BASE_URL, requestParams);
    }

    protected void onRequestSuccess(int requestCode, String response){}

    protected void onRequestFailure(int requestCode, String errString){}

    protected void onRequestFinish(int requestCode){}
	
	class RequestHandler extends ResponseCallback{

		private int requestCode;
		
		public RequestHandler(int requestCode) {
			super();
			this.requestCode = requestCode;
		}

		@Override
		public void onFinish() {
			BaseActivity.this.onRequestFinish(requestCode);
		}

		@Override
		public void onSuccess(String resp) {
			// A null body is passed on as an empty string, so onRequestSuccess never receives
			// null.
			BaseActivity.this.onRequestSuccess(requestCode,resp == null ? "" : resp);
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			BaseActivity.this.onRequestFailure(requestCode,errorResponse);
		}
	}

}
