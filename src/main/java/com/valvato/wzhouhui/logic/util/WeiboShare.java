/*
 * Creates and registers a Weibo SDK API for a context, checks that the Weibo app is installed and
 * supports the API, and hands share content to RequestMessageActivity. checkWeiboSupport is meant
 * to be called before startShare, since startShare itself does no checks.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.RequestMessageActivity;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;

public class WeiboShare {

	private Context context;
	private IWeiboAPI weiboApi;
	
	/**
	 * The app is registered with Weibo as soon as the object is built, so construction alone
	 * contacts the SDK.
	 */
	public WeiboShare(Context context){
		this.context = context;
		
		weiboApi = WeiboSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
	}
	
	/**
	 * Shows a toast explaining why sharing is unavailable, either not installed or too old, and
	 * returns true only when both checks pass.
	 */
	public boolean checkWeiboSupport(){
		boolean result = false;
		
		if(!weiboApi.isWeiboAppInstalled()){
			Toast.makeText(context, R.string.sharesinanotinstalled, Toast.LENGTH_SHORT).show();
		}else if(!weiboApi.isWeiboAppSupportAPI()){
			Toast.makeText(context, R.string.sharesinaold, Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Clears the static pendingShare before launching, so no earlier share is reused. It passes
	 * the text and image URL as extras, with "share" set to true, and uses the context argument
	 * rather than the stored field.
	 */
	public void startShare(Context context , String content , String imageUrl){
		RequestMessageActivity.pendingShare = null;
		Intent intent = new Intent(context, RequestMessageActivity.class);
		intent.putExtra("share", true);
		intent.putExtra("text", content);
		intent.putExtra("url", imageUrl);
		context.startActivity(intent);
	}
}
