/*
 * Shows the posts filed under one tag, passed in the "tag" extra, as a paged vertical list and
 * lets the user like, follow, unfollow, delete and share them. Pages are fetched by loadPosts and
 * PostListCallback then shown by showPosts, and the scroll listener asks for the next page only
 * while lastPageReached is false. Like and follow taps change the adapter's list at once, then
 * send the request; the fields likePosition, likeIndex and followPosition remember what changed so
 * that a failed response can undo it. A receiver registered in initViews and removed in onDestroy
 * swaps in posts edited on other screens, matched by pid.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.adapter.TagPostListAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.PersonCenterList;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.modelZone.listener.LoadMoreListener;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's action listener, so the adapter's list, not a copy, is what every handler
 * below reads and changes.
 */
public class TagPostListActivity extends BaseActivity implements View.OnClickListener, TagPostListAdapter.OnItemActionListener {

    private RecyclerView postRecyclerView;
    private TextView titleText;
    private TagPostListAdapter postAdapter;
    private LikeAvatarAdapter likeListAdapter;
    /**
     * Holds the last decoded page response; PostListCallback sets it and then passes it straight
     * to showPosts.
     */
    private PersonCenterList tagListBean;
    /**
     * Starts true so load-more does nothing until the first page has arrived and showPosts has set
     * it from the page count.
     */
    private boolean lastPageReached = true;
    private String tagName;
    /**
     * The page the next loadPosts call will request; showPosts increments it after each page is
     * shown, and a failed delete resets it to 1.
     */
    private int currentPage = 1;
    private ProgressDialog loadingDialog;
    /**
     * Each of these three is -1 when nothing is pending; it is set when a tap changes the list
     * ahead of the server reply and put back to -1 once a failure has been undone.
     */
    private int followPosition = -1;
    private int likePosition = -1;
    private int likeIndex = -1;
    private IntentFilter receiverFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_post_list_layout);
        initViews();
    }

    private void initViews() {
        Intent i = getIntent();
        // If the extra is missing or empty, tagName stays null, and null is both shown and sent as
        // the tag in the request.
        if (!StringUtils.isEmpty(i.getStringExtra("tag"))) {
            tagName = i.getStringExtra("tag");
        }
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("tagpostlist.action");
        // The receiver is registered on the application context, which outlives this activity, so
        // the unregister in onDestroy must stay paired with this call.
        getApplicationContext().registerReceiver(postUpdateReceiver, receiverFilter);
        titleText = (TextView) findViewById(R.id.name);
        titleText.setText("标签列表");
        TextView tag = (TextView) findViewById(R.id.biaoqian_text);
        tag.setText(tagName);
        findViewById(R.id.left_button).setOnClickListener(this);
        postRecyclerView = (RecyclerView) findViewById(R.id.home_goods_listView);
        initList();
    }


    private void initList() {
        // The listener is passed to the constructor and set again through setActionListener; both
        // refer to this activity.
        postAdapter = new TagPostListAdapter(getApplication(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        postRecyclerView.setLayoutManager(linearLayoutManager);
        postRecyclerView.addItemDecoration(new SpacingItemDecoration());
        postRecyclerView.setAdapter(postAdapter);
        postAdapter.setActionListener(this);
        postRecyclerView.addOnScrollListener(scrollListener);
        // Requests page 1 at once, because currentPage starts at 1.
        loadPosts();
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(postUpdateReceiver);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
        }
    }

    /**
     * 获取标签下的帖子列表
     */
    private void loadPosts() {
        if (currentPage == 1) {
            // The progress dialog is shown only for the first page, and PostListCallback.onFinish
            // dismisses it whatever the outcome; later pages rely on the adapter's load-state row
            // instead.
            loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        }
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", ApiCommands.TAG_POST_LIST);
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("tag", tagName);
        map.put("page", currentPage);
        // Each request asks for 5 posts, so page n holds posts 5(n-1)+1 to 5n.
        map.put("page_size", 5);
        params.put("data", JsonUtils.toJson(map));
        PostListCallback requestCallBack = new PostListCallback();
        HttpClient.post(ApiUrls.TAG_POST_LIST, params, requestCallBack);
    }

    /**
     * 显示帖子
     */
    private void showPosts(PersonCenterList tagListBean) {
        ArrayList<RecommendData> data = new ArrayList<>();
        data = tagListBean.getHotPostList();
        if (currentPage == 1) {
            postAdapter.setData(data);
        } else {
            postAdapter.addData(data);
        }
        // A non-numeric totalPages makes parseInt throw; the exception reaches the catch in
        // PostListCallback and the page is left unshown.
        if (Integer.parseInt(tagListBean.getTotalPages()) <= currentPage) {
            postAdapter.setLoadState(TagPostListAdapter.LOAD_STATE.LOAD_END);
            lastPageReached = true;
        } else {
            lastPageReached = false;
            postAdapter.setLoadState(TagPostListAdapter.LOAD_STATE.LOADING);
        }
        postAdapter.notifyDataSetChanged();
        // The increment comes after the load state has been chosen, so the comparison above uses
        // the page that has just been shown.
        currentPage++;
    }

    private void toggleLike(String islike, String id) {
        // A flag of "0" means not liked yet, so a like request is sent; any other value sends an
        // unlike.
        if ("0".equals(islike)) {
            likePost(id);
        } else {
            unlikePost(id);
        }
    }

    /**
     * Called only when a like or unlike request has been refused, with the cmd echoed in the
     * response. It undoes the change made in onLikeToggled. A refused like drops the avatar
     * inserted at index 0 and sets islike back to "0". A refused unlike puts the user back at
     * likeIndex, the slot their entry was removed from.
     */
    public void onLikeResult(String cmd) {
        // All three must be set; likeIndex is set only when onLikeToggled has removed the user
        // from the likers, so without that this handler changes nothing.
        if (likePosition != -1 && likeIndex != -1 && likeListAdapter != null) {
            ArrayList<RecommendData> list = postAdapter.getData();
            RecommendData recommendData = list.get(likePosition);
            if (cmd.equals(ApiCommands.LIKE_POST)) {
                recommendData.getLikes().remove(0);
                recommendData.setIslike("0");
                // The adapter position is taken as the list index plus one.
                postAdapter.notifyItemChanged(likePosition + 1);
                likePosition = -1;
            } else {
                ZonePerson zonePerson = new ZonePerson();
                zonePerson.setAvatar(AppUtils.getAvatar(getApplicationContext()));
                zonePerson.setNickname(AppUtils.getNickname(getApplicationContext()));
                zonePerson.setUid(AppUtils.getUid(getApplicationContext()));
                recommendData.getLikes().add(likeIndex, zonePerson);
                postAdapter.notifyItemChanged(likePosition + 1);
                likeIndex = -1;
                likePosition = -1;
            }
        }
    }

    @Override
    public void onLikeToggled(int likeStatus, int position, LikeAvatarAdapter likeAdapter, RecyclerView likeRecyclerView) {
        likeListAdapter = likeAdapter;
        likePosition = position;
        ArrayList<RecommendData> list = postAdapter.getData();
        String islike = list.get(position).getIslike();
        toggleLike(islike, list.get(position).getPid());
        // The flag is flipped after toggleLike has read the old value, so the request matches the
        // state before the tap.
        list.get(position).setIslike("0".equals(islike) ? "1" : "0");
        ArrayList<ZonePerson> likes = list.get(position).getLikes();
        if (likeStatus == 0) {
            ZonePerson zonePerson = new ZonePerson();
            zonePerson.setAvatar(AppUtils.getAvatar(getApplicationContext()));
            zonePerson.setNickname(AppUtils.getNickname(getApplicationContext()));
            zonePerson.setUid(AppUtils.getUid(getApplicationContext()));
            likes.add(0, zonePerson);
            likeAdapter.notifyDataSetChanged();
            postAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < likes.size(); i++) {
                ZonePerson zonePerson = likes.get(i);
                if (AppUtils.getUid(getApplicationContext()).equals(zonePerson.getUid())) {
                    likeIndex = i;
                    likes.remove(i);
                    likeAdapter.notifyDataSetChanged();
                    postAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 点赞
     */
    private void likePost(String id) {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", ApiCommands.LIKE_POST);
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("pid", id);
        params.put("data", JsonUtils.toJson(map));
        LikeCallback likeCallback = new LikeCallback();
        HttpClient.post(ApiUrls.LIKE_POST, params, likeCallback);
    }


    /**
     * 取消点赞
     */
    private void unlikePost(String id) {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", ApiCommands.UNLIKE_POST);
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("pid", id);
        params.put("data", JsonUtils.toJson(map));
        LikeCallback likeCallback = new LikeCallback();
        HttpClient.post(ApiUrls.UNLIKE_POST, params, likeCallback);
    }


    /**
     * Sends a follow for "0" and an unfollow for any other value. onFollow always passes "0" and
     * onUnfollow always passes "1", so each tap fixes the direction.
     */
    private void toggleFollowUser(String followedUser, String id) {
        if ("0".equals(followedUser)) {
            favoritePost(id);
        } else {
            unfavoritePost(id);
        }
    }

    /**
     * 关注用户
     */
    private void favoritePost(String uid) {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", ApiCommands.FOLLOW_USER);
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));//操作者
        map.put("fid", uid);//帖子作者uid
        params.put("data", JsonUtils.toJson(map));
        FollowUserCallback requestCallBack = new FollowUserCallback();
        HttpClient.post(ApiUrls.FOLLOW_USER, params, requestCallBack);
    }

    /**
     * 取消关注
     */
    private void unfavoritePost(String uid) {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", ApiCommands.UNFOLLOW_USER);
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));//操作者
        map.put("fid", uid);//移除的关注
        params.put("data", JsonUtils.toJson(map));
        UnfollowUserCallback requestCallBack = new UnfollowUserCallback();
        HttpClient.post(ApiUrls.UNFOLLOW_USER, params, requestCallBack);
    }


    /**
     * Undoes an optimistic follow change after a refused request. Action 0 sets followed back to
     * "0" on every post by the author of the row at followPosition, and any other action sets it
     * back to "1". If that position is now past the end of the list, uid is null and only posts
     * whose uid is also null match.
     */
    private void resetFollowState( int action) {
        if (followPosition != -1 && postAdapter != null) {
            ArrayList<RecommendData> list = postAdapter.getData();
            String uid = followPosition < list.size() ? list.get(followPosition).getUid() : null;
            if (action == 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(uid, list.get(i).getUid())) {
                        list.get(i).setFollowed("0");
                    }
                }
                postAdapter.notifyDataSetChanged();
                followPosition = -1;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(uid, list.get(i).getUid())) {
                        list.get(i).setFollowed("1");
                    }
                }
                postAdapter.notifyDataSetChanged();
                followPosition = -1;
            }
        }
    }


    @Override
    public void onFollow(int followPosition) {
        ArrayList<RecommendData> recommendDatas = postAdapter.getData();
        String followedUser = "0";
        toggleFollowUser(followedUser, recommendDatas.get(followPosition).getUid());
        this.followPosition = followPosition;
        for(int i=0; i<recommendDatas.size();i++){
            RecommendData r = recommendDatas.get(i);
            if (TextUtils.equals(recommendDatas.get(followPosition).getUid(), r.getUid())) {
                r.setFollowed("1");
            }
        }
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnfollow(int unfollowPosition) {
        ArrayList<RecommendData> recommendDatas = postAdapter.getData();
        String followedUser = "1";
        toggleFollowUser(followedUser, recommendDatas.get(unfollowPosition).getUid());
        this.followPosition = unfollowPosition;
        for(int i=0;i<recommendDatas.size();i++){
            RecommendData r = recommendDatas.get(i);
            if (TextUtils.equals(recommendDatas.get(unfollowPosition).getUid(), r.getUid())) {
                r.setFollowed("0");
            }
        }
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelRecommend(final int position, final String id) {
        DialogUtils.showDialog(this, null, "删除此帖子?", getString(R.string.dialog_ok), null, getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAdapter.getData().remove(position);
                postAdapter.notifyDataSetChanged();
                deletePost(id);
            }
        }, null, null);
    }


    @Override
    public void postRequest(String url, MyTextRequestParams params, String id) {
        HttpClient.post(url, params, new ToastResponseCallback());
        if (LoginManager.getInstance().isLoggedIn() && AppUtils.hasUserInfo(getApplicationContext())) {
            awardSharePoints(id);
        }
    }

    private void awardSharePoints(String id) {
        MyTextRequestParams params = new MyTextRequestParams();
        // Reports a share_post action for this post, with app_type "1", so the server can grant
        // points for the share.
        params.put("cmd", "points/create");
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", AppUtils.getUid(getApplicationContext()));//操作者
        map.put("app_type", "1");//应用
        map.put("rule_action", "share_post");//规则
        map.put("ext_rel_id", id);//ID
        params.put("data", JsonUtils.toJson(map));
        PointsResponseCallback requestCallBack = new PointsResponseCallback();
        HttpClient.post(ApiUrls.CREATE_POINTS, params, requestCallBack);
    }



    /**
     * 删除自己的帖子
     */
    private void deletePost(String id) {
        MyTextRequestParams params = new MyTextRequestParams();
        params.put("cmd", "user/droppost");
        HashMap<String, Object> map = new HashMap<>();
        String uid = AppUtils.getUid(getApplicationContext());
        map.put("pid", id);
        map.put("uid", uid);
        params.put("data", JsonUtils.toJson(map));
        DeletePostCallback requestCallBack = new DeletePostCallback();
        HttpClient.post(ApiUrls.DROP_POST, params, requestCallBack);
    }

    class PostListCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            if (result != null) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                    String code = response.optString("code");
                    String cmd = response.optString("cmd");
                    String time = response.optString("time");
                    String message = response.optString("message");
                    if ("0".equals(code)) {
                        String data = response.optString("data");
                        Gson gson = new Gson();
                        tagListBean = gson.fromJson(data, PersonCenterList.class);
                        showPosts(tagListBean);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable ex, String content) {
            super.onError(ex, content);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 喜欢
     */
    class LikeCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            if (result != null) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                    String code = response.optString("code");
                    String cmd = response.optString("cmd");
                    String msg = response.optString("message");
                    if (!"0".equals(code)) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        onLikeResult(cmd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable ex, String content) {
            super.onError(ex, content);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    /**
     * 关注
     */
    class FollowUserCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            if (result != null) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                    String code = response.optString("code");
                    String cmd = response.optString("cmd");
                    String msg = response.optString("message");
                    // A refused follow undoes the optimistic change. On success the two broadcasts
                    // tell other screens that listen for those actions that follow state has
                    // changed.
                    if (!"0".equals(code)) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        resetFollowState( 0);
                    } else {
                        Intent followIntent = new Intent();
                        followIntent.setAction("follow.filt");
                        sendBroadcast(followIntent);
                        Intent recommendIntent = new Intent();
                        recommendIntent.setAction("updata.zonerecommed");
                        sendBroadcast(recommendIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable ex, String content) {
            super.onError(ex, content);
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);

        }
    }

    /**
     * 取消关注
     */
    class UnfollowUserCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            if (result != null) {
                JSONObject response;
                try {
                    response = new JSONObject(result);
                    String code = response.optString("code");
                    String cmd = response.optString("cmd");
                    String msg = response.optString("message");
                    // A refused unfollow sets followed back to "1" on that author's posts. On
                    // success the same two broadcasts as for a follow are sent.
                    if (!"0".equals(code)) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        resetFollowState( 1);
                    } else {
                        Intent followIntent = new Intent();
                        followIntent.setAction("follow.filt");
                        sendBroadcast(followIntent);
                        Intent recommendIntent = new Intent();
                        recommendIntent.setAction("updata.zonerecommed");
                        sendBroadcast(recommendIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Replaces every loaded post whose pid matches the broadcast's "recommendData" extra with that
     * object, and then redraws the list.
     */
    BroadcastReceiver postUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("tagpostlist.action".equals(action)) {
                RecommendData recommendData = (RecommendData) intent
                        .getSerializableExtra("recommendData");
                ArrayList<RecommendData> postData = postAdapter.getData();
                if (postData != null) {
                    for (int i = 0; i < postData.size(); i++) {
                        if (postData.get(i).getPid()
                                .equals(recommendData.getPid())) {
                            postData.set(i, recommendData);
                        }
                    }
                    if (postAdapter != null) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    class PointsResponseCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                if ("0".equals(code)) {
                    if (!StringUtils.isEmpty(message)) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Handles the share request's reply. It reads the "msg" key, unlike the other callbacks, which
     * read "message".
     */
    class ToastResponseCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            JSONObject response;
            try {
                response = new JSONObject(result);
                String code = response.optString("code");
                String msg = response.optString("msg");
                if ("0".equals(code)) {
                    if (!StringUtils.isEmpty(msg)) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    LoadMoreListener scrollListener = new LoadMoreListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrollUp() {

        }

        @Override
        public void onScrollDown() {

        }

        @Override
        public void onLoadMore() {
            if (!lastPageReached) {
                lastPageReached = true;
                loadPosts();
            }
        }
    };

    class DeletePostCallback extends ResponseCallback {
        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String status = jsonObject.optString("code");
                if ("0".equals(status)) {
                    Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setAction("zone.filter");
                    sendBroadcast(intent);

                    //更新推荐页数据
                    Intent rintent = new Intent();
                    rintent.setAction("updata.zonerecommed");
                    sendBroadcast(rintent);

                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    currentPage = 1;
                    loadPosts();
                }
            } catch (Exception e) {
                e.printStackTrace(); 
            }
        }

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
        }

        @Override
        public void onFinish() {
            super.onFinish();

    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 2 reloads using the current currentPage. After any load
        // this is the next unseen page, so the result is appended rather than replacing the list.
        if (requestCode == 1 && resultCode == 2) {
            loadPosts();
        }
    }


    /**
     * Adds a 10 dp gap under every row and no other spacing.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, AppUtils.dip2px(getApplicationContext(), 10.0F));
        }
    }

}
