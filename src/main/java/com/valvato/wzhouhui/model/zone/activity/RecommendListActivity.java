/*
 * Shows a paged, pull-to-refresh list of recommended posts, fetching 10 per page and appending
 * each page to recommendItems, which RecommendAdapter renders. Paging state is kept as strings in
 * postList; getCurPage and getTotalPages parse it, and requestData asks for getCurPage() + 1.
 * Loads start from initView, from scrolling to the last row, from swipe refresh and from the retry
 * button. Row actions are passed to the like, follow and delete presenters, and the change
 * callbacks this activity receives from them patch the matching items by pid or uid. Network
 * results come back through onRequestSuccess or onRequestError, routed by request code, and
 * onRequestComplete then clears the loading state.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.adapter.RecommendAdapter;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.RecommendPostList;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.modelZone.presenter.ChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.CommentPresenter;
import com.valvato.wzhouhui.modelZone.presenter.ChangeObserver;
import com.valvato.wzhouhui.model.zone.presenter.DeletePresenter;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowPresenter;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.LikePresenter;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeNotifier;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 本周热点推荐
 */
@NBSInstrumented
public class RecommendListActivity extends BaseActivity implements ResponseCallback, ZoneActionListener, ChangeObserver,
        FollowChangeObserver, FollowPresenter.FollowListener, LikeChangeObserver, LikePresenter.LikeListener, DeletePresenter.CommentCallback {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecommendAdapter adapter;
    /**
     * Server paging state with page numbers held as strings; stays null until the first successful
     * list response.
     */
    public RecommendPostList postList;
    /**
     * A final field with a constant initializer is a constant variable, so it can serve as a case
     * label in the request-code switches below.
     */
    private final int recommendRequestCode = 101;

    /**
     * Holds the FollowPresenter: it sends follow and unfollow requests and reports follow changes.
     */
    private FollowPresenter likeController;
    /**
     * Holds the LikePresenter: it sends like requests and reports like changes.
     */
    private LikePresenter followController;
    private DeletePresenter commentController; // 添加评论结果响应

    /**
     * Set by requestData and cleared in onRequestComplete; the scroll listener checks it so that
     * only one page request runs at a time.
     */
    private boolean loading = false;

    /**
     * The same list instance is handed to the adapter, so items appended here appear once the
     * adapter is notified.
     */
    public ArrayList<RecommendData> recommendItems;
    //空白提示
    private View emptyView;
    /**
     * Cache only; getCurPage overwrites it from postList, so the value that counts is the one in
     * postList.
     */
    private int curPage;
    private int totalPages;
    private CommentPresenter zoneLoader;
    private CustomTitleBar titleBar;
    private final int commentRequestCode = 103;
    private final int shareRequestCode = 104;


    /**
     * A null postList or a non-numeric string throws, is caught and returns 0. Before the first
     * response this gives 0, so the first request asks for page 1.
     */
    public int getCurPage() {
        try {
            curPage = Integer.parseInt(postList.getCurPage());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return curPage;
    }

    /**
     * With a null postList only the cached field changes, and getCurPage still returns 0.
     */
    public void setCurPage(int curPage) {
        this.curPage = curPage;
        if (postList != null) {
            postList.setCurPage(String.valueOf(curPage));
        }
    }

    /**
     * Behaves like getCurPage: any parse failure or a missing postList gives 0, which means "no
     * more pages" in the scroll check.
     */
    public int getTotalPages() {
        try {
            totalPages = Integer.parseInt(postList.getTotalPages());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        if (postList != null) {
            postList.setTotalPages(String.valueOf(totalPages));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_recommend_list;
    }

    @Override
    protected void initData() {
    }

    /**
     * The presenters are created before setupViews and requestData run, and setupViews creates
     * recommendItems and the adapter that the first response and onRequestComplete rely on.
     */
    @Override
    protected void initView() {
        followController = new LikePresenter(this, this, this);
        likeController = new FollowPresenter(this, this, this);
        zoneLoader = new CommentPresenter(this, null, this);
        commentController = new DeletePresenter(this, this);
        setupViews();
        requestData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPause, so the tracker's start and end calls name the same
        // page.
        PageTracker.onPageStart(this, "五洲圈-推荐-本周热门");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "五洲圈-推荐-本周热门");
    }

    /**
     * showProgress true shows the full-screen loading state, used for the first load and for
     * retry. False keeps the current content visible, used for next-page loads and
     * pull-to-refresh.
     */
    private void requestData(boolean showProgress) {
        loading = true;
        if (showProgress) {
            ActivityBinder.of(this).showLoading();
        } else {
            ActivityBinder.of(this).showContent();
        }
        HashMap<String, Object> paramsPost = new HashMap<String, Object>();
        // One-based page number. For example, after a response reporting page 2 this requests page
        // 3.
        paramsPost.put("page", getCurPage() + 1);
        paramsPost.put("page_size", 10);
        ApiClient.request(recommendRequestCode, AppConfig.RECOMMEND_LIST_URL, null, paramsPost, this);
    }

    private void setupViews() {
        // Retry resets the paging to zero and reloads page 1 with the full-screen loading state.
        ActivityBinder.of(this).setOnRetryListener(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurPage(0);
                setTotalPages(0);
                requestData(true);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.act_recommend_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_recommend_main);
        emptyView = findViewById(ActivityBinder.emptyViewId);
        emptyView.setVisibility(View.GONE);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title comes from the "title" intent extra and falls back to the app name when that
        // extra is missing or empty.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        titleBar.setTextCenter(title);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list may already exist because the field is public; it is only created here when
        // null.
        if (recommendItems == null) {
            recommendItems = new ArrayList<RecommendData>();
        }
        adapter = new RecommendAdapter(this);
        adapter.setItems(recommendItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        // Paging is driven by scroll-state changes rather than onScrolled, and only fires when the
        // last adapter position is visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recommendItems != null) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem == adapter.getItemCount() - 1) {
                        if (!loading) {
                            // Example: curPage 2 of 3 sets the footer to state 1 and fetches page
                            // 3 quietly. At 3 of 3 the else branch runs instead.
                            if (getCurPage() < getTotalPages()) {
                                loading = true;
                                adapter.setFooterState(1);
                                requestData(false);
                            } else {
                                // When no pages remain, the last visible row is hidden, and only
                                // when at least one item exists.
                                if (recommendItems != null && recommendItems.size() > 0) {
                                    View view = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
                                    view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The refresh listener clears the adapter's items and resets paging, so the next request
        // fetches page 1 and repopulates the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                adapter.clearItems();
                setCurPage(0);
                setTotalPages(0);
                requestData(false);
            }
        });

    }

    /**
     * Detaches this activity from both presenters' observer lists when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        followController.removeObserver(this);
        likeController.removeObserver(this);
        zoneLoader.setDataListener(this);
    }

    @Override
    public void onRequestSuccess(int requestCode, Object parser, String json) {
        // Responses that arrive while the activity is finishing are ignored.
        if (!isFinishing()) {
            // Only list and comment responses are dispatched here. A share response
            // (shareRequestCode) matches no case and has no effect beyond onRequestComplete.
            switch (requestCode) {
                case recommendRequestCode:
                    handleListResponse(json);
                    break;
                case commentRequestCode:
                    commentController.handleResult(this, json);
                    break;
            }
        }
    }

    /**
     * Parses the envelope and handles only code "0": the data object is mapped with Gson, its list
     * and page numbers are copied into postList (created on first use), and its posts are appended
     * to recommendItems. Any parse failure, including a null post list reaching the loop, is
     * caught and printed.
     */
    private void handleListResponse(String json) {
        RecommendPostList datas = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("0".equals(code)) {
                String result = jsonObject.optString("data");
                Gson gson = new Gson();
                datas = gson.fromJson(result, RecommendPostList.class);
                if (postList == null) {
                    postList = new RecommendPostList();
                }
                postList.setHotPostList(datas.getHotPostList());
                postList.setCurPage(datas.getCurPage());
                postList.setTotalPages(datas.getTotalPages());
                for (RecommendData dataItem : postList.getHotPostList()) {
                    recommendItems.add(dataItem);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The content or empty view is chosen from this response's list alone, not from the
        // accumulated items. A non-"0" code leaves datas null and also shows the empty state.
        if (datas != null && datas.getHotPostList() != null && datas.getHotPostList().size() != 0) {
            ActivityBinder.of(this).showContent();
        } else {
            ActivityBinder.of(this).showEmpty();
            ActivityBinder.of(this).hideLoading();
        }
    }

    @Override
    public void onRequestError(int requestCode, Object parser) {
        // A list failure shows the error view, whose retry listener was set in setupViews. A
        // comment failure only shows a toast.
        switch (requestCode) {
            case recommendRequestCode:
                ActivityBinder.of(this).showError();
                break;
            case commentRequestCode:
                ToastUtil.show(this, R.string.network_error);
                break;
        }
    }

    /**
     * Runs after every request, including share and comment requests: it frees the scroll paging,
     * sets the footer to state 2 and stops the refresh spinner.
     */
    @Override
    public void onRequestComplete(int requestCode, Object parser) {
        loading = false;
        adapter.setFooterState(2);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only dataPosition is used to pick the item. Its current islike value and pid go to the
     * LikePresenter, which reports back through the LikeChangeNotifier onChanged.
     */
    @Override
    public void onRecommendItemAction(int pagePosition, int dataPosition, LikeAvatarAdapter holder, RecyclerView rv, int position) {
        Serializable serializable = recommendItems.get(dataPosition);
        if (serializable != null && serializable instanceof RecommendData) {
            RecommendData data = (RecommendData) serializable;
            String islike = data.getIslike();
            String str = data.getPid();
            followController.requestLike(islike, str, data);
        }
    }

    /**
     * Sends a follow request for the item's author with the fixed flag "0". The swipe counterpart
     * below sends "1".
     */
    @Override
    public void onPositionChanged(int position, int type) {
        Serializable serializable = recommendItems.get(position);
        if (serializable != null && serializable instanceof RecommendData) {
            RecommendData data = (RecommendData) serializable;
            String isfollow = "0";
            String str = data.getUid();
            likeController.requestFollow(isfollow, str, data);
        }
    }

    @Override
    public void onPositionSwiped(int position, int type) {
        Serializable serializable = recommendItems.get(position);
        if (serializable != null && serializable instanceof RecommendData) {
            RecommendData data = (RecommendData) serializable;
            String isfollow = "1";
            String str = data.getUid();
            likeController.requestFollow(isfollow, str, data);
        }
    }

    @Override
    public void onTextAction(int position, String content) {
    }

    /**
     * Posts the supplied map to POST_URL with the method "post.shareCoupon". The pid argument is
     * not used.
     */
    @Override
    public void onDataAction(HashMap<String, Object> data, String pid) {
        ApiClient.request(shareRequestCode, AppConfig.POST_URL, "post.shareCoupon", data, this);
    }

    /**
     * Rebuilds the likes list of every item whose pid matches target, then sets islike to "1" or
     * "0" and refreshes the whole list for each match. All matching items receive the same new
     * list instance.
     */
    @Override
    public void onChanged(LikeChangeNotifier object, Object target, boolean isLike) {
        RecommendData recommendData = ((RecommendData) target);
        ArrayList<ZonePerson> lists = recommendData.getLikes() != null ? recommendData.getLikes() : new ArrayList<ZonePerson>();
        ArrayList<ZonePerson> list = new ArrayList<ZonePerson>();
        // A like puts the current user first. For example, likes [A, B] become [U, A, B].
        if (isLike) {
            ZonePerson zonePerson = new ZonePerson();
            zonePerson.setAvatar(UserSession.getString("photo", ""));
            zonePerson.setNickname(UserSession.getNickname());
            zonePerson.setUid(UserSession.getUid());
            list.add(0, zonePerson);
        } else {
            for (int i = 0; i < lists.size(); i++) {
                ZonePerson person = lists.get(i);
                if (UserSession.getUid().equals(person.getUid())) {
                    lists.remove(i);
                }
            }
        }
        for (ZonePerson person : lists) {
            list.add(person);
        }
        for (Serializable serializable : recommendItems) {
            if (serializable instanceof RecommendData && ((RecommendData) serializable).getPid().equals(recommendData.getPid())) {
                ((RecommendData) serializable).setLikes(list);
                ((RecommendData) serializable).setIslike(isLike ? "1" : "0");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

    }

    /**
     * Success and failure both hand the pid to LikePresenter.showLikeResult. The target and the
     * boolean flag are not used.
     */
    @Override
    public void onSuccess(String pid, Object target, boolean isFollowed) {
        followController.showLikeResult(this, pid);
    }

    @Override
    public void onFailure(String pid, Object target, boolean isFollowed) {
        followController.showLikeResult(this, pid);
    }

    /**
     * Updates the followed flag on every item by the same uid, because one author can have several
     * posts, but calls notifyItemChanged on every index. For example, with 10 items and 2 matches,
     * 2 are updated and 10 are rebound.
     */
    @Override
    public void onChanged(FollowChangeNotifier object, Object target, boolean isFollowed) {
        RecommendData recommendData = ((RecommendData) target);
        for (int i = 0; i < recommendItems.size(); i++) {
            Serializable serializable = recommendItems.get(i);
            if (serializable instanceof RecommendData) {
                if (((RecommendData) serializable).getUid().equals(recommendData.getUid())) {
                    ((RecommendData) serializable).setFollowed(isFollowed ? "1" : "0");
                }
            }
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * Passes the result to FollowPresenter.showFollowResult, guarded against a null presenter.
     */
    @Override
    public void onSuccess(String pid, boolean isLike) {
        if (likeController != null) {
            likeController.showFollowResult(this, isLike, pid);
        }
    }

    /**
     * The toast reads "follow failed" when isFollowed is true and "unfollow failed" otherwise. The
     * error text is not shown.
     */
    @Override
    public void onFailure(String error, boolean isFollowed) {
        ToastUtil.show(this, isFollowed ? "关注失败" : "取消关注失败");
    }


    /**
     * Failure and success both show the server message only when it is non-empty and the activity
     * is still alive.
     */
    @Override
    public void onDeleteFailure(String msg) {
        if (!StringUtils.isEmpty(msg) && !isFinishing()) {
            ToastUtil.show(this, msg);
        }
    }

    @Override
    public void onDeleteSuccess(String msg) {
        if (!StringUtils.isEmpty(msg) && !isFinishing()) {
            ToastUtil.show(this, msg);
        }
    }

    /**
     * A new comment (CommendPerson) is inserted at the front of the comments of every item with
     * the same pid, and only those rows are refreshed.
     */
    @Override
    public void onChanged(ChangeNotifier object, Object target) {
        CommendPerson person = (CommendPerson) target;
        if (recommendItems != null) {
            for (int i = 0; i < recommendItems.size(); i++) {
                Serializable serializable = recommendItems.get(i);
                if (serializable instanceof RecommendData &&
                        ((RecommendData) serializable).getPid().equals(person.getPid())) {
                    ((RecommendData) serializable).getComments().add(0, person);
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    }
}
