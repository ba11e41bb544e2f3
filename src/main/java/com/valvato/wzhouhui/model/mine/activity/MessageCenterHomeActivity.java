/*
 * Lists the message categories from "user/allmessagelist". Each reply item becomes a MessageItem
 * with title, type, latest content and unread count, and the list is handed to a MessageAdapter.
 * The request is sent from initView, again on every onResume, and from the listener given to
 * ActivityBinder. onSuccess shows content before parsing, and parsing may then switch to the
 * failure state; onFailure shows the network error state. Both error paths toast the server
 * message or a generic failure string.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.MessageAdapter;
import com.valvato.wzhouhui.model.mine.bean.MessageItem;
import com.valvato.wzhouhui.model.mine.bean.MessageContent;
import com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心首页
 */
@NBSInstrumented
public class MessageCenterHomeActivity extends BaseActivity implements ResponseCallback{

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private ArrayList<MessageItem> messageList;
    private MessageAdapter adapter;

    /**
     * Tag for the list request; the callbacks only act on code 1.
     */
    private final int requestCode = 1;
    // 粉丝、评论、关注的未读数，消息列表点开未读消息时减少
    public static int unreadFansCount;
    public static int unreadCommentCount;
    public static int unreadFollowCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_message_home;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setupViews();
        requestMessages();
    }

    private void setupViews() {
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMessages();
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.message_center);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycle_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 1));
        // The adapter is created and attached once here; each successful parse only replaces its
        // data through setData.
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the list and unread counts after the user returns
        // from a message category.
        requestMessages();
    }

    private void requestMessages() {
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // No parameters are sent; the path is resolved against AppConfig.BASE_URL.
        ApiClient.request(requestCode, AppConfig.BASE_URL, "user/allmessagelist", map, this);
    }

    private void parseMessages(String result) {
        String message = "";
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(result);
            // A missing code reads as -1, so only an explicit code of 0 counts as success; message
            // is kept for the error toast in every branch.
            int code = object.optInt("code", -1);
            message = object.optString("message");
            if (code == 0) {
                JSONObject dataObject = object.optJSONObject("data");
                // The key is read exactly as spelled here; if it is absent or empty, no items are
                // built.
                JSONArray array = dataObject.optJSONArray("messgae");
                if (array != null && array.length() > 0) {
                    messageList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        MessageItem messageItem = new MessageItem();
                        JSONObject itemObject = array.optJSONObject(i);
                        messageItem.setTitle(itemObject.optString("title"));
                        // ctype defaults to -1 when absent.
                        messageItem.setType(itemObject.optInt("ctype", -1));
                        JSONObject listObject = itemObject.optJSONObject("list");
                        MessageContent content = new MessageContent();
                        // A category with no list object gets an empty time and the emptynewyet
                        // placeholder text, so every row has content to show.
                        if (listObject != null) {
                            content.setAddTimeFriendly(listObject.optString("add_time_friendly"));
                            content.setContent(listObject.optString("content"));
                        } else {
                            content.setAddTimeFriendly("");
                            content.setContent(getResources().getString(R.string.emptynewyet));
                        }
                        messageItem.setContent(content);
                        messageItem.setUnreadTotal(itemObject.optInt("unreadTotal"));
                        messageList.add(messageItem);
                    }
                }

                // An empty list is handled like an error: toast, hidden list and failure state.
                if (messageList != null && messageList.size() > 0) {
                    adapter.setData(messageList);
                    recyclerView.setVisibility(View.VISIBLE);
                } else
                    showErrorState(message);
            } else
                showErrorState(message);
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing throws, message holds whatever was read before the exception, or "",
            // which makes the toast fall back to requestfailed.
            showErrorState(message);
        }
    }

    /**
     * Failure state for a reply that arrived but could not be used; showRetryState differs only in
     * showing the network error state instead.
     */
    private void showErrorState(String errorText) {
        ToastUtil.show(this, TextUtils.isEmpty(errorText) ? getString(R.string.requestfailed) : errorText);
        recyclerView.setVisibility(View.GONE);
        ActivityBinder.with(this).showFailure();
    }

    private void showRetryState(String errorText) {
        ToastUtil.show(this, TextUtils.isEmpty(errorText) ? getString(R.string.requestfailed) : errorText);
        recyclerView.setVisibility(View.GONE);
        ActivityBinder.with(this).showNetworkError();
    }

    @Override
    public void onSuccess(int requestCode, Object requestTag, String result) {
        switch (requestCode) {
            case 1:
                // showContent comes before parsing so that showErrorState, called during parsing,
                // can still override it with the failure state.
                ActivityBinder.with(this).showContent();
                parseMessages(result);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object requestTag) {
        switch (requestCode) {
            case 1:
                // An empty text makes the toast use the generic requestfailed string.
                showRetryState("");
                break;
        }
    }

    @Override
    public void onCancel(int requestCode, Object requestTag) {

    }
}
