/*
 * Reports a finished post share to the points service and passes the server's message to a
 * ShareListener. showResultToast separately turns a raw points response into a toast. The context
 * must be an Activity, because the callbacks cast it to check isFinishing.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 分享完成后的相关业务
 */
public class SharePresenter implements RequestHelper.ResponseListener{
    private Context context;
    private ShareListener listener;
    /**
     * Tag sent with the points request. Only replies tagged 102 are handled.
     */
    private final int requestCode=102;

    public SharePresenter(Context context,ShareListener listener) {
        this.context = context;
        this.listener=listener;
    }

    public void sharePost(String id){
        HashMap<String,Object> map=new HashMap<>();
        // The share is recorded as the "share_post" rule action, with the post id as the related
        // id.
        map.put("rule_action","share_post");
        map.put("ext_rel_id",id);
        RequestHelper.dispatchRequest(requestCode, ApiConfig.POINTS_BASE_URL,"points/create",map,this);
    }


    @Override
    public void onSuccess(int requestCode, Object obj, String result) {
        if (!((Activity)context).isFinishing()) {
            switch (requestCode){
                case 102:

                    try {
                        JSONObject jsonObjectResult = NBSJSONObjectInstrumentation.init(result);
                        String code = jsonObjectResult.optString("code");
                        // The message is taken from "msg", falling back to "message". On success
                        // with both empty, the sucshared string is used. On failure, a possibly
                        // empty message is passed unchanged.
                        String success = jsonObjectResult.optString("msg");
                        if (TextUtils.isEmpty(success))success=jsonObjectResult.optString("message");
                        if ("0".equals(code)){
                            if (listener!=null){
                                if (TextUtils.isEmpty(success))success=context.getString(R.string.sucshared);
                                listener.onShareSuccess(success);
                            }
                        }else {
                            if (listener != null)listener.onShareFailure(success);
                        }
                    } catch (JSONException e){
                        // On malformed JSON neither listener callback fires.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object obj, String result) {
        if (!((Activity)context).isFinishing()) {
            switch (requestCode){
                case 102:
                    // A transport failure passes the raw result as the message.
                    if (listener != null)listener.onShareFailure(result);
                    break;
            }
        }
    }

    @Override
    public void onComplete(int requestCode, Object result) {

    }

    /**
     * 显示服务器返回代码属性对应的含义
     */
    public void showResultToast( Activity activity, String result) {
        // Reads only "msg". On code "0" the toast shows only when the message is non-empty; on any
        // other code it shows even when empty.
        if (!activity.isFinishing()) {
            try {
                JSONObject jsonObjectResult = NBSJSONObjectInstrumentation.init(result);
                String code = jsonObjectResult.optString("code");
                String success = jsonObjectResult.optString("msg");
                if ("0".equals(code)){
                    if (!StringUtils.isEmpty(success))Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(activity, success, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

        }

    }
    public interface ShareListener{
        void onShareSuccess(String msg);
        void onShareFailure(String msg);
    }
}
