/*
 * Base Activity for screens that make HTTP requests. On creation it reads the user id when a
 * session exists and registers the activity with ActivityTracker, and it unregisters the activity
 * on destruction. sendRequest turns a string map into RequestParams and hands it to
 * HttpClientHelper with a handler that remembers the request code. The handler forwards finish,
 * success and failure to the three abstract hooks that subclasses implement.
 */
package com.valvato.wzhouhui;

import android.app.Activity;
import android.os.Bundle;

import com.valvato.wzhouhui.suppot.SessionManager;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.HttpClientHelper;
import com.valvato.wzhouhui.util.UserSession;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * A {@link Activity} 对网络请求的包装。
 */
public abstract class BaseNetActivity extends Activity {
    /**
     * 用户的id
     */
    public String userId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read only when a session exists; otherwise it stays "0".
        if (SessionManager.getInstance().hasSession()) {
            userId = UserSession.getUid(MainApplication.getContext());
        }
        // The activity is registered after the user id is read and is removed again in onDestroy.
        ActivityTracker.add(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.remove(this);
    }

    /**
     * 发起网络请求
     *
     * @param requestCode: 请求码
     * @param params:      请求参数
     */
    public final void sendRequest(int requestCode, String url, HashMap<String, String> params) {
        RequestParams p = new RequestParams(params);
        // Each request gets its own handler that carries its code, so a subclass can tell
        // overlapping requests apart in the success and failure hooks.
        HttpClientHelper.request(url, p, new ActivityResponseHandler(requestCode));
    }

    final class ActivityResponseHandler extends ResponseCallback {
        private int requestCode;

        public ActivityResponseHandler(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public final void onFinish() {
            // The finish hook receives no request code, so it cannot tell which request ended.
            BaseNetActivity.this.onRequestFinished();
        }

        @Override
        public final void onSuccess(String response) {
            // 将content为空替换成空字符串
            if (response == null) {
                response = "";
            }
            // Subclasses always receive a non-null response here.
            BaseNetActivity.this.onRequestSuccess(requestCode, response);
        }

        @Override
        public final void onFailure(Throwable error, String content) {
            // Only the content string is forwarded; the Throwable is not passed on, and content is
            // not null-checked.
            BaseNetActivity.this.onRequestFailure(requestCode, content);
        }
    }

    /**
     * 网络请求结束这个方法将被调用。在这个方法中请记得更改UI的等待状态。
     */
    protected abstract void onRequestFinished();

    /**
     * 网络请求成功，这个方法将被调用。在这个方法中请记得恢复UI
     *
     * @param requestCode  请求码
     * @param responseData 响应数据
     */
    protected abstract void onRequestSuccess(int requestCode, String responseData);

    /**
     * 网络请求失败，这个方法将被调用。在这个方法中请记得恢复UI
     *
     * @param requestCode  请求码
     * @param responseData 响应数据
     */
    protected abstract void onRequestFailure(int requestCode, String responseData);
}
