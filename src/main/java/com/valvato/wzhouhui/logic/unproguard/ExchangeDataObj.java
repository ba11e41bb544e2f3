/*
 * Bridges calls from a web page's JavaScript into the hosting activity. Each @JavascriptInterface
 * method takes one string argument from the page and logs it. Only newMsg and the two pre-chat
 * cancel callbacks act: newMsg forwards the message to the activity, and the cancel callbacks
 * finish it.
 */
package com.valvato.wzhouhui.logic.unproguard;

import android.webkit.JavascriptInterface;

import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.modelPersonal.activity.ServiceWebViewActivity;

public class ExchangeDataObj {

    /**
     * Receives forwarded messages and is finished on cancel; it is set once at construction.
     */
    private ServiceWebViewActivity activity;

    public ExchangeDataObj(ServiceWebViewActivity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void changeChatStatus(String args){
        DebugLog.logValue("ExchangeDataObj 对话状改变" + args);
    }

    @JavascriptInterface
    public void newMsg(String args){
        DebugLog.logValue("ExchangeDataObj 客服新消息");
        // Passes the raw string unchanged, so any parsing is left to the activity.
        activity.onNewMessage(args);
    }

    @JavascriptInterface
    public void closeChat(String args){
        DebugLog.logValue("ExchangeDataObj 关闭对话框"+args);
    }

    @JavascriptInterface
    public void switchSoundTip(String args){
        DebugLog.logValue("ExchangeDataObj 访客消息提示音："+args);
    }

    @JavascriptInterface
    public void changeEvalStatus(String args){
        DebugLog.logValue("ExchangeDataObj 访客进行的评估："+args);
    }

    @JavascriptInterface
    public void backPage(String args){
        DebugLog.logValue("ExchangeDataObj 评估后的返回操作" + args);
    }

    @JavascriptInterface
    public void vCancelPreChat(String args){
        DebugLog.logValue("ExchangeDataObj 访客在信息收集取消" + args);
        // Ends the whole hosting screen, not just the chat content.
        activity.finish();
    }

    @JavascriptInterface
    public void cancelPreChat(String args){
        DebugLog.logValue("ExchangeDataObj 访客在信息收集取消" + args);
        activity.finish();
    }
}
