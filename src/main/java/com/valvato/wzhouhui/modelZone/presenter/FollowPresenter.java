/*
 * Sends follow and unfollow requests for a user id and turns each response into two kinds of
 * update. When the server reports code "0" it broadcasts through the shared FollowChangeNotifier,
 * and in every case it calls back the screen's own FollowListener. Request codes 106 and 107 tell
 * the shared onSuccess and onFailure2 handlers which action a response belongs to. An observer
 * passed to the constructor is registered in the singleton and must be removed through
 * removeObserver when its owner goes away, because the singleton keeps the reference.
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

public class FollowPresenter implements RequestHelper.ResponseListener {
    private final int followCode = 106;
    private final int unfollowCode = 107;
    private Activity activity;
    private FollowListener listener;
    public FollowChangeNotifier notifier;

    /**
     * notifier is always null at this point, so every presenter points at the same singleton. A
     * null observer is simply not registered.
     */
    public FollowPresenter(Activity activity, FollowListener listener, FollowChangeObserver observer) {
        this.activity = activity;
        this.listener = listener;
        if (notifier == null) {
            notifier = FollowChangeNotifier.getInstance();
        }
        if(observer != null){
            notifier.addObserver(observer);
        }
    }

    public void removeObserver(FollowChangeObserver observer) {
        notifier.removeObserver(observer);
    }

    /**
     * follow is the current state. "0" means not yet followed, so a follow request is sent with
     * code 106; any other value, including null, sends an unfollow with code 107. When no
     * RecommendData is given, a placeholder carrying the uid, type "-1" and the passed follow
     * value is sent as the request's data object instead.
     */
    public void requestFollow(String follow, String uid, RecommendData followedData) {
        boolean needFollow = "0".equals(follow);
        if (followedData == null) {
            followedData = new RecommendData();
            followedData.setUid(uid);
            followedData.setType("-1");
            followedData.setFollowed(follow);
        }

        HashMap<String, Object> params = new HashMap<>();
        // The server identifies the target user by the fid parameter.
        params.put("fid", uid);
        RequestHelper.requestWithData(needFollow ? followCode : unfollowCode,
                followedData,
                needFollow ? ApiConfig.followApi : ApiConfig.unfollowApi,
                needFollow ? ApiPaths.userFollow : ApiPaths.userUnfollow,
                params,
                this);
    }

    @Override
    public void onSuccess(int requestCode, Object targetInstance, String response) {
        if (activity.isFinishing()) return;
        if (activity == null) return;

        // Example: a follow response {"code":0} yields "0" from optString, so observers receive
        // (targetInstance, true). A response with code 1 skips the broadcast, but the listener is
        // still called with the raw response.
        switch (requestCode) {
            case followCode: {
                if (isSuccessCode(response)) {
                    notifier.setChanged();
                    notifier.notifyObservers(targetInstance,true);
                }
                if (listener != null) {
                    listener.onSuccess(response,true);
                }
                break;
            }
            case unfollowCode: {
                if (isSuccessCode(response)) {
                    notifier.setChanged();
                    notifier.notifyObservers(targetInstance,false);
                }
                if (listener != null) {
                    listener.onSuccess(response,false);
                }
                break;
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object targetInstance, String response) {
        if (activity.isFinishing()) return;
        if (activity == null) return;
        // The same fixed failure toast is shown for both follow and unfollow before the listener
        // is told which action failed. Request codes other than 106 and 107 reach no listener.
        Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
        switch (requestCode) {
            case followCode: {
                if (listener != null) {
                    listener.onFailure(response,true);
                }
                break;
            }
            case unfollowCode: {
                if (listener != null) {
                    listener.onFailure(response,false);
                }
                break;
            }
        }
    }

    @Override
    public void onComplete(int requestCode, Object targetInstance) {

    }

    /**
     * Only a JSON object whose code field reads "0" counts as success. Null, text that cannot be
     * parsed, or a missing code all give false.
     */
    private boolean isSuccessCode(String response) {
        if (response == null) return false;
        try {
            return "0".equals(NBSJSONObjectInstrumentation.init(response).optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the activity argument rather than the presenter's field. The server message is
     * preferred. When it is empty, followStatus picks a built-in success or failure text for
     * follow or unfollow, and a parse error falls back to the failure text.
     */
    public void showFollowResult(Activity activity, boolean followStatus, String response) {
        if (activity.isFinishing()) {
            return;
        }
        if (response == null) return;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if ("0".equals(code)) {
                if (TextUtils.isEmpty(message)) {
                    message = followStatus ? "关注成功" : "取消关注成功";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(message)) {
                    message = followStatus ? "关注失败" : "取消关注失败";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, followStatus ? "关注失败" : "取消关注失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * followStatus is true for a follow request and false for an unfollow. onSuccess fires even
     * when the response code is not "0".
     */
    public interface FollowListener {
        void onSuccess(String response,boolean followStatus);
        void onFailure(String response,boolean followStatus);
    }
}
