/*
 * Shows a paged list of users in one of three modes picked by the launching intent: accounts a
 * user follows (type 0), that user's followers (type 1), or users who liked a post (type 2).
 * initData reads the mode and id, and initView builds the list and sends the first request. Each
 * response is parsed into the shared followData, which gathers pages and is handed to the adapter.
 * The isLoading flag is set in requestList and cleared in onLoadFinished, so only one page request
 * runs at a time. Follow taps go through the presenter, and follow-change notifications either
 * reload the list or update one row's status.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.adapter.FollowersAdapter;
import com.valvato.wzhouhui.modelZone.bean.FollowListBean;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowPresenter;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeNotifier;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 关注、粉丝或点赞者列表
 */
public class FollowersActivity extends BaseActivity implements ResponseCallback,
        FollowersAdapter.FollowListener, FollowChangeObserver, FollowPresenter.FollowListener {

    /**
     * Guards loadData. It is true from requestList until onLoadFinished, so scroll events or retry
     * taps during a request do not start a second one.
     */
    public boolean isLoading = false;
    /**
     * List mode 0, 1 or 2. It decides which intent extra is read, which endpoint is called and
     * which title is shown.
     */
    private int type;
    private String targetUserId; // 目标用户Userid
    private String postId;
    /**
     * Number of the last page loaded. Requests ask for pageIndex + 1, and the parsers copy the
     * server's curPage back into it. For example, after page 2 arrives, pageIndex is 2 and the
     * next request asks for page 3.
     */
    private int pageIndex = 0;
    /**
     * The one holder for all loaded rows, null until the first parse. Both parsers append to its
     * likeList, the follow and fan lists included.
     */
    private FollowListBean followData;
    private FollowPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_followers;
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // With no extra the mode falls back to 2, the liked-by list. Any value other than 0, 1 or
        // 2 leaves both ids null, and requestList then sends nothing.
        type = data.getIntExtra("type", 2);

        switch (type) {
            case 0: // 关注
            case 1: // 粉丝
                targetUserId = data.getStringExtra("fid");
                break;
            case 2: // 点赞者
                postId = data.getStringExtra("pid");
                break;
        }
    }

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private FollowersAdapter adapter;

    @Override
    protected void initView() {
        Glide.get(this).clearMemory();
        // onDestroy removes this activity as an observer again.
        presenter = new FollowPresenter(this, this, this);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitleText();
        // The retry control on the error view reloads with the full-screen loading state.
        ActivityBinder.get(this).bindRetry(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.diazanger_listView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // followData is still null here. onRequestSuccess later gives the filled holder to
        // adapter.followList.
        adapter = new FollowersAdapter(this, followData);
        adapter.setFollowListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging trigger. When the scroll state changes and the last visible position is
                // the final adapter index, the next page is fetched if one remains. For example,
                // with 20 items, position 19 visible and curPage 1 of totalPages 3, page 2 is
                // requested.
                if (layoutManager.findLastVisibleItemPosition() == adapter
                        .getItemCount() - 1) {
                    if (!isLoading) {
                        if (followData != null
                                && followData.curPage < followData.totalPages) {
                            // The loading-more state is turned off again in onLoadFinished.
                            adapter.setLoadingMore(true);
                            // Passing false skips the full-screen loading view, so the rows
                            // already shown stay visible.
                            loadData(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 加载正文
        loadData(true);
    }

    private void setTitleText() {
        switch (type) {
            case 0:
                titleBar.setTextCenter(R.string.careabout);
                break;
            case 1:
                titleBar.setTextCenter(R.string.fensi);
                break;
            case 2:
                titleBar.setTextCenter(R.string.dianzanzhe);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the notifier from calling onChanged on this activity after it is
        // destroyed.
        presenter.removeObserver(this);
    }

    /**
     * Does nothing while a request is running. The adapter is notified first, so a list that
     * onChanged has emptied redraws before the reload arrives.
     */
    private void loadData(boolean showBinding) {
        if (!isLoading) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (showBinding) {
                ActivityBinder.get(this).showLoading();
            }
            requestList();
        }
    }

    // 获取数据
    private void requestList() {
        // Set before the request goes out. Only onLoadFinished clears it.
        isLoading = true;
        HashMap<String, Object> params = new HashMap<>();
        // The follow and fan lists share one endpoint and are told apart by the type parameter.
        // Request code 101 sends the reply to parseFollowList. Likes use code 102 with a fixed
        // page size of 20. An id is only sent when it is non-empty.
        if (type == 0 || type == 1) {
            params.put("type", type);
            params.put("page", pageIndex + 1);
            if (!StringUtils.isEmpty(targetUserId)) {
                params.put("fid", targetUserId);
            }
            ApiClient.request(101, AppConfig.USER_URL, "user/followlists", params,
                    this);
        } else if (type == 2) {
            params.put("page_size", "20");
            params.put("page", pageIndex + 1);
            if (!StringUtils.isEmpty(postId)) {
                params.put("pid", postId);
            }
            ApiClient.request(102, AppConfig.POST_URL,
                    "post/likelists", params, this);
        }

    }

    // 解析点赞者数据
    private FollowListBean parseLikeList(String content) {
        // Appends this page's entries to the rows already held instead of replacing them. A full
        // reload therefore has to clear or null followData first. The data field is read as a
        // string and parsed again as an object. On a JSON error the trace is printed and whatever
        // was set so far is returned.
        if (followData == null) {
            followData = new FollowListBean();
        }
        try {
            JSONObject dataJson = new JSONObject(content);
            String data = dataJson.optString("data");
            JSONObject json = new JSONObject(data);
            followData.type = type;
            followData.count = json.optInt("count");
            followData.curPage = json.optInt("curPage");
            followData.pageSize = json.optInt("pageSize");
            followData.totalCount = json.optInt("totalCount");
            followData.totalPages = json.optInt("totalPages");
            // pageIndex follows the server's curPage, not a local counter.
            pageIndex = followData.curPage;
            if (followData.likeList == null) {
                followData.likeList = new ArrayList<>();
            }
            // getJSONArray throws when likeList is missing. The catch then leaves the paging
            // fields set but adds no rows.
            JSONArray likeList = json.getJSONArray("likeList");
            for (int i = 0; i < likeList.length(); i++) {
                FollowListBean.FollowBean user = new FollowListBean.FollowBean();
                JSONObject like = likeList.optJSONObject(i);
                // In this mode the status comes from followStatus. The follow list reads it from
                // the status field instead.
                user.followStatus = like.optString("followStatus");
                user.avatar = like.optString("avatar");
                user.dateline = like.optString("dateline");
                user.id = like.optString("id");
                user.nickname = like.optString("nickname");
                user.pid = like.optString("pid");
                user.uid = like.optString("uid");
                followData.likeList.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return followData;
    }

    // 解析关注、粉丝数据
    private FollowListBean parseFollowList(String result) {
        if (followData == null) {
            followData = new FollowListBean();
        }
        try {
            JSONObject resultObject = new JSONObject(result);
            String data = resultObject.optString("data");
            String code = resultObject.optString("code");
            // Only code "0" is parsed. Any other code leaves followData as it was, though
            // onRequestSuccess still assigns and redraws it.
            if ("0".equals(code)) {
                JSONObject json = new JSONObject(data);
                followData.type = type;
                followData.totalPages = json.optInt("totalPages");
                followData.curPage = json.optInt("curPage");
                pageIndex = followData.curPage;

                // Follow and fan rows are also kept in likeList, so the adapter and
                // findPositionByUid read a single list.
                if (followData.likeList == null) {
                    followData.likeList = new ArrayList<>();
                }
                // optJSONArray returns null when the key is absent. A page without followList then
                // only updates the paging fields.
                JSONArray followList = json.optJSONArray("followList");// 获取列表
                if (followList != null) {
                    for (int i = 0; i < followList.length(); i++) {
                        FollowListBean.FollowBean item = new FollowListBean.FollowBean();
                        JSONObject obj = followList.optJSONObject(i);
                        item.followStatus = obj.optString("status");// 关注状态
                        item.avatar = obj.optString("avatar"); // 用户头像
                        item.dateline = obj.optString("dateline");
                        item.nickname = obj.optString("nickname");// 用户昵称
                        item.uid = obj.optString("uid");// 用户id
                        followData.likeList.add(item);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return followData;
    }

    /**
     * Row index of the latest follow request, recorded by followUser.
     */
    private int pendingPosition;

    private void followUser(String uid, int position) {
        String myId = UserSession.getUserId();
        // Tapping your own entry does nothing: no dialog is shown and no request is sent.
        // followUser passes "0" as the first argument to requestFollow, and unfollowUser passes
        // "1".
        if (!uid.equals(myId)) {
            pendingPosition = position;
            LoadingDialog.show(this, R.string.loading, true);
            presenter.requestFollow("0", uid, null);
        }
    }


    private void unfollowUser(String uid, int position) {
        String myId = UserSession.getUserId();
        if (!uid.equals(myId)) {
            LoadingDialog.show(this, R.string.loading, true);
            presenter.requestFollow("1", uid, null);
        }
    }

    /**
     * Code "0" shows the success toast. Otherwise the server's message is shown, with fixed text
     * when the message is empty. A body that cannot be parsed also shows the failure text. Null
     * content shows nothing.
     */
    private void showFollowResult(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("message");
                if ("0".equals(code)) {
                    ToastUtil.show(this, "关注成功");
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = "关注失败";
                    }
                    ToastUtil.show(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, "关注失败");
            }
        }
    }

    /**
     * Same rules as showFollowResult, with the unfollow wording.
     */
    private void showUnfollowResult(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("message");
                if ("0".equals(code)) {
                    ToastUtil.show(this, "取消关注成功");
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = "取消关注失败";
                    }
                    ToastUtil.show(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, "取消关注失败");
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object result, String strResult) {
        // Replies that arrive after the activity is finishing are ignored.
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 101:
                ActivityBinder.get(this).showContent();
                parseFollowList(strResult);
                // The adapter gets the same instance each time. A full redraw shows the rows just
                // appended.
                adapter.followList = followData;
                adapter.notifyDataSetChanged();
                break;
            case 102:
                // 点赞者的列表加载
                ActivityBinder.get(this).showContent();
                parseLikeList(strResult);
                adapter.followList = followData;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoadFailed(int requestCode, Object result) {
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 101:
            case 102:
                // The error view replaces the content, and its retry calls loadData(true).
                ActivityBinder.get(this).showError();
                break;
        }
    }

    @Override
    public void onLoadFinished(int requestCode, Object result) {
        if (context == null || isFinishing()) {
            return;
        }
        // Clearing isLoading here is what lets the next scroll or retry send a request. If this
        // returns early because the activity is finishing, the flag stays set.
        adapter.setLoadingMore(false);
        isLoading = false;
        LoadingDialog.dismiss();
    }

    @Override
    public void onFollow(String uid, int pos) {
        followUser(uid, pos);
    }

    @Override
    public void onUnfollow(String uid, int position) {
        unfollowUser(uid, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 with result 888 triggers a full reload. pageIndex goes to 0 and
        // followData to null, so the parser builds a fresh holder instead of appending.
        if (requestCode == 3) {
            if (resultCode == 888) {
                pageIndex = 0;
                followData = null;
                loadData(true);
            }
        }
    }

    @Override
    public void onChanged(FollowChangeNotifier result, Object extra, boolean like) {
        // A type other than "-1" reloads the whole list; the holder is kept but its rows are
        // cleared. Type "-1" only updates the row with the matching uid.
        RecommendData item = (RecommendData) extra;

        if (!"-1".equals(item.getType())) {
            // 刷新列表
            pageIndex = 0;
            if (followData != null && followData.likeList != null) {
                followData.likeList.clear();
            }
            loadData(true);
        } else {
            int position = findPositionByUid(item.getUid());
            if(position >= 0){
                    String status = adapter.getFollowStatus(position);
                    // Status changes: a like notification moves "1" to "3" and "0" to "2"; the
                    // opposite moves "3" to "1" and "2" to "0". Any other status stays as it is,
                    // but the row is still redrawn. For example, a row at "0" becomes "2".
                    if (like) {
                        if (status.equals("1")) {
                            adapter.setFollowStatus(position, "3");
                        } else if (status.equals("0")) {
                            adapter.setFollowStatus(position,"2");
                        }
                    } else {
                        if (status.equals("3")) {
                            adapter.setFollowStatus(position,"1");
                        } else if (status.equals("2")) {
                            adapter.setFollowStatus(position,"0");
                        }
                    }
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Linear search that returns the first row whose uid matches. It returns -1 when there is no
     * data or no match. uid must not be null, since equals is called on it.
     */
    private int findPositionByUid(String uid) {
        int res = -1;
        for (int i = 0; followData != null && followData.likeList != null
                && i < followData.likeList.size(); i++) {
            if (uid.equals(followData.likeList.get(i).uid)) {
                res = i;
                break;
            }
        }
        return res;
    }

    @Override
    public void onSuccess(String extra, boolean toFollow) {
        LoadingDialog.dismiss();
        if (toFollow) {
            showFollowResult(extra);
        } else {
            showUnfollowResult(extra);
        }
    }

    @Override
    public void onFailure(String extra, boolean toFollow) {
        // Shows fixed failure text chosen by toFollow.
        ToastUtil.show(this, toFollow ? "关注失败" : "取消关注失败");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Static listener that holds an explicit activity reference and finishes it. The finish call
     * is wrapped in the trace engine's enter and exit calls.
     */
    static class CloseClickListener implements View.OnClickListener {
        final FollowersActivity activity;

        CloseClickListener(FollowersActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            this.activity.finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Same pattern as CloseClickListener, but it calls loadData(true) to reload with the
     * full-screen loading view.
     */
    static class ReloadClickListener implements View.OnClickListener {
        final FollowersActivity activity;

        ReloadClickListener(FollowersActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            this.activity.loadData(true);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Uses the same end-of-list and remaining-pages check as the listener built in initView, but
     * does not test isLoading or set the loading-more footer. loadData still ignores the call
     * while a request is running.
     */
    static class PagingScrollListener extends RecyclerView.OnScrollListener {
        final FollowersActivity activity;
        final LinearLayoutManager layoutManager;

        PagingScrollListener(FollowersActivity activity, LinearLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // Load the next page once the last item is visible and more pages remain
            if (this.layoutManager.findLastVisibleItemPosition() == this.activity.adapter.getItemCount() - 1 && this.activity.followData != null && this.activity.followData.curPage < this.activity.followData.totalPages) {
                this.activity.loadData(false);
            }

        }
    }
}
