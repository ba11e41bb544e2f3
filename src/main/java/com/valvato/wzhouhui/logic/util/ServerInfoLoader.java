/*
 * Fetches server-side configuration, parses it into a BeanServInfo stored on AppContext, and
 * reports the outcome to a caller-supplied callback. loadServerInfo sends request id 1 with this
 * object as the response listener, and the RequestHelper callbacks route that id to parsing and to
 * the matching ServerInfoCallback method. Every callback is dropped once the owning activity is
 * null or finishing. The hot fix runs only when the loader was created by the splash screen.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.text.TextUtils;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.activity.SplashActivity;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.hotfix.HotFixManager;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 向server获取版本信息，检测是否有新版本出现，以及执行其他server端的信息加载。
 * 
 * */
public class ServerInfoLoader implements RequestHelper.ResponseListener {

	/**
	 * May be null; each forwarding call checks it first.
	 */
	private ServerInfoCallback listener;
	private Activity activity;
    /**
     * Set once in the constructor and read by parseServerInfo to gate the hot fix.
     */
    private boolean fromSplash = false;
	
	/**
	 * Callers receive the raw response text on success; error and failure carry no details.
	 */
	public interface ServerInfoCallback{
		void onSuccess(String responseInfo);
		void onErrorMessage();
		void onFailure();
	}
	
	public ServerInfoLoader(Activity activity,ServerInfoCallback listener) {
		this.activity = activity;
        if(activity instanceof SplashActivity){
            fromSplash = true;
        }
		this.listener = listener;
	}
	
	/**
	 * 从服务端获取版本信息
	 * */
	public void loadServerInfo() {
		// Request id 1 is the only id the response handlers act on; the null extra is passed back
		// unused.
		RequestHelper.dispatchRequest(1, ApiConfig.baseUrl, "server.info", null, this);
	}

	@Override
	public void onSuccess(int requestId, Object extra, String responseInfo) {
		// Skipping a finishing activity avoids parsing, and applying a hot fix, for a screen that
		// is going away.
		if (null == activity || activity.isFinishing()) {
			return;
		}
		switch (requestId) {
		case 1:
			// Parsing runs before the callback, so the listener can read the new BeanServInfo from
			// AppContext. A parse error is swallowed inside parseServerInfo, so onSuccess is still
			// forwarded.
			parseServerInfo(responseInfo);
			if (listener != null) {
				listener.onSuccess(responseInfo);
			}
			break;
		}
	}
	
	@Override
	public void onFailure2(int requestId, Object extra, String responseInfo) {
		if (null == activity || activity.isFinishing()) {
			return;
		}
		switch (requestId) {
		case 1:
			if (listener != null) {
				listener.onErrorMessage();
			}
			break;
		}
	}

	@Override
	public void onComplete(int requestId, Object extra) {
		if (null == activity || activity.isFinishing()) {
			return;
		}
		switch (requestId) {
		case 1:
			if (listener != null) {
				// onComplete is forwarded as the callback's onFailure, not as a success signal.
				listener.onFailure();
			}
			break;
		}
	}
	
