/*
 * Lists the user's fan and follow messages of one category, page by page. The title and ctype come
 * from the launching intent. Every request sends the user/messagelist command with uid, app_type
 * 1, ctype and the page number, and the parsed items fill a RecyclerView through
 * MessageFansFollowAdapter. pageNo and loadingMore connect the load paths: pull-to-refresh and the
 * empty-panel retry reset to page 1, and scrolling to the end requests the next page only while
 * loadingMore is false. showMessages moves pageNo forward and compares it with totalPages to allow
 * or stop further pages, while showErrorOrEmpty closes the loading and refresh indicators after a
 * failure or an empty reply.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelPersonal.adapter.MessageFansFollowAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.MessageUserInfoBean;
import com.valvato.wzhouhui.modelZone.listener.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//消息 粉丝 关注
public class MessageFansFollowActivity extends BaseActivity implements View.OnClickListener {


    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    /**
     * Page the next request asks for; it begins at 1, is reset to 1 by refresh or retry, and is
     * increased once a page has been shown.
     */
    private int pageNo = 1;
    private String type;
    private String title;
    /**
     * Category sent as ctype with each request, taken from the intent extra of the same name.
     */
    private String ctype;
    /**
     * While true, onLoadMore does nothing. It becomes false only in showMessages when pages
     * remain, so a load-more whose reply fails or is empty leaves it true and scrolling sends no
     * further requests until a refresh or retry.
     */
    private boolean loadingMore;


    private MessageFansFollowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_fans_follow);
        initViews();
        // initViews has to run first, since loadMessages uses refreshLayout, which initViews
        // assigns.
        loadMessages();
    }

    private void initViews() {

        EmptyViewHelper.getInstance(this).init(this, findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again from page 1, and the flag blocks scroll-triggered loads until
                // this reply arrives.
                loadingMore = true;
                pageNo = 1;
                loadMessages();
            }
        });
        EmptyViewHelper.getInstance(this).setEmptyText(getString(R.string.emptynewyet));//无消息
        EmptyViewHelper.getInstance(this).setEmptyImage(R.drawable.message_icon);


        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        ctype = intent.getStringExtra("ctype");

        ((TextView) findViewById(R.id.center_title)).setText(title);
        findViewById(R.id.left_layout).setOnClickListener(this);

        listView = (RecyclerView) findViewById(R.id.home_goods_listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.wuzhouhui_theme_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadingMore = true;
                pageNo = 1;
                loadMessages();
            }
        });
        adapter = new MessageFansFollowAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.addOnScrollListener(scrollListener);
    }

    private void loadMessages() {
        // A pull-to-refresh already shows its own spinner, so the full-screen loading state is
        // used only for the other loads.
        if (!refreshLayout.isRefreshing()) {
            EmptyViewHelper.getInstance(this).showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", "user/messagelist");
        HashMap<String, Object> data = new HashMap<>();
        data.put("uid", AppUtils.getUid(getApplicationContext()));
        data.put("app_type", 1);
        data.put("ctype", ctype);
        data.put("page", pageNo);
        // Parameters travel as a JSON string under the data key, next to the command name under
        // cmd.
        params.put("data", JsonUtils.toJson(data));
        // The reply handlers below ignore this type value of 1 and parse every reply as a message
        // page.
        sendRequest(1, ApiUrls.COMMAND_URL, params);
    }

    LoadMoreListener scrollListener = new LoadMoreListener() {
        @Override
        public void onScrollUp() {

        }

        @Override
        public void onScrollDown() {

        }

        @Override
        public void onLoadMore() {
            // The flag is set before sending so that repeated end-of-list callbacks cannot request
            // the same page twice.
            if (!loadingMore) {
                loadingMore = true;
                loadMessages();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    protected void onRequestSuccess(int type, String json) {
        super.onRequestSuccess(type, json);
        ArrayList<MessageUserInfoBean> messages = null;
        String totalPages = null;
        try {
            JSONObject output = new JSONObject(json);
            // Any code other than "0" leaves messages null, which is reported as an error.
            if ("0".equals(output.optString("code"))) {
                messages = new ArrayList<>();
                JSONObject data = output.optJSONObject("data");
                String curPage = data.optString("curPage");
                String pageSize = data.optString("pageSize");
                totalPages = data.optString("totalPages");
                String count = data.optString("count");
                String totalCount = data.optString("totalCount");
                JSONArray array = data.optJSONArray("messageList");
                for (int i = 0; i < array.length(); i++) {
                    MessageUserInfoBean bean = new MessageUserInfoBean();
                    JSONObject obj = array.optJSONObject(i);
                    bean.setContent(obj.optString("content")); // "content": "内容",
                    bean.setAdd_time(obj.optString("add_time"));// "add_time": "发布时间",
                    bean.setAvatar(obj.optString("avatar"));// "avatar": "头像",
                    bean.setCtype(obj.optString("ctype"));// "ctype": "消息类型",
                    bean.setId(obj.optString("id"));// "id": "消息id",
                    bean.setImage(obj.optString("image"));// "image": "产品图片",
                    bean.setNickname(obj.optString("nickname"));// "nickname": "用户名",
                    bean.setRel_id(obj.optString("rel_id"));// "rel_id": "关联id",
                    bean.setRel_user_id(obj.optString("rel_user_id"));// "rel_user_id": "关联用户id",
                    bean.setSta(obj.optString("sta"));// "sta": "消息状态",
                    bean.setUser_id(obj.optString("user_id"));// "user_id": "消息拥有者id",
                    bean.setUsername(obj.optString("username"));// "username": "关联用户名称"
                    // Each item also records pid.
                    bean.setPid(obj.optString("pid"));
                    messages.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means a non-zero code or an exception before the list existed. An empty list shows
        // the empty panel on any page, not only the first.
        if (messages == null) {
            showErrorOrEmpty(true);
        } else {
            if (messages.size() > 0) {
                showMessages(messages, totalPages);
                EmptyViewHelper.getInstance(this).showContent();
            } else {
                showErrorOrEmpty(false);
            }
        }
    }

    @Override
    protected void onRequestFailure(int type, String json) {
        super.onRequestFailure(type, json);
        showErrorOrEmpty(true);
    }

    //显示消息
    private void showMessages(ArrayList<MessageUserInfoBean> messages, String totalPages) {
        // The first page replaces the adapter's list, so refreshing discards earlier pages; later
        // pages are appended.
        if (pageNo == 1) {
            if (messages != null && messages.size() > 0) {
                adapter.setMessages(messages);
            } else {
                showErrorOrEmpty(false);
            }
        } else {
            adapter.addMessages(messages);
        }

        // With totalPages "2": after page 1, 2 > 1 clears loadingMore and shows a LOADING footer.
        // After page 2, 2 <= 2 sets LOAD_END and keeps loadingMore true, and pageNo becomes 3.
        if (Integer.parseInt(totalPages) <= pageNo) {
            adapter.setLoadState(MessageFansFollowAdapter.LOAD_STATE.LOAD_END);
            loadingMore = true;
        } else {
            loadingMore = false;
            adapter.setLoadState(MessageFansFollowAdapter.LOAD_STATE.LOADING);
        }
        adapter.notifyDataSetChanged();
        pageNo++;

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Both progress indicators are stopped before the error or empty view is shown, so neither is
     * left spinning.
     */
    private void showErrorOrEmpty(boolean isError) {
        EmptyViewHelper.getInstance(this).hideLoading();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (isError) {
            EmptyViewHelper.getInstance(this).showError();
        } else {
            EmptyViewHelper.getInstance(this).showEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The left header area closes this screen.
            case R.id.left_layout:
                finish();
                break;
        }
    }
}
