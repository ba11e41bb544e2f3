/*
 * Posts a comment to the zone API. On success it builds a CommendPerson from the submitted values
 * and the stored user profile, broadcasts it through the shared ChangeNotifier and hands it to the
 * CommentListener. submitComment stores the request values in fields that onSuccess reads back, so
 * a second submit before the first reply overwrites what that reply will use. Observers are added
 * in the constructor and removed by setDataListener. The context must be an Activity, because both
 * response callbacks cast it to check isFinishing.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import android.app.Activity;
import android.content.Context;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加评论的相关业务
 */
public class CommentPresenter implements RequestHelper.ResponseListener{
    private Context context;
    private CommentListener listener;
    /**
     * Tag sent with each request. The callbacks act only on replies tagged 103.
     */
    private final int requestCode=103;
    private String comment, postId, atId,atName;
    public ChangeNotifier commentRepository;

    public CommentPresenter(Context context, CommentListener listener, ChangeObserver changeObserver) {
        this.context = context;
        this.listener = listener;
        // The field is always null here, so every instance uses the same singleton notifier and
        // observers from all instances share it.
        if (commentRepository==null) commentRepository=ChangeNotifier.getInstance();
        if (changeObserver != null) commentRepository.addObserver(changeObserver);
    }

    public void setDataListener(ChangeObserver changeObserver){
        // Unregisters the given observer, undoing the constructor's addObserver.
        commentRepository.removeObserver(changeObserver);
    }

    public void submitComment(String comment, String postId, String atId,String atName){
        this.comment=comment;
        this.postId=postId;
        this.atId=atId;
        this.atName=atName;
        ProgressHelper.showMessageResId(context, R.string.loading,true);
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("pid",postId);
        map.put("comment",comment);
        // fid is left out only when atId is null. An empty string is still sent.
        if (atId!=null)map.put("fid",atId);
        RequestHelper.dispatchRequest(requestCode, ApiConfig.ZONE_BASE_URL,ApiPaths.userComment,map,this);
    }


    @Override
    public void onSuccess(int requestCode, Object obj, String result) {
        // The progress dialog is dismissed before the finishing check, so it closes even when the
        // activity is going away.
        ProgressHelper.dismiss();
        if (!((Activity)context).isFinishing()) {
            switch (requestCode){
                case 103:

                    try {
                        JSONObject jsonObjectResult = NBSJSONObjectInstrumentation.init(result);
                        String code = jsonObjectResult.optString("code");
                        String success = jsonObjectResult.optString("message");
                        // Code "0" means success. The server reply is not read for the new record,
                        // so dateline, id and useip are empty, and an empty @ name or id becomes
                        // "".
                        if ("0".equals(code)){
                            CommendPerson commendPerson=new CommendPerson();
                            commendPerson.setAuthor(AppPreferences.getNickname());
                            commendPerson.setAt(StringUtils.isEmpty(atName)?"":atName);
                            commendPerson.setAvatar(AppPreferences.getString("photo",""));
                            commendPerson.setPid(postId);
                            commendPerson.setComment(comment);
                            commendPerson.setDateline("");
                            commendPerson.setAtid(StringUtils.isEmpty(atId)?"":atId);
                            commendPerson.setId("");
                            commendPerson.setUseip("");
                            // Every observer registered by any CommentPresenter receives the new
                            // record before the listener gets it together with the server message.
                            commentRepository.setChanged();
                            commentRepository.notifyObservers(commendPerson);
                            if (listener!=null)listener.onCommentSuccess(commendPerson,success);
                        }else {
                            if (listener!=null){
                                listener.onCommentFailure(code, success);
                            }
                        }
                    } catch (JSONException e){
                        // On malformed JSON no listener callback fires. Only the stack trace is
                        // printed.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object obj, String result) {
        ProgressHelper.dismiss();
        if (!((Activity)context).isFinishing()) {
            switch (requestCode){
                case 103:
                    // A transport failure passes a null code and the raw result as the message.
                    if (listener!=null)listener.onCommentFailure(null, result);
                    break;
            }
        }
    }

    @Override
    public void onComplete(int requestCode, Object result) {

    }

    public interface CommentListener{
        void onCommentSuccess(CommendPerson bean,String msg);
        void onCommentFailure(String code, String msg);
    }
}
