/*
 * Sends like and unlike requests for a post id and reports the outcome through the shared
 * LikeChangeNotifier and an optional LikeListener. Request codes 103 and 104 route each response
 * in onSuccess and onFailure2. Unlike the follow flow, every success callback is broadcast without
 * checking the response's code field, and likeTarget is passed through as given, possibly null. An
 * observer given to the constructor stays in the singleton until removeObserver is called.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

public class LikePresenter implements RequestHelper.ResponseListener {
    private final int likeCode = 103;
    private final int unlikeCode = 104;
    private Activity activity;
    private LikeListener listener;
    public LikeChangeNotifier notifier;

    public LikePresenter(Activity activity, LikeListener listener, LikeChangeObserver observer) {
        this.activity = activity;
        this.listener = listener;
        if (notifier == null) {
            notifier = LikeChangeNotifier.getInstance();
        }
        if(observer != null){
            notifier.addObserver(observer);
        }
    }

    public void removeObserver(LikeChangeObserver observer) {
        notifier.removeObserver(observer);
    }

    /**
     * likeStatus "0" means not yet liked, so a like request is sent with code 103; any other
     * value, including null, sends an unlike with code 104. The post is identified by the pid
     * parameter.
     */
    public void requestLike(String likeStatus, String pid, RecommendData likeTarget) {
        boolean needLike = "0".equals(likeStatus);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        RequestHelper.requestWithData(needLike ? likeCode : unlikeCode,
                likeTarget,
                needLike ? ApiConfig.likeApi : ApiConfig.unlikeApi,
                needLike ? ApiPaths.userLike : ApiPaths.userUnlike,
                params,
                this);
    }

    @Override
    public void onSuccess(int requestCode, Object targetInstance, String response) {
        if (activity.isFinishing()) return;
        if (activity == null) return;

        // Observers learn the new state first, then the listener gets the raw response and the
        // target. Request codes other than 103 and 104 are ignored.
        switch (requestCode) {
            case likeCode: {
                notifier.setChanged();
                notifier.notifyObservers(targetInstance,true);
                if (listener != null) {
                    listener.onSuccess(response,targetInstance,true);
                }
                break;
            }
            case unlikeCode: {
                notifier.setChanged();
                notifier.notifyObservers(targetInstance,false);
                if (listener != null) {
                    listener.onSuccess(response,targetInstance,false);
                }
                break;
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object targetInstance, String response) {
        if (activity.isFinishing()) return;
        if (activity == null) return;
        // The fixed failure toast appears even when no listener is set.
        Toast.makeText(activity, "点赞失败", Toast.LENGTH_SHORT).show();
        if(listener != null){
            switch (requestCode) {
                case likeCode: {
                    listener.onFailure(response,targetInstance,true);
                    break;
                }
                case unlikeCode: {
                    listener.onFailure(response,targetInstance,false);
                    break;
                }
            }
        }
    }

    @Override
    public void onComplete(int requestCode, Object targetInstance) {

    }

    /**
     * Shows the server's message field as a toast only when it is non-empty. Null input, text that
     * cannot be parsed, or a finishing activity show nothing, and the activity is checked only
     * after parsing.
     */
    public void showLikeResult(Activity activity, String response) {
        if(response == null) return;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
            String code = jsonObject.optString("code");
            String cmd = jsonObject.optString("cmd");
            String message = jsonObject.optString("message");
            if (activity.isFinishing())  return;
            if (!TextUtils.isEmpty(message))
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * likeStatus is true for a like request and false for an unlike. object is the targetInstance
     * received in the request callback.
     */
    public interface LikeListener {
        void onSuccess(String response,Object object, boolean likeStatus);
        void onFailure(String response,Object object, boolean likeStatus);
    }
}
