/*
 * Base activity that keeps the current user id in step with login state, registers itself with
 * ActivityHolder for its lifetime, and turns HTTP responses into hooks that subclasses override.
 * onCreate and onResume both reread userId, falling back to "0" when no one is logged in.
 * requestData sends the map through HttpClient with an ActivityRequestCallback that remembers the
 * request id. That callback forwards success, failure and finish to onDataLoaded, onDataError and
 * onRequestFinished.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.Logger;

import java.util.HashMap;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    /**
     * "0" is the value used whenever LoginManager reports no login.
     */
    protected String userId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("savedInstanceState IS NULL？" + (savedInstanceState == null));

        context = this;
        if (LoginManager.getInstance().isLoggedIn()) {
            userId = AppUtils.getUserId(AppContext.getContext());
        } else {
            userId = "0";
        }
        // Paired with removeActivity in onDestroy, so ActivityHolder only lists activities that
        // have not been destroyed.
        ActivityHolder.addActivity(this);

    }

    /**
     * Since super is not called, none of the view or fragment state the framework would normally
     * write into outState is kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save any state
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume so a login or logout made on another screen is picked up when
        // returning here.
        if (LoginManager.getInstance().isLoggedIn()) {
            userId = AppUtils.getUserId(AppContext.getContext());
        } else {
            userId = "0";
        }
    }

    @Override
    protected void onPause() {
        AppUtils.hideSoftInput(BaseFragmentActivity.this, new View(BaseFragmentActivity.this));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHolder.removeActivity(this);
    }

    /**
     * The requestId travels with the callback, so one activity can issue several requests and tell
     * the responses apart in the hooks.
     */
    public void requestData(int requestId, String url, HashMap<String, String> map) {
        HttpClient.request(url, new MyTextRequestParams(map), new
                ActivityRequestCallback(requestId));
    }

    /**
     * Default does nothing; body is never null here because the callback turns null into "".
     */
    protected void onDataLoaded(int requestId, String body) {
    }

    protected void onDataError(int requestId, String msg) {
    }

    protected void onRequestFinished(int requestId) {

    }

    class ActivityRequestCallback extends ResponseCallback {
        private int requestId;

        public ActivityRequestCallback(int mRequestId) {
            requestId = mRequestId;
        }

        @Override
        public void onFinish() {
            onRequestFinished(requestId);
        }

        @Override
        public void onSuccess(String body) {
            // A null body becomes "", so overrides need no null check.
            body = body == null ? "" : body;
            onDataLoaded(requestId, body);
        }

        @Override
        public void onFailure(Throwable error, String values) {
            onDataError(requestId, values);
        }
    }

}
