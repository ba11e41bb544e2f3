/*
 * Bridges a web page's chat script to its hosting ServiceWebViewActivity through methods marked
 * @JavascriptInterface. Most of them only log the string the page passes. newMsg forwards the
 * message to the activity's new-message hint, and both pre-chat cancel callbacks finish the
 * activity. The activity given to the constructor is the only state the methods share.
 */
package com.valvato.wzhouhui.model.mine.manager;

import android.webkit.JavascriptInterface;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.Logger;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;

public class ExchangeDataObj {
    private ServiceWebViewActivity activity;

    public ExchangeDataObj(ServiceWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Only methods with this annotation can be called from page script, and each one receives the
     * raw string that the script passes.
     */
    @JavascriptInterface
    public void changeChatStatus(String str) {
        Logger.log("ExchangeDataObj 对话状改变" + str);
    }

    @JavascriptInterface
    public void newMsg(String msg) {
        Logger.log("ExchangeDataObj 客服新消息");
        activity.showNewMessageHint(msg);
    }

    @JavascriptInterface
    public void closeChat(String str) {
        Logger.log("ExchangeDataObj 关闭对话框" + str);
    }

    @JavascriptInterface
    public void switchSoundTip(String str) {
        Logger.log("ExchangeDataObj 访客消息提示音：" + str);
    }

    @JavascriptInterface
    public void changeEvalStatus(String str) {
        Logger.log("ExchangeDataObj 访客进行的评估：" + str);
    }

    @JavascriptInterface
    public void backPage(String str) {
        Logger.log("ExchangeDataObj 评估后的返回操作" + str);
    }

    @JavascriptInterface
    public void vCancelPreChat(String str) {
        Logger.log("ExchangeDataObj 访客在信息收集取消" + str);
        activity.finish();
    }

    @JavascriptInterface
    public void cancelPreChat(String str) {
        Logger.log("ExchangeDataObj 访客在信息收集取消" + str);
        activity.finish();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }
}
