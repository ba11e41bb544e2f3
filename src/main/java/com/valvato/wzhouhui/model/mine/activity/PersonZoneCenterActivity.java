/*
 * Shows one user's profile page: a header with that user's info above a paged list of their posts,
 * with like, follow, comment and delete actions. initViews picks the user from the "fid" extra or
 * from the logged-in session, then loadPosts sends both a user-info request and a post-page
 * request through ApiClient. onResponse routes each reply by request code to a parser that updates
 * the PostAdapter. Paging state is kept in curPage, personList and isLoadingMore, which the scroll
 * listener reads to fetch the next page. Like, follow and comment presenters call back here, and
 * those callbacks patch the adapter's items in place and refresh the list.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.PostAdapter;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.model.zone.adapter.listener.FollowListener;
import com.valvato.wzhouhui.model.zone.adapter.PostViewHolder;
import com.valvato.wzhouhui.model.zone.fragment.ZoneTabFragment;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.model.zone.bean.PersonCenterList;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.model.zone.bean.UserInfo;
import com.valvato.wzhouhui.model.zone.presenter.CommentAddListener;
import com.valvato.wzhouhui.model.zone.presenter.CommentRequestListener;
import com.valvato.wzhouhui.model.zone.presenter.PostActionListener;
import com.valvato.wzhouhui.model.zone.presenter.ZoneActionListener;
import com.valvato.wzhouhui.model.zone.presenter.FollowPresenter;
import com.valvato.wzhouhui.model.zone.presenter.FollowResult;
import com.valvato.wzhouhui.model.zone.presenter.LikePresenter;
import com.valvato.wzhouhui.model.zone.presenter.LikeResult;
import com.valvato.wzhouhui.model.zone.presenter.DeletePresenter;
import com.valvato.wzhouhui.model.zone.presenter.CommentPresenter;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 他的个人主页
 */
