/*
 * Shares a text and a link to the Weibo client when started with share=true plus text and url
 * extras. onResume checks that the client is installed and supports the API, then either sends at
 * once with a stored token or runs SSO authorization, whose listener saves the new token and then
 * sends. Callers set the static pendingShare, shareBitmap and shareListener before starting the
 * activity. The client's reply comes back through onNewIntent to onResponse, which reports to
 * shareListener and finishes.
 */
package com.valvato.wzhouhui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.valvato.wzhouhui.activity.BaseActivity;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**微博分享*/
public class RequestMessageActivity extends BaseActivity implements IWeiboHandler.Response{


    // 没有分享内容时执行的后续逻辑
	public static ShareFallback pendingShare;
	/**分享的缩略图*/
	public static Bitmap shareBitmap;
	/**分享结果,{@link UMShareListener#onResult(SHARE_MEDIA share_media)}*/
	public static UMShareListener shareListener;

	/**微博 微博分享接口实例*/
	private IWeiboAPI weiboApi = null;
	/**
	 * Built in onCreate from the app key, redirect URL and scope list, and used only by the
	 * SsoHandler that startAuth creates.
	 */
	private Weibo weiboAuth;
	private Oauth2AccessToken authToken;
	/**
	 * Stays null until startAuth runs, and onActivityResult forwards results only when it is set.
	 */
	private SsoHandler authenticator;
    
