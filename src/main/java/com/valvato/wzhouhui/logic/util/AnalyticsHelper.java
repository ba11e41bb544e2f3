/*
 * Wraps the TalkingData agent (TCAgent) for page-view and event tracking. The pageStart/pageEnd
 * and onEvent methods forward directly to the agent, and the track* methods are aliases that
 * delegate to them. A start call should be paired with an end call using the same page name.
 * trackHomeEvent reads shared app state through ActivityStack to tag home-page clicks with the
 * current tab title.
 */
package com.valvato.wzhouhui.logic.util;

import android.content.Context;
import android.text.TextUtils;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 可在这里增加第三方数据收集平台的统计用。
 * 
 */
public class AnalyticsHelper {

	public static void pageStart(Context context, String pageName) {
		TCAgent.onPageStart(context, pageName);
	}

	public static void pageEnd(Context context, String pageName) {
		TCAgent.onPageEnd(context, pageName);
	}
    
	/**
	 * Alias of pageStart: it records the page under the given id through the same agent call.
	 */
	public static void trackPageStart(Context context, String pageId) {
		pageStart(context, pageId);
	}

	public static void trackPageEnd(Context context, String pageId) {
		pageEnd(context, pageId);
	}

    public static void onEvent(Context context, String eventID, String label) {
    	TCAgent.onEvent(context, eventID, label);
    }
    
    public static void trackEvent(Context context, String eventID, String label) {
        onEvent(context, eventID, label);
    }

    /**
     * The parameters map is passed to the agent along with the event id and label.
     */
    public static void onEvent(Context context, String eventID, String label, Map parameters) {
    	TCAgent.onEvent(context, eventID, label, parameters);
    }
    
    /**
     * TalkingData 统计首页点击
     * @param key
     * @param value
     */
	public static void trackHomeEvent(String key, String value){
		// Reports only when the main activity, its home tab fragment and a non-empty current tab
		// title all exist. Otherwise the click is dropped silently. The event id is the fixed
		// string "首页" and the label is the tab title, so a click on the tab titled "推荐" with key
		// "banner", value "3" sends label "推荐" with parameters {banner=3}.
		MainActivity mainActivity = ActivityStack.getMainActivity();
		if(mainActivity != null){
			HomeTabFragment homeTabFragment = mainActivity.getHomeTabFragment();
			if(homeTabFragment != null){
				String tabName = homeTabFragment.getCurrentPageTitle();
				
		    	if (!TextUtils.isEmpty(tabName)) {
		    		Map<String, String> parameters = new HashMap<String, String>();
		    		parameters.put(key, value);
					AnalyticsHelper.onEvent(mainActivity, "首页", tabName, parameters);
				}
			}
		}
    }
}