	private void parseServerInfo(String responseInfo) {
		try {
			// If the response has no "data" object, objData is null and the next optInt throws;
			// the catch swallows it and the stored info stays as it was.
			JSONObject objData = NBSJSONObjectInstrumentation.init(responseInfo).optJSONObject("data");
			BeanServInfo beanServInfo = new BeanServInfo();
			// Missing keys fall back to 10 for msgRequestRate and 0 for cartTime.
			int msgRequestRate = objData.optInt("msgRequestRate", 10);
			int cartTime = objData.optInt("cartTime", 0);
			String addressVer = objData.optString("addressVer");
            int androidHotFix = objData.optInt("androidHotFix", 0);
            // The hot fix is applied before the remaining fields are parsed, so it still runs if a
            // later step throws.
            if(androidHotFix == 1 && fromSplash){
                // 仅在启动页执行热修复
                HotFixManager.getInstance().applyHotFix(activity);
            }

			//ImgUploadConfig
			BeanServInfo.ImgUploadConfig imgUploadConfig = null;
			JSONObject objImgUploadConfig = objData.optJSONObject("imgUploadConfig");
			if (objImgUploadConfig != null) {
				String processRoute = objImgUploadConfig.optString("processRoute");
				String processDomain = objImgUploadConfig.optString("processDomain");
				// Plain concatenation with no checks: domain "a" and route "b" give "a/b", and if
				// both keys are missing the result is "/".
				String url = processDomain + "/" + processRoute;
				JSONObject objImgType = objImgUploadConfig.optJSONObject("imgType");
				// Without an imgType object the whole image upload config stays null, even if the
				// domain and route exist.
				if (objImgType != null) {
					String type_community_post_img = objImgType.optString("community_post_img");
					String type_user_avator = objImgType.optString("user_avator");
					String type_user_after_sale = objImgType.optString("user_after_sale");
					String type_user_idcard = objImgType.optString("user_idcard"); 
					String type_user_pd_review = objImgType.optString("user_pd_review");
					imgUploadConfig = beanServInfo.new ImgUploadConfig();
					imgUploadConfig.setUrl(url);
					imgUploadConfig.setType_community_post_img(type_community_post_img);
					imgUploadConfig.setType_user_avator(type_user_avator);
					imgUploadConfig.setType_user_after_sale(type_user_after_sale);
					imgUploadConfig.setType_user_idcard(type_user_idcard);
					imgUploadConfig.setType_user_pd_review(type_user_pd_review);
				}
			}
			//ApiDomain
			BeanServInfo.ApiDomain apiDomain = null;
			JSONObject objApiDomain = objData.optJSONObject("apiDomain");
			if (objApiDomain != null) {
				String older = objApiDomain.optString("old");
				String newer = objApiDomain.optString("new");
				apiDomain = beanServInfo.new ApiDomain();
				apiDomain.setOlder(older);
				apiDomain.setNewer(newer);
			}
			//Update
			BeanServInfo.Update update = null;
			JSONObject objUpdate = objData.optJSONObject("update");
			if (objUpdate != null) {
				// The version name is read from the "obj_update" key; isForce and upgrade default
				// to 0.
				String verName = objUpdate.optString("obj_update");
				String appUrl = objUpdate.optString("appUrl");
				int isForce = objUpdate.optInt("isForce", 0);
				String updateMsg = objUpdate.optString("updateMsg");
				int isupgrade = objUpdate.optInt("upgrade", 0);
				update = beanServInfo.new Update();
				update.setVerName(verName);
				update.setAppUrl(appUrl);
				update.setIsForce(isForce);
				update.setUpdateMsg(updateMsg);
				update.setUpgrade(isupgrade);
			}
			//publish
			BeanServInfo.Publish publish = null;
			JSONObject objPublish = objData.optJSONObject("publish");
			if (objPublish != null) {
				String title = objPublish.optString("title");
				String message = objPublish.optString("message");
				String okButton = objPublish.optString("okButton");
				String cancelButton = objPublish.optString("cancelButton");
				String okUrl = objPublish.optString("okUrl");
				// message 与 okButton 不能为空
				if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(okButton)) {
					publish = beanServInfo.new Publish();
					publish.setTitle(title);
					publish.setMessage(message);
					publish.setOkButton(okButton);
					publish.setCancelButton(cancelButton);
					publish.setOkUrl(okUrl);
				}
			}
			//tabIconInfo
			BeanServInfo.TabIconInfo tabIconInfo = null;
			JSONObject objTabIconInfo = objData.optJSONObject("tabIconInfo");
			if (objTabIconInfo != null) {
				String title = objTabIconInfo.optString("title");
				String iconImg = objTabIconInfo.optString("iconImg");
				String redirectUrl = objTabIconInfo.optString("redirectUrl");
				if (redirectUrl.toLowerCase().startsWith("http")) {
					tabIconInfo = beanServInfo.new TabIconInfo();
					tabIconInfo.setTitle(title);
					tabIconInfo.setIconImg(iconImg);
					tabIconInfo.setRedirectUrl(redirectUrl);
				}
			}
			//PopDialog
			BeanServInfo.PopDialog popDialog = null;
			JSONObject objPopDialog = objData.optJSONObject("popDialog");
			if (objPopDialog != null) {
				String title = objPopDialog.optString("title");
				String iconImg = objPopDialog.optString("iconImg");
				String redirectUrl = objPopDialog.optString("redirectUrl");
				// Unlike publish and tabIconInfo, the pop dialog is created whenever its object
				// exists, with no field checks.
				popDialog = beanServInfo.new PopDialog();
				popDialog.setTitle(title);
				popDialog.setIconImg(iconImg);
				popDialog.setRedirectUrl(redirectUrl);
			}
			//startPage
			ArrayList<BeanServInfo.StartPage> list = null;
			JSONArray arrayStartPage = objData.optJSONArray("startPage");
			if (arrayStartPage != null) {
				for (int i = 0; i < arrayStartPage.length(); i++) {
					// The list is created on the first element, so an empty or missing array
					// leaves startPages null rather than empty.
					if (null == list) {
						list = new ArrayList<BeanServInfo.StartPage>();
					}
					// A non-object entry yields null here; the next optInt then throws and the
					// catch aborts the whole parse.
					JSONObject objStartPage = arrayStartPage.optJSONObject(i);
					int is_display = objStartPage.optInt("is_display", 0);
					String android_img = objStartPage.optString("android_img");
					String url = objStartPage.optString("url");
					String url_title = objStartPage.optString("url_title");
					BeanServInfo.StartPage startPage = beanServInfo.new StartPage();
					startPage.setIs_display(is_display);
					startPage.setAndroid_img(android_img);
					startPage.setUrl(url);
					startPage.setUrl_title(url_title);
					list.add(startPage);
				}
			}
			beanServInfo.setMsgRequestRate(msgRequestRate);
			beanServInfo.setApiDomain(apiDomain);
			beanServInfo.setImgUploadConfig(imgUploadConfig);
			beanServInfo.setUpdate(update);
			beanServInfo.setPublish(publish);
			beanServInfo.setTabIconInfo(tabIconInfo);
			beanServInfo.setPopDialog(popDialog);
			beanServInfo.setStartPages(list);
			beanServInfo.setCartTime(cartTime);
			beanServInfo.setAddressVer(addressVer);
			// The bean is published only after every section parses, so a failure anywhere leaves
			// the previous info in place.
			AppContext.getInstance().setBeanServInfo(beanServInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