    /**需要分享的内容*/
    private String shareText;
    /**需要分享的网址*/
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 创建微博 SDK 接口实例
		weiboApi = WeiboSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Called right after creation, so an intent that is itself a Weibo reply is dispatched to
		// onResponse at once.
		weiboApi.responseListener(getIntent(), this);
		// 注册应用到微博
		weiboApi.registerApp();
		weiboAuth = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://m.shop.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
    }


	@Override
	protected void onResume() {
		super.onResume();
		// WeiboSDK在微博客户端没有安装的情况下无法使用，没有客户端就直接弹出Toast
		if (!weiboApi.isWeiboAppInstalled()) {
			showToastAndFinish("WeiBo not be installed!");
			return;
		}
		// 判断微博客户端版本是否支持API，如果当前安装的客户端版本比较低，是无法跳转到微博客户端发送请求的
		if (!weiboApi.isWeiboAppSupportAPI()) {
			showToastAndFinish("Not support");
			return;
		}
		Intent intent = getIntent();
		// Without share=true the activity closes at once. A valid stored token is reused unless
		// useCache is false, which forces a fresh authorization.
		if(intent.getBooleanExtra("share", false)){
			shareText = intent.getStringExtra("text");
			shareUrl = intent.getStringExtra("url");

			// 获取token
			authToken = loadToken(this);
			if (authToken.isSessionValid()&& intent.getBooleanExtra("useCache", true)) {
				shareFromCache();
			}else{
				startAuth();
			}
		}else{
			finish();
		}
	}

	/**第一次调用需要等待Authorize返回*/
	private void startAuth(){
		// The result returns through onActivityResult into authorizeCallBack, which then calls
		// WeiboAuthListener.
		authenticator = new SsoHandler(this, weiboAuth);
		authenticator.authorize(new RequestMessageActivity.WeiboAuthListener(), null);
	}
	
	/**判断{@link #shareText}是否为空, 发送到微博*/
	private void shareFromCache(){
		// Text and url must both be non-null to share. Otherwise pendingShare runs if set. The
		// activity finishes either way.
		if(shareText != null && shareUrl != null){
			sendShare(shareText,shareUrl);
		}else if(pendingShare != null){
			pendingShare.onFallback();
		}
		finish();
	}
    
    /** 显示当前的提示信息，并结束当前的Activity*/
    private void showToastAndFinish(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 微博客户端 api >= 10351 时使用 {@link #sendMultiMessage}，否则使用 {@link #sendSingleMessage}。
	 */
	private void sendShare(String text, String url) {
		// 检查微博客户端是否支持API，不支持时提示
		if (weiboApi.isWeiboAppSupportAPI()) {
			// 得到微博客户端支持的API版本
			int wbApiVersion = weiboApi.getWeiboAppSupportAPI();
			if (wbApiVersion >= 10351) {
				sendMultiMessage(text, url);    // 文本和网页一起分享
			}else {
				sendSingleMessage(text, url);   // 只能分享一种类型
			}
		}
		else {
			Toast.makeText(this, R.string.notsupportwb, Toast.LENGTH_SHORT).show();
		}
	}
    
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendSingleMessage(String text, String url) {

		// 1. 初始化微博的分享消息
		 WeiboMessage weiboMessage = new  WeiboMessage();
	 	 weiboMessage.mediaObject = getTextObj(text);
		 weiboMessage.mediaObject = getWebpageObj(url);
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.sendRequest(this, request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(String text, String url) {
		
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(text);
		weiboMessage.mediaObject = getWebpageObj(url);
		

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.sendRequest(this, request);
	}
    

    
    
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String text) {
		TextObject textObject;

		textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	
	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String url) {
		WebpageObject mediaObject = new WebpageObject();
		// A set, unrecycled shareBitmap is reused. Otherwise the app icon is decoded and stored in
		// the static field, so later shares reuse it. Title, description and default text are
		// always empty.
		mediaObject.identify = Util.generateId();
		mediaObject.title = "";
		mediaObject.description = "";
		if(shareBitmap == null || shareBitmap.isRecycled()){
			shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);  //设置缩略图
		}
		mediaObject.setThumbImage(shareBitmap); 
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "";
		return mediaObject;
	}
    
	/** 保存Token对象到SharedPreferences。*/
	private void saveToken(Context context, Oauth2AccessToken token) {		
		// Stores the token string and its expiry time in the rc_sina_wblog preferences under the
		// keys loadToken reads; commit writes them synchronously.
		SharedPreferences prefs = context.getSharedPreferences("rc_sina_wblog",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	/**从SharedPreferences读取Token信息*/
	private Oauth2AccessToken loadToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences prefs = context.getSharedPreferences("rc_sina_wblog", Context.MODE_APPEND);
		// The defaults, an empty token and expiry 0, apply when no token has been saved yet.
		token.setToken(prefs.getString("token", ""));
		token.setExpiresTime(prefs.getLong("expiresTime", 0));
		return token;
	}
    
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//网页授权
		if(authenticator != null){
			// Only an SsoHandler created by startAuth receives the result; otherwise the result is
			// ignored here.
			authenticator.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The Weibo client returns its result as a new intent. setIntent comes first, so
		// responseListener reads that reply and not the original share request.
		weiboApi.responseListener(getIntent(), this);
		
	}

	@Override
	public void onResponse(BaseResponse errResponse) {
		// Codes 0, 1 and 2 map to result, cancel and error on shareListener. Any other code
		// reports nothing, and the activity finishes in every case.
		switch (errResponse.errCode) {
		case 0:	// 分享成功
			if(shareListener != null){
				shareListener.onResult(SHARE_MEDIA.SINA);
			}
			break;
		case 1:	// 分享取消
			if(shareListener != null){
				shareListener.onCancel(SHARE_MEDIA.SINA);
			}
			break;
		case 2:	// 分享失败
			if(shareListener != null){
				shareListener.onError(SHARE_MEDIA.SINA, new Throwable(this.getString(R.string.sharewblogfail)));
			}
			Toast.makeText(this, R.string.sharewblogfail, Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}
	
    private class WeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
        
        // 授权完成
        @Override
        public void onComplete(Bundle values) {
        	String code = values.getString("code");
        	// A bundle carrying "code" is treated as failure and closes the activity. Otherwise
        	// the token is built from access_token and expires_in.
        	if(code != null){
        		showToastAndFinish("Can not get token!");
        		return;
        	}
            // 从 Bundle 中解析 Token
            String uid = values.getString("uid");
    		String access_token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            authToken = new Oauth2AccessToken(access_token, expires_in);
            // The token is saved before sharing, so the next share can reuse it through the cache
            // path.
            if (authToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                saveToken(RequestMessageActivity.this, authToken);
                shareFromCache();
            } else {
               showToastAndFinish("Session invalid!"); 
            }
        }

        // 授权出错
        @Override
        public void onError(WeiboDialogError e) {
        	showToastAndFinish("Auth error : " + e.getMessage());
        }

        // 授权取消
        @Override
        public void onCancel() {
        	showToastAndFinish("Auth cancel");
        }

        // 授权异常
        @Override
        public void onWeiboException(WeiboException e) {
        	showToastAndFinish("Auth exception : " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	/**有有效token但分享内容为空时调用*/
	public static interface ShareFallback{
		/**
		 * shareFromCache calls this both after a cached token and after a fresh authorization,
		 * whenever text or url is null.
		 */
		public void onFallback();
	}
}