@NBSInstrumented
public class PersonZoneCenterActivity extends BaseActivity implements OnClickListener, ResponseCallback, FollowListener, CommentRequestListener,
        ZoneActionListener, FollowPresenter.FollowCallback, PostActionListener, LikePresenter.FollowCallback, DeletePresenter.CommentCallback, CommentPresenter.Callback {

    private CustomTitleBar titleBar;

    /**
     * Request codes passed to ApiClient; onResponse, onRequestFinished and onRequestFailed switch
     * on them to decide which handler gets the reply, so each value must stay distinct.
     */
    private final int toastRequestCode = 101;
    private final int userInfoRequestCode = 102;
    private final int postListRequestCode = 104;
    private final int deleteRequestCode = 105;
    /**
     * Title text; for the logged-in user's own 11-digit mobile nickname it holds the masked form
     * built in initViews.
     */
    private String userName;
    /**
     * Profile whose posts are loaded, sent as "fid" in both requests; if it is still empty after
     * initViews, the activity finishes.
     */
    private String userId;
    /**
     * Assigned only when a first page with at least one post arrives.
     */
    private String totalPages;
    private RelativeLayout emptyLayout;
    private TextView contentText;
    private Button moreButton;
    private RecyclerView recyclerView;
    private PostAdapter postAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Page number the server reported for the last parsed page; loadPosts requests curPage + 1, so
     * 0 means the next request is page 1.
     */
    private int curPage;
    /**
     * Last parsed page response; the scroll listener and getTotalPageCount read its total page
     * count, and it stays null until the first page parses.
     */
    private PersonCenterList personList;
    private UserInfo userInfo;

    /**
     * True blocks scroll-triggered loading; it starts true so no scroll load can run before the
     * first page arrives.
     */
    private boolean isLoadingMore = true;

    /**
     * Lets onResume skip the reload on the first resume, because initViews has already started
     * loading.
     */
    private boolean firstResume = true;

    /**
     * Row and position of the last like tap, stored by onLikeClick for updateLikeState; -1 means
     * none pending.
     */
    private PostViewHolder pendingHolder;
    private int clickedPosition = -1;
    private int likePosition = -1;

    private FollowPresenter followPresenter;
    private LikePresenter likePresenter;
    private DeletePresenter deletePresenter;
    private CommentPresenter commentPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_main;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initViews();

        // Each presenter gets this activity as its callback, so their results come back through
        // the interface methods below.
        followPresenter = new FollowPresenter(this, this, this);
        likePresenter = new LikePresenter(this, this, this);
        deletePresenter = new DeletePresenter(this, this);
        commentPresenter = new CommentPresenter(this, this, this);
    }

    private void initViews() {
        // 绑定页面状态，点击时重新加载第一页
        ActivityBinder.get(PersonZoneCenterActivity.class).bindTo(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFirstPage();
            }
        });

        Intent intent = getIntent();

        // No "fid" extra means the profile to show is the logged-in user's own, read from
        // UserSession.
        if (StringUtils.isEmpty(intent.getStringExtra("fid"))) {
            if (LoginManager.getInstance().isLoggedIn()) {
                userId = UserSession.getUserId();
                userName = UserSession.getNickname();
                // Masks an 11-character mobile nickname, keeping the first 3 and last 4
                // characters; for example 13812345678 becomes "wzh138****5678".
                if ((!TextUtils.isEmpty(userName)) && (AppUtils.isMobile(userName)) && (userName.length() == 11)) {
                    userName = "wzh" + userName.substring(0, 3) + "****" + userName.substring(userName.length() - 4);
                }
            } else {
                // 执行登陆
                startActivityForResult(new Intent(PersonZoneCenterActivity.this, LoginActivity.class), 1);
            }
        } else {
            userId = intent.getStringExtra("fid");
            userName = intent.getStringExtra("name");
            Logger.debug("personalzoneCenterUid:" + userId);
        }

        // 设置标题
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        // Nicknames are passed through Html.fromHtml, so HTML entities in them show as rendered
        // text in the title.
        titleBar.setTextCenter(TextUtils.isEmpty(userName) ? "" : Html.fromHtml(userName));
        titleBar.setOnClickLeftViewListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_data_layout);
        moreButton = (Button) findViewById(R.id.chakangengduo);
        moreButton.setOnClickListener(this);

        contentText = (TextView) findViewById(R.id.text_content);
        if (!TextUtils.isEmpty(userId)) {
            // Viewing someone else's profile hides the more button and shows the message used when
            // another user has shared nothing.
            if (!UserSession.getUserId().equals(userId)) {
                moreButton.setVisibility(View.GONE);
                contentText.setText(getResources().getString(R.string.pserson_unshare_msg));
            }
            // 初始化数据:
            recyclerView = (RecyclerView) findViewById(R.id.home_goods_listView);
            initRecyclerView();
            // Loading only starts after initRecyclerView, because the response handlers write into
            // postAdapter.
            loadPosts();// 网络请求帖子列表
        } else {
            // No user id could be resolved, either from the extra or from the session, so the page
            // closes with a failure toast.
            finish();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the like, follow and comment presenters from this activity when it is
        // destroyed.
        likePresenter.detach(this);
        followPresenter.detach(this);
        commentPresenter.detach(this);
    }

    public int getCurPage() {
        return curPage;
    }

    /**
     * Returns 0 when personList is still null or its total is not a number, because both cases
     * throw inside the try.
     */
    public int getTotalPageCount() {
        int pages = 0;
        try {
            pages = Integer.parseInt(personList.getTotalPages());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // The adapter receives userId and later the parsed UserInfo; the comment in
        // updateLikeState notes that its first row is a header.
        postAdapter = new PostAdapter(this, userId);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(postAdapter);

        postAdapter.setListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling changes state with the last row visible, no
                // load is in flight, and the last parsed page is below the total; for example
                // curPage 2 of 5 requests page 3.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == postAdapter.getItemCount() - 1 && !isLoadingMore) {
                    if (personList != null && (curPage < Integer.parseInt(personList.getTotalPages()))) {
                        isLoadingMore = true;
                        // Footer state 1 is the value set while more pages remain to load.
                        postAdapter.setFooterState(1);
                        loadPosts();
                    }
                }
            }
        });
    }

    /**
     * 是否有对话框显示
     */
    public boolean isDialogShowing() {
        return ActivityBinder.get(PersonZoneCenterActivity.class).isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chakangengduo:
            // Opens the image selector only when the page-state binder has no dialog showing;
            // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
            if (!isDialogShowing()) {
                Intent openCameraIntent = new Intent(this,MultiImageSelectorActivity.class);
                openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openCameraIntent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows any server message, and when the code is not "0" asks updateLikeState to change the
     * tapped row using the isLike value the presenter reported.
     */
    private void handleLikeResult(String jsonData, boolean isLike) {
        if (jsonData != null) {
            try {
                JSONObject allData = new JSONObject(jsonData);
                String code = allData.optString("code");
                String cmd = allData.optString("cmd");
                String message = allData.optString("message");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(this, message);
                }
                if (!"0".equals(code)) {
                    updateLikeState(isLike);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A fresh UserInfo replaces the field on every reply, even on error; only code "0" fills it,
     * passes it to the adapter and switches the binder to content.
     */
    private void parseUserInfo(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            String code = object.optString("code");
            userInfo = new UserInfo();
            if ("0".equals(code)) {
                JSONObject data = object.optJSONObject("data");
                userInfo.setAvatar(data.optString("avatar"));
                userInfo.setAvatarOrig(data.optString("avatar_orig"));
                userInfo.setFansNum(data.optString("fansNum"));
                userInfo.setFollowed(data.optString("followed"));
                userInfo.setFollowsNum(data.optString("followsNum"));
                userInfo.setNickname(data.optString("nickname"));
                userInfo.setSelf(data.optString("self"));
                userInfo.setPoints(data.optString("points"));
                // show_points defaults to 1 when the key is missing.
                userInfo.setShowPoints(data.optInt("show_points", 1));
                userInfo.setUid(data.optString("uid"));
                updateUserInfo(userInfo);
                ActivityBinder.get(PersonZoneCenterActivity.class).showContent();
            } else {
                ActivityBinder.get(PersonZoneCenterActivity.class).showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityBinder.get(PersonZoneCenterActivity.class).showError();
        }
    }

    /**
     * On code "0" the "data" string is parsed with Gson, curPage takes the server's page number,
     * and updatePostList renders it; any parse exception is only logged, so paging state stays as
     * it was.
     */
    private void parsePostList(String jsonData) {
        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(jsonData);
                String code = object.optString("code");
                String msg = object.optString("message");
                if ("0".equals(code)) {
                    String data = object.optString("data");
                    Gson gson = new Gson();
                    personList = gson.fromJson(data, PersonCenterList.class);
                    curPage = Integer.parseInt(personList.getCurPage());
                    updatePostList(personList);
                } else {
                    ToastUtil.show(this, msg);
                    ActivityBinder.get(PersonZoneCenterActivity.class).showError();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resetting curPage to 0 makes loadPosts request page 1, and updatePostList will then replace
     * the list instead of appending to it.
     */
    private void reloadFirstPage() {
        curPage = 0;
        loadPosts();
    }

    /**
     * requestTag carries the pid that deletePost sent, which is used to refresh the same post on
     * the main screen's lists.
     */
    private void handleDeleteResult(String jsonData, Object tag) {
        LoadingDialog.dismiss();
        try {
            JSONObject allData = new JSONObject(jsonData);
            String code = allData.optString("code");
            if ("0".equals(code)) {
                refreshMainCounts(String.valueOf(tag));
                ToastUtil.show(this, "删除成功!");
                // The row was already removed locally in onDeleteClick; page one is reloaded only
                // once the list is empty. A failure reloads it too, so the locally removed post
                // comes back if the server kept it.
                if (postAdapter.getData().size() < 1) {
                    reloadFirstPage();
                }
            } else {
                ToastUtil.show(this, allData.optString("message"));
                reloadFirstPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the deleted post in the hot list and the follow list of the main screen's zone
     * fragment when each list exists; it does nothing if the main activity is gone or finishing,
     * or if fid is empty.
     */
    private void refreshMainCounts(String fid) {
        MainActivity mainActivity = ActivityTracker.getMainActivity();
        if (mainActivity == null || mainActivity.isFinishing()) {
            return;
        }
        ZoneTabFragment fragment = mainActivity.getZoneFragment();
        if (fragment != null) {
            if (TextUtils.isEmpty(fid)) {
                return;
            }
            if (fragment.contentPage.hotList != null) {
                fragment.contentPage.refreshItem(1, fid);
            }
            if (fragment.contentPage.followList != null) {
                fragment.contentPage.refreshItem(3, fid);
            }
        }
    }

    /**
     * Reads the "msg" key, unlike the other handlers, which read "message"; on success it toasts
     * only a non-empty message, otherwise it always toasts.
     */
    private void showResultMessage(String jsonData) {
        try {
            JSONObject allData = new JSONObject(jsonData);
            String code = allData.optString("code");
            String message = allData.optString("msg");
            if ("0".equals(code)) {
                if (!StringUtils.isEmpty(message)) {
                    ToastUtil.show(this, message);
                }
            } else {
                ToastUtil.show(this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(int tag, Object requestTag, String response) {
        // Replies arriving after finish() are dropped so no view is touched on a closing activity.
        if (isFinishing()) {
            return;
        }
        switch (tag) {
        case toastRequestCode:
            showResultMessage(response);
            break;
        case userInfoRequestCode:
            parseUserInfo(response);// 用户信息
            break;
        case postListRequestCode:
            parsePostList(response);// 帖子列表
            break;
        case deleteRequestCode:
            handleDeleteResult(response, requestTag);// 删除
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestFinished(int tag, Object requestTag) {
        if (isFinishing()) {
            return;
        }
        switch (tag) {
        case userInfoRequestCode:
            // Only the user-info request hides the loading state, since loadPosts shows it and
            // always sends that request alongside the post page.
            ActivityBinder.get(PersonZoneCenterActivity.class).hideLoading();
            break;
        }
    }

    @Override
    public void onRequestFailed(int tag, Object requestTag) {
        if (isFinishing()) {
            return;
        }

        if (postAdapter != null) {
            // Any failed request, not only the post list, sets the footer to state 2.
            postAdapter.setFooterState(2);
        }

        switch (tag) {
        case postListRequestCode:
            // Clearing the flag after a failed page load lets the next scroll try that page again.
            isLoadingMore = false;
            break;
        case deleteRequestCode:
            LoadingDialog.dismiss();
            break;
        }
    }

    /**
     * 请求帖子列表
     */
    private void loadPosts() {
        // The full-page loading state is shown only when curPage is 0 or 1, which covers the first
        // load and a reload, not later pages.
        if (curPage <= 1) {
             ActivityBinder.get(PersonZoneCenterActivity.class).showLoading();
        }
        // 请求个人信息
        loadUserInfo();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // 头像与个人主页,用户id
        params.put("fid", userId);
        // 请求的页码
        params.put("page", (curPage + 1));
        // 每页大小
        params.put("page_size", 5);
        ApiClient.request(postListRequestCode, AppConfig.POST_HOST, "post/index", params,
                this);
    }

    /**
     * 请求个人信息
     */
    private void loadUserInfo() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // 头像与个人主页,用户id
        params.put("fid", userId);
        ApiClient.request(userInfoRequestCode, AppConfig.USER_HOST, "user/userinfo", params,
                this);
    }

    /**
     * 更新个人信息
     */
    private void updateUserInfo(UserInfo userInfo) {
        postAdapter.setUserInfo(userInfo);
    }

    /**
     * 更新数据
     */
    private void updatePostList(PersonCenterList list) {
        // For page 1 the list is replaced and the empty layout shows when there are no posts;
        // later pages are appended.
        ArrayList<RecommendData> data = new ArrayList<RecommendData>();
        data = list.getHotPostList();
        if (curPage <= 1) {
            if (data != null && data.size() > 0) {
                postAdapter.setData(data);
                totalPages = list.getTotalPages();
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            postAdapter.addData(data);
        }
        // Reaching the total page count sets footer state 2 and keeps isLoadingMore true so
        // scrolling stops loading; otherwise the flag is cleared so the scroll listener can fetch
        // the next page.
        if (Integer.parseInt(list.getTotalPages()) == curPage) {
            postAdapter.setFooterState(2);
            isLoadingMore = true;
        } else {
            isLoadingMore = false;
            postAdapter.setFooterState(1);
        }
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeClick(int tag, int position, PostViewHolder holder, RecyclerView recyclerView, int RecyclerViewOffset) {
        // Stores the tapped row for updateLikeState and sends the post's current like flag so the
        // presenter knows which way to toggle.
        pendingHolder = holder;
        clickedPosition = position;
        RecommendData data = postAdapter.getData().get(position);
        if (data != null) {
            String isLike = data.getIslike();
            String pid = data.getPid();
            likePresenter.requestLike(isLike, pid, data);
        }
    }

    public void updateLikeState(boolean isLike) {
        // Runs only when clickedPosition, likePosition and pendingHolder are all set; isLike true
        // removes the first liker and marks the post unliked, otherwise the current user is
        // inserted at likePosition.
        if (!(clickedPosition == -1 || likePosition == -1 || pendingHolder == null)) {
            RecommendData data = postAdapter.getData().get(clickedPosition);
            if (isLike) {
                data.getLikes().remove(0);
                data.setIslike("0");
                // 列表首项为头部，帖子位置需加1
                postAdapter.notifyItemChanged(clickedPosition + 1);
                clickedPosition = -1;
            } else {
                ZonePerson person = new ZonePerson();
                person.setAvatar(UserSession.getString("photo", ""));
                person.setNickname(UserSession.getNickname());
                person.setUid(UserSession.getUserId());
                data.getLikes().add(likePosition, person);

                postAdapter.notifyItemChanged(clickedPosition + 1);
                likePosition = -1;
                clickedPosition = -1;
            }
        }
    }

    // 关注
    @Override
    public void onFollowClick(int tag, int position) {
        // Following is skipped when the shown profile is the current user's own.
        if (!userInfo.getUid().equals(UserSession.getUserId())) {
            // A throwaway item with type "-1" identifies the profile owner for onFollowResult;
            // followed "0" is the state before a follow request, and "1" the state before an
            // unfollow.
            RecommendData data = new RecommendData();
            data.setUid(userInfo.getUid());
            data.setType("-1");
            data.setFollowed("0");
            followPresenter.requestFollow("0", userInfo.getUid(), data);
        }
    }

    // 取消关注
    @Override
    public void onUnfollowClick(int tag, int position) {
        RecommendData data = new RecommendData();
        data.setUid(userInfo.getUid());
        data.setType("-1");
        data.setFollowed("1");
        followPresenter.requestFollow("1", userInfo.getUid(), data);
    }

    @Override
    public void onDeleteClick(final int tag, final String pid) {
        new AlertDialogBuilder(this)
                .setMessage(R.string.del_this_bbs_tip)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed and the list refreshed before the server answers;
                        // handleDeleteResult restores consistency by reloading page one on
                        // failure.
                        postAdapter.getData().remove(tag);
                        postAdapter.notifyDataSetChanged();
                        deletePost(pid);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Uses the server's message when present, otherwise a default text that matches the follow
     * direction and the outcome; a parse error shows the failure text.
     */
    private void handleFollowResult(String jsonData, boolean follow) {
        try {
            if (jsonData != null) {
                JSONObject allData = new JSONObject(jsonData);
                String code = allData.optString("code");
                String msg = allData.optString("message");
                if ("0".equals(code)) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = follow ? "关注成功" : "取消关注成功";
                    }
                    ToastUtil.show(this, msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        msg = follow ? "关注失败" : "取消关注失败";
                    }
                    ToastUtil.show(this, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = follow ? "关注失败" : "取消关注失败";
            ToastUtil.show(this, msg);
        }
    }

    private void deletePost(String pid) {
        // The dialog is passed false and stays up until handleDeleteResult or onRequestFailed
        // dismisses it.
        LoadingDialog.show(this, getString(R.string.item_bbs_delete), false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pid", pid);
        ApiClient.request(deleteRequestCode, pid, AppConfig.ZONE_HOST,
                "user/droppost", params, this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the title again on each resume, then every resume after the first reloads page one.
        titleBar.setTextCenter(TextUtils.isEmpty(userName) ? "" : Html.fromHtml(userName));
        if (firstResume) {
            firstResume = false;
        } else {
            reloadFirstPage();
        }
    }

    @Override
    public void onLikeResult(LikeResult result, Object target, boolean follow) {
        // Builds a new likes list: on a like, the current user goes first followed by the old
        // likers; on an unlike, the current user's entries are taken out of the old list before
        // copying.
        RecommendData recommendData = (RecommendData) target;
        ArrayList<ZonePerson> oldLikes = recommendData.getLikes();
        ArrayList<ZonePerson> likes = new ArrayList<ZonePerson>();
        if (follow) {// 添加到首个位置
            ZonePerson person = new ZonePerson();
            person.setAvatar(UserSession.getString("photo", ""));
            person.setNickname(UserSession.getNickname());
            person.setUid(UserSession.getUserId());
            likes.add(0, person);
        } else {
            if (oldLikes != null) {
                for (int i = 0; i < oldLikes.size(); i++) {
                    ZonePerson temp = oldLikes.get(i);
                    if (UserSession.getUserId().equals(temp.getUid())) {
                        oldLikes.remove(i);
                    }
                }
            }
        }

        if (oldLikes != null) {
            for (ZonePerson tempPerson : oldLikes) {
                likes.add(tempPerson);
            }
        }
        // Every adapter item with the same pid gets the new like flag and likes list.
        ArrayList<RecommendData> list = postAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPid().equals(recommendData.getPid())) {
                list.get(i).setIslike(follow ? "1" : "0");
                list.get(i).setLikes(likes);
                if (postAdapter != null) {
                    postAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onFollowResult(FollowResult resultInfo, Object target, boolean followed) {

        // Compares against the adapter's UserInfo, not the field; on a match, the field and every
        // post in the list get the same followed flag, since all posts belong to this one profile.
        UserInfo userInfo = postAdapter.getUserInfo();
        RecommendData recommendData = (RecommendData) target;
        // 如果获得的信息与当前的信息一致
        if (userInfo.getUid().equals(recommendData.getUid())) {
            ArrayList<RecommendData> list = postAdapter.getData();
            if (followed) {
                if (this.userInfo != null) {
                    this.userInfo.setFollowed("1");
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setFollowed("1");
                }
            } else {
                if (this.userInfo != null) {
                    this.userInfo.setFollowed("0");
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setFollowed("0");
                }
            }
            if (postAdapter != null) {
                postAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onFollowSuccess(String data, boolean followed) {
        // Success and failure from the follow presenter both end in a toast; the list itself is
        // changed in onFollowResult.
        handleFollowResult(data, followed);
    }

    @Override
    public void onFollowFailed(String data, boolean followed) {
        ToastUtil.show(this, followed ? "关注失败" : "取消关注失败");
    }

    @Override
    public void onLikeSuccess(String data, Object target, boolean isLike) {
        // Both the success and the failure callbacks go to handleLikeResult, which decides by the
        // reply's code.
        handleLikeResult(data, isLike);
    }

    @Override
    public void onLikeFailed(String data, Object target, boolean isLike) {
        handleLikeResult(data, isLike);
    }

    /**
     * Toasts only non-empty text from the presenters.
     */
    @Override
    public void onSuccess(String toast) {
        if (!StringUtils.isEmpty(toast)) {
            ToastUtil.show(this, toast);
        }
    }

    @Override
    public void onFailure(String data) {
        if (!StringUtils.isEmpty(data)) {
            ToastUtil.show(this, data);
        }
    }

    @Override
    public void onCommentAdded(CommentAddListener coord, Object target) {
        // Prepends the new comment to each post with a matching pid and adds one to its count, for
        // example "4" becomes "5"; a non-numeric count would throw from parseInt.
        CommendPerson person = (CommendPerson) target;
        if (postAdapter != null && postAdapter.getData() != null) {

            for (int i = 0; i < postAdapter.getData().size(); i++) {
                RecommendData recommendData = postAdapter.getData().get(i);
                if (recommendData.getPid().equals(person.getPid())) {
                    recommendData.getComments().add(0, person);
                    recommendData.setCommentsNum(String.valueOf(Integer.parseInt(recommendData.getCommentsNum()) + 1));
                    postAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onCommentReply(CommendPerson coord, String data, Object target) {

    }

    @Override
    public void onCommentLimited(String data, String status) {
        // Only status "3333" opens the dialog; an empty data string falls back to the
        // comment_limit_send resource text.
        if ("3333".equals(status)) {
            new AlertDialogBuilder(this).setTitle("评论受限")
                    .setMessage(TextUtils.isEmpty(data) ? context.getString(R.string.comment_limit_send) : data).setPositiveButton(R.string.iknow, null).show();
        }
    }
}
