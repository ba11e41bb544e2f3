/*
 * Loads and holds three post feeds for a zone screen: a recommended feed with an optional header,
 * posts from followed users, and the user's own posts. It keeps them in step as likes, follows,
 * comments and deletions happen. A caller first creates a list with getPostList, then asks for
 * pages through the load methods, passing the PostListView that will show them; that view is
 * remembered per feed and later driven with state codes and change notifications. Every network
 * reply comes back through the shared onSuccess, onFailure2 and onComplete callbacks and is routed
 * by its request code to a parser that merges the page into the held list. Like, follow and
 * comment changes arrive through the observer onChanged methods and are applied to each list
 * holding the same post id or user id.
 */
package com.valvato.wzhouhui.modelZone.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.adapter.holder.ZoneActionListener;
import com.valvato.wzhouhui.model.zone.activity.RecommendListActivity;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.FollowedPostList;
import com.valvato.wzhouhui.modelZone.bean.MinePostList;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;
import com.valvato.wzhouhui.modelZone.bean.RecommendPostList;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.modelZone.presenter.ChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.ChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.CommentPresenter;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowPresenter;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.LikePresenter;
import com.valvato.wzhouhui.modelZone.presenter.SharePresenter;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneFeedPresenter implements RequestHelper.ResponseListener, ZoneActionListener,
        ChangeObserver, FollowChangeObserver, FollowPresenter.FollowListener,
        LikeChangeObserver, LikePresenter.LikeListener,
        SharePresenter.ShareListener, CommentPresenter.CommentListener {

    /**
     * These objects hold paging info and posts for each feed. The merge methods write into them,
     * so each must be created through getPostList before replies for its feed arrive.
     */
    public RecommendPostList recommendPostList;
    public FollowedPostList followedPostList;
    public MinePostList minePostList;
    /**
     * Each view is replaced on every load call for its feed, so notifications go to the view
     * passed with the latest request.
     */
    public PostListView recommendView;
    public PostListView followedView;
    public PostListView mineView;
    /**
     * These are the rows of the recommended feed as shown: an optional RecommendHead at index 0,
     * then RecommendData posts. That is why feed lookups test each entry with instanceof, and why
     * feed indexes count the header row.
     */
    public ArrayList<Serializable> feedItems;
    public FollowPresenter followHelper;
    /**
     * Per-feed load status: 0 initial, 1 first page came back empty, 2 a reply arrived. onSuccess
     * sets 2 before parsing, and resetPaging puts all three back to 0.
     */
    public int recommendState = 0, followedState = 0, mineState = 0;//列表加载状态：0初始，1无数据，2已返回数据

    /**
     * The host fragment supplies the activity for network checks, toasts and dialogs. The reply
     * handlers check that this activity still exists and is not finishing.
     */
    private ZoneFragment host;
    private LikePresenter likeHelper;
    private SharePresenter shareHelper;
    private CommentPresenter commentHelper;


    /**
     * Request codes route replies in the shared RequestHelper callbacks. They are compile-time
     * constants so the switch statements can use them as case labels.
     */
    private final int recommendListCode = 101, recommendHeadCode = 102, minePostsCode = 103,
            followedPostsCode = 104, shareCouponCode = 105, dropPostCode = 106;
    /**
     * Join flags for the recommended feed in MainActivity. Posts are merged only once both the
     * header reply and the post reply have been seen, so whichever arrives last triggers the
     * merge.
     */
    private boolean headLoaded, recommendLoaded;
    private RecommendHead recommendHead;
    /**
     * The current user id is read again from AppPreferences on each load; the code treats the
     * value "0" as not logged in.
     */
    public String userId = "0";


    /**
     * Builds the helpers with the host's activity and this presenter as their listener, so the
     * fragment must already be attached to an activity when this runs.
     */
    public ZoneFeedPresenter(ZoneFragment host) {
        this.host = host;
        this.followHelper = new FollowPresenter(this.host.getActivity(), this, this);
        this.likeHelper = new LikePresenter(this.host.getActivity(), this, this);
        this.shareHelper = new SharePresenter(this.host.getActivity(), this);
        this.commentHelper = new CommentPresenter(this.host.getActivity(), this, this);
    }

    /**
     * Lazily creates and returns the list for a feed type: 1 recommended (which also creates
     * feedItems), 2 followed, 3 mine; any other type gives null. Repeat calls return the same
     * object, so a view can keep a reference while later pages merge into it.
     */
    public Object getPostList(int type) {
        Object postList = null;
        switch (type) {
            case 1:
                if (recommendPostList == null) {
                    recommendPostList = new RecommendPostList();
                }
                if (feedItems == null) {
                    feedItems = new ArrayList<>();
                }
                postList = recommendPostList;
                break;
            case 2:
                if (followedPostList == null) {
                    followedPostList = new FollowedPostList();
                }
                postList = followedPostList;
                break;
            case 3:
                if (minePostList == null) {
                    minePostList = new MinePostList();
                }
                postList = minePostList;
                break;
        }
        return postList;
    }

    /**
     * Callbacks the presenter drives on a feed screen. setState receives 0 when there is no
     * network or a reply can't be used, 1 when the user is not logged in, 2 for an empty first
     * page, 3 while the first page loads, and 4 when posts are shown.
     */
    public interface PostListView {
        void setState(int state);

        void refreshCompleted();

        void notifyDataChanged();

        void notifyItemChanged(int position);

        void loadCompleted();

        void loadFailed();
    }

    /**
     * Always loads as a refresh, so the network and login checks run. Types match getPostList, and
     * any other type does nothing.
     */
    public void loadPostsByType(int type, int page, PostListView view) {
        switch (type) {
            case 1:
                loadRecommendPosts(page, true, view);
                break;
            case 2:
                loadFollowedPosts(page, true, view);
                break;
            case 3:
                loadMinePosts(page, true, view);
                break;
        }
    }

    /**
     * Requests a page of the user's own posts, five per page. With refresh set, it stops early
     * with state 0 when offline and state 1 when the stored uid is "0", and it shows the loading
     * state only for page 1. Without refresh it sends the request directly and skips every check.
     */
    public void loadMinePosts(int page, boolean refresh, PostListView view) {
        mineView = view;
        userId = AppPreferences.getUid();
        if (refresh) {
            if (!DisplayUtils.isNetworkConnected(host.getActivity())) {
                mineView.setState(0);
                return;
            }

            if ("0".equals(userId)) {
                mineView.setState(1);//用户未登陆
                return;
            }

            if (page == 1) {
                mineView.setState(3);//正在加载
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("page", page);
        data.put("page_size", 5);
        RequestHelper.requestWithCmd(minePostsCode, ApiConfig.MINE_POSTS_URL, ApiPaths.MINE_POSTS, data, this);
    }

    /**
     * Same flow as loadMinePosts, for followed users' posts, with a page size of 100.
     */
    public void loadFollowedPosts(int page, boolean refresh, PostListView view) {
        followedView = view;
        userId = AppPreferences.getUid();
        if (refresh) {
            if (!DisplayUtils.isNetworkConnected(host.getActivity())) {
                followedView.setState(0);
                return;
            }
            if ("0".equals(userId)) {
                followedView.setState(1);//用户未登录
                return;
            }

            if (page == 1) {
                followedView.setState(3);//正在加载
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("page", page);
        data.put("page_size", 100);
        RequestHelper.requestWithCmd(followedPostsCode, ApiConfig.FOLLOWED_POSTS_URL, ApiPaths.FOLLOWED_POSTS, data, this);
    }

    /**
     * Requests a page of ten recommended posts; no login check is made here. A page-1 refresh
     * clears recommendLoaded and, inside MainActivity, also starts the header request. The two
     * replies can then arrive in either order and are joined through headLoaded and
     * recommendLoaded.
     */
    public void loadRecommendPosts(int page, boolean refresh, PostListView view) {
        this.recommendView = view;
        userId = AppPreferences.getUid();
        if (refresh) {
            if (!DisplayUtils.isNetworkConnected(host.getActivity())) {
                recommendView.setState(0);
                return;
            }

            if (page == 1) {
                recommendLoaded = false;
                recommendView.setState(3);//正在加载
                // Only a MainActivity host fetches the header; elsewhere the merge runs as soon as
                // posts arrive.
                if (host.getActivity() instanceof MainActivity) {
                    HashMap<String, Object> param = new HashMap<>();
                    RequestHelper.requestWithCmd(recommendHeadCode, ApiConfig.RECOMMEND_HEAD_URL, null, param, this);
                }
            }

        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("page", page);
        data.put("page_size", 10);
        // RecommendListActivity uses its own endpoint with no API path; every other host uses the
        // recommended-posts endpoint.
        if (host.getActivity() instanceof RecommendListActivity) {
            RequestHelper.requestWithCmd(recommendListCode, ApiConfig.RECOMMEND_LIST_URL, null, data, this);
        } else {
            RequestHelper.requestWithCmd(recommendListCode, ApiConfig.RECOMMEND_POSTS_URL, ApiPaths.RECOMMEND_POSTS, data, this);
        }
    }

    public void resetPaging() {
        recommendState = 0;
        followedState = 0;
        mineState = 0;
    }

    /**
     * Makes this presenter the comment helper's data listener.
     */
    public void registerHelpers() {
        this.likeHelper.removeObserver(this);
        this.followHelper.removeObserver(this);
        this.commentHelper.setDataListener(this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        // Replies that land after the host activity has gone or while it is finishing are dropped,
        // so views and toasts are not touched on a closing screen.
        if (host != null && host.getActivity() != null && !host.getActivity().isFinishing()) {
            switch (requestCode) {
                case recommendListCode:
                    // The status is set to 2 before parsing, so it records that a reply came back
                    // even when its content turns out unusable.
                    recommendState = 2;
                    parseRecommendPosts(response);
                    break;
                case recommendHeadCode:
                    parseRecommendHead(response);
                    break;
                case followedPostsCode:
                    followedState = 2;
                    parseFollowedPosts(response);
                    break;
                case minePostsCode:
                    mineState = 2;
                    parseMinePosts(response);
                    break;
                case shareCouponCode:
                    shareHelper.showResultToast(host.getActivity(), response);
                    break;
                case dropPostCode:
                    // The extra of a drop request is the pid passed in onTextAction, which lets
                    // the deleted post be found locally.
                    handleDropResult(response, String.valueOf(extra));
                    break;
            }
        }
    }

    @Override
    public void onFailure2(int requestCode, Object extra, String message) {
        // Only failures of the header, followed and mine requests are handled here; other codes do
        // nothing.
        if (host != null && host.getActivity() != null && !host.getActivity().isFinishing()) {
            switch (requestCode) {
                case recommendHeadCode:
                    // A failed header still counts as loaded, so posts that already arrived are
                    // merged without a header instead of waiting. If the posts have not arrived
                    // yet, the view is told the load failed.
                    headLoaded = true;
                    if (recommendLoaded) {
                        mergeRecommendPosts(recommendPostList);
                    } else {
                        recommendView.loadFailed();
                    }
                    break;
                case followedPostsCode:
                    followedView.loadFailed();
                    break;
                case minePostsCode:
                    mineView.loadFailed();
                    break;
            }
        }

    }

    @Override
    public void onComplete(int requestCode, Object extra) {
        // Ends the loading indicator for the three list requests; other codes have no completion
        // step.
        if (host != null && host.getActivity() != null && !host.getActivity().isFinishing()) {
            switch (requestCode) {
                case followedPostsCode:
                    followedView.loadCompleted();
                    break;
                case recommendListCode:
                    recommendView.loadCompleted();
                    break;
                case minePostsCode:
                    mineView.loadCompleted();
                    break;
            }
        }
    }

    /**
     * Handles the server's answer to deleting one of the user's posts. Code "0" removes the post
     * from the mine list and the feed, and reloads page 1 when the mine list is left empty. Any
     * other code shows the server message and reloads page 1 so the list matches the server again.
     * Parse errors are only printed.
     */
    private void handleDropResult(String response, String pid) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if ("0".equals(jsonObject.optString("code"))) {
                Toast.makeText(host.getActivity(), "", Toast.LENGTH_SHORT).show();
                removePostById(pid);
                if (minePostList.getHotPostList().size() <= 0) {
                    loadPostsByType(3, 1, mineView);
                }
            } else {
                Toast.makeText(host.getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                loadPostsByType(3, 1, mineView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses a followed-posts reply. Code "0" dismisses the progress dialog and merges the data
     * object decoded with Gson; other codes are ignored. Any exception, including one thrown by
     * the merge, makes the view show a load failure.
     */
    private void parseFollowedPosts(String response) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("code"))) {
                    ProgressHelper.dismiss();
                    String data = json.optString("data");
                    Gson gson = new Gson();
                    FollowedPostList tempList = gson.fromJson(data, FollowedPostList.class);
                    mergeFollowedPosts(tempList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            followedView.loadFailed();
        }
    }


    /**
     * Same as parseFollowedPosts for the user's own posts, without dismissing the progress dialog.
     */
    private void parseMinePosts(String response) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                if ("0".equals(json.optString("code"))) {
                    String data = json.optString("data");
                    Gson gson = new Gson();
                    MinePostList tempList = gson.fromJson(data, MinePostList.class);
                    mergeMinePosts(tempList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mineView.loadFailed();
        }
    }


    /**
     * Builds the recommended header from the reply, mapping banner_list to banners, tag_list to
     * types and three_list to kinds. The empty header and its three lists are attached before
     * parsing. A bad reply therefore still leaves a header holding whatever entries were read
     * before the error, and the header still counts as loaded.
     */
    private void parseRecommendHead(String response) {

        RecommendHead head = new RecommendHead();
        ArrayList<RecommendHead.Banner> banners = new ArrayList<>();
        ArrayList<RecommendHead.Kind> kinds = new ArrayList<>();
        ArrayList<RecommendHead.Type> types = new ArrayList<>();
        head.setBanners(banners);
        head.setKinds(kinds);
        head.setTypes(types);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // When the reply has no data object, optJSONObject returns null and this call throws.
            // That exception is caught below, leaving the header with empty lists.
            JSONArray bannerArray = data.optJSONArray("banner_list");
            if (bannerArray != null) {
                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bannerJson = bannerArray.optJSONObject(i);
                    // Banner, Type and Kind are inner classes of RecommendHead, so each one is
                    // created through the head instance.
                    RecommendHead.Banner banner = head.new Banner();
                    banner.setActionValue(bannerJson.optString("link"));
                    banner.setActionType(bannerJson.optInt("link_type"));
                    banner.setActionTitle(bannerJson.optString("item_title"));
                    banner.setIconUrl(bannerJson.optString("android_img"));
                    banners.add(banner);
                }
            }

            JSONArray tagArray = data.optJSONArray("tag_list");
            if (tagArray != null) {
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject tagJson = tagArray.optJSONObject(i);
                    RecommendHead.Type type = head.new Type();
                    type.setIconUrl(tagJson.optString("image"));
                    type.setActionTitle(tagJson.optString("title"));
                    types.add(type);
                }
            }

            JSONArray kindArray = data.optJSONArray("three_list");
            if (kindArray != null) {
                for (int i = 0; i < kindArray.length(); i++) {
                    JSONObject kindJson = kindArray.optJSONObject(i);
                    RecommendHead.Kind kind = head.new Kind();
                    kind.setIconUrl(kindJson.optString("impath"));
                    kind.setActionTitle(kindJson.optString("title"));
                    kinds.add(kind);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();


        }
        // headLoaded is only ever set to true. After the first header reply, later post replies
        // merge at once, and a later header reply merges again. The page-1 merge clears feedItems
        // first, so merging twice yields the same rows.
        recommendHead = head;
        headLoaded = true;
        if (recommendLoaded) {
            mergeRecommendPosts(recommendPostList);
        }
    }

    /**
     * Copies the page's posts, current page and total pages into the held recommendPostList,
     * replacing the previous page's posts rather than appending; pages accumulate in feedItems
     * instead. A code other than "0", or any exception, sets state 0.
     */
    private void parseRecommendPosts(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if ("0".equals(json.optString("code"))) {
                String data = json.optString("data");
                Gson gson = new Gson();
                RecommendPostList tempList = gson.fromJson(data, RecommendPostList.class);

                recommendPostList.setHotPostList(tempList.getHotPostList());
                recommendPostList.setCurPage(tempList.getCurPage());
                recommendPostList.setTotalPages(tempList.getTotalPages());
                // recommendLoaded is set only after the copy, so a header reply that arrives later
                // merges the stored page.
                recommendLoaded = true;
                if (host.getActivity() instanceof MainActivity) {//MainActivity中需等头部数据返回后再合并
                    if (headLoaded) {
                        mergeRecommendPosts(tempList);
                    }
                } else {
                    mergeRecommendPosts(tempList);
                }
            } else {
                recommendView.setState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recommendView.setState(0);
        }
    }

    /**
     * Merges the latest page held in recommendPostList into feedItems; tempList supplies the page
     * number and the first-page emptiness check. Page numbers are compared as strings, so only "1"
     * counts as the first page.
     */
    private void mergeRecommendPosts(RecommendPostList tempList) {
        ArrayList<RecommendData> oldDataList = recommendPostList == null ? null : recommendPostList.getHotPostList();
        if (tempList != null && tempList.getCurPage() != null) {

            if ("1".equals(tempList.getCurPage())) {

                if (tempList.getHotPostList() != null && tempList.getHotPostList().size() > 0) {
                    if (feedItems != null) {
                        // A first page replaces the whole feed, so the rows are rebuilt from
                        // scratch.
                        feedItems.clear();
                    }

                    //按pid去重后加入列表
                    if (oldDataList != null && feedItems != null) {
                        // Adds posts in order, skipping any whose pid is already in feedItems, so
                        // a pid repeated inside one reply is shown once. Example: a page with pids
                        // 7, 8, 7 yields rows 7 and 8.
                        for (RecommendData oldItem : oldDataList) {

                            boolean duplicate = false;
                            for (Serializable feedItem : feedItems) {
                                if (feedItem instanceof RecommendData) {
                                    if (((RecommendData) feedItem).getPid().equals(oldItem.getPid())) {
                                        duplicate = true;
                                        break;
                                    }
                                }
                            }
                            if (!duplicate) {
                                feedItems.add(oldItem);
                            }
                        }
                    }

                    // The header goes to index 0, either replacing an older header there or being
                    // inserted before the posts. With ten posts the feed then has eleven rows.
                    if (recommendHead != null && feedItems != null) {
                        if (feedItems.size() > 0 && feedItems.get(0) instanceof RecommendHead) {
                            feedItems.set(0, recommendHead);
                        } else {
                            feedItems.add(0, recommendHead);
                        }
                    }
                    recommendView.setState(4);
                } else {
                    // An empty first page leaves feedItems as it was and marks the feed empty,
                    // with status 1 and view state 2.
                    recommendState = 1;
                    recommendView.setState(2);
                }
            } else {
                // Later pages are appended after the same pid check against the whole feed.
                // Example: the feed holds a header and ten posts, and page 2 returns ten posts,
                // one repeating a shown pid. Nine are appended and the feed has twenty rows.
                if (oldDataList != null) {
                    for (RecommendData oldItem : oldDataList) {

                        boolean duplicate = false;
                        for (Serializable feedItem : feedItems) {
                            if (feedItem instanceof RecommendData) {
                                if (((RecommendData) feedItem).getPid().equals(oldItem.getPid())) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (!duplicate) {
                            feedItems.add(oldItem);
                        }
                    }
                }
                recommendView.setState(4);
            }

            recommendView.refreshCompleted();
        } else {
            // A null page or a null page number ends with state 0.
            recommendView.setState(0);
        }
    }


    /**
     * Writes a mine-posts page into minePostList. Page "1" replaces the list and sets the empty or
     * shown state; later pages are appended without changing the state. A null page number throws,
     * and the calling parser turns that into loadFailed.
     */
    private void mergeMinePosts(MinePostList tempList) {
        minePostList.setCurPage(tempList.getCurPage());
        minePostList.setTotalPages(tempList.getTotalPages());
        if (tempList.getCurPage().equals("1")) {
            minePostList.setHotPostList(tempList.getHotPostList());
            if (minePostList.getHotPostList().size() <= 0) {
                mineState = 1;
                mineView.setState(2);
            } else {
                mineView.setState(4);
            }
        } else {
            ArrayList<RecommendData> items = tempList.getHotPostList();
            minePostList.getHotPostList().addAll(items);
        }

        mineView.refreshCompleted();
    }

    /**
     * Same merge as mergeMinePosts, applied to followedPostList, followedState and followedView.
     */
    private void mergeFollowedPosts(FollowedPostList tempList) {
        followedPostList.setCurPage(tempList.getCurPage());
        followedPostList.setTotalPages(tempList.getTotalPages());
        if (tempList.getCurPage().equals("1")) {
            followedPostList.setHotPostList(tempList.getHotPostList());
            if (followedPostList.getHotPostList().size() <= 0) {
                followedState = 1;
                followedView.setState(2);
            } else {
                followedView.setState(4);
            }
        } else {
            ArrayList<RecommendData> items = tempList.getHotPostList();
            followedPostList.getHotPostList().addAll(items);
        }

        followedView.refreshCompleted();
    }

    /**
     * Starts a like toggle for the row at position in the list named by listType: 0 feed, 1
     * followed, 2 mine. These differ from the 1 to 3 codes of getPostList. The post's current
     * islike value, its pid and the post itself go to likeHelper; the like onChanged casts its
     * data to RecommendData, matching the object handed over here. A feed position holding the
     * header does nothing.
     */
    @Override
    public void onRecommendItemAction(int actionCode, int position, LikeAvatarAdapter adapter, RecyclerView recyclerView, int listType) {
        switch (listType) {
            case 0: {
                Serializable entry = feedItems.get(position);
                if (entry != null && entry instanceof RecommendData) {
                    RecommendData item = (RecommendData) entry;
                    String likeStatus = item.getIslike();
                    String pid = item.getPid();
                    DebugLog.logObject("点赞时间统计", "2--" + System.currentTimeMillis());
                    likeHelper.requestLike(likeStatus, pid, item);
                }
                break;
            }
            case 1: {
                RecommendData item = followedPostList.getHotPostList().get(position);
                if (item != null) {
                    String likeStatus = item.getIslike();
                    String pid = item.getPid();
                    likeHelper.requestLike(likeStatus, pid, item);
                }
                break;
            }
            case 2: {
                RecommendData item = minePostList.getHotPostList().get(position);
                if (item != null) {
                    String likeStatus = item.getIslike();
                    String pid = item.getPid();

                    likeHelper.requestLike(likeStatus, pid, item);
                }
                break;
            }
        }

    }

    /**
     * For the feed only, asks followHelper to follow the author of the post at position, with an
     * empty follow type. Header rows and other types are skipped.
     */
    @Override
    public void onPositionChanged(int position, int type) {
        switch (type) {
            case 0:
                Serializable entry = feedItems.get(position);
                if (entry != null && entry instanceof RecommendData) {
                    RecommendData item = (RecommendData) entry;
                    String followType = "";
                    String uid = item.getUid();
                    followHelper.requestFollow(followType, uid, item);
                }
                break;
        }
    }

    /**
     * Sends the same follow request for a swiped row of the feed (type 0) or of the followed list
     * (type 1); other types do nothing.
     */
    @Override
    public void onPositionSwiped(int position, int type) {
        switch (type) {
            case 0: {
                Serializable entry = feedItems.get(position);
                if (entry != null && entry instanceof RecommendData) {
                    RecommendData item = (RecommendData) entry;
                    followHelper.requestFollow("", item.getUid(), item);
                }
                break;
            }
            case 1: {
                RecommendData item = followedPostList.getHotPostList().get(position);
                if (item != null) {
                    followHelper.requestFollow("", item.getUid(), item);
                }
                break;
            }

        }
    }

    /**
     * The share-coupon request is always sent, and its reply is shown through shareHelper in
     * onSuccess. The post itself is shared only when the user is logged in and online.
     */
    @Override
    public void onDataAction(HashMap<String, Object> data, String pid) {
        RequestHelper.requestWithCmd(shareCouponCode, ApiConfig.SHARE_COUPON_URL, "post.shareCoupon", data, this);
        if (LoginManager.getInstance().isLoggedIn() && DisplayUtils.isNetworkConnected(host.getActivity())) {
            shareHelper.sharePost(pid);
        }
    }

    /**
     * Shows a non-empty share message while the host activity is not finishing; onShareFailure
     * does the same for failures.
     */
    @Override
    public void onShareSuccess(String message) {
        if (!StringUtils.isEmpty(message) && !host.getActivity().isFinishing()) {
            Toast.makeText(host.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareFailure(String message) {
        if (!StringUtils.isEmpty(message) && !host.getActivity().isFinishing()) {
            Toast.makeText(host.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before deleting a post. On OK, the drop request is sent with pid both
     * as a parameter and as the extra, which handleDropResult later receives.
     */
    @Override
    public void onTextAction(int type, final String pid) {
        DialogHelper.showAlertWithTexts(host.getActivity(), null, "", host.getString(R.string.dialog_ok), null, host.getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("pid", pid);
                RequestHelper.requestWithData(dropPostCode, pid, ApiConfig.DROP_POST_URL, "user/droppost", data, ZoneFeedPresenter.this);
            }
        }, null, null);
    }

    /**
     * Removes a post from the mine list and from the feed; the followed list is left as it is.
     */
    public void removePostById(String pid) {
        removeFromMinePosts(pid);
        removeFromFeed(pid);
    }

    /**
     * Removes the first mine post with this pid and refreshes the mine view, reloading page 1 when
     * the list becomes empty. Nothing is removed while mineView is null.
     */
    private void removeFromMinePosts(String pid) {
        for (RecommendData item : minePostList.getHotPostList()) {
            if (item.getPid().equals(pid)) {
                if (mineView != null) {
                    // Removing through the list inside a for-each loop works only because the loop
                    // breaks right after; one more iteration would throw
                    // ConcurrentModificationException.
                    minePostList.getHotPostList().remove(item);
                    if (minePostList.getHotPostList() == null || minePostList.getHotPostList().size() <= 0) {
                        loadMinePosts(1, true, mineView);
                    }
                    mineView.notifyDataChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes the first feed row whose pid matches and refreshes the recommended view. The break
     * after the removal keeps the for-each iterator from being advanced over the changed list.
     */
    private void removeFromFeed(String pid) {
        if (feedItems != null && feedItems.size() > 0) {
            for (Serializable item : feedItems) {
                if (item instanceof RecommendData && ((RecommendData) item).getPid().equals(pid)) {
                    feedItems.remove(item);
                    recommendView.notifyDataChanged();
                    break;
                }
            }
        }
    }


    /**
     * Applies a like change to every held list by building a new likes list. On a like, the
     * current user (from the stored photo, nickname and uid) goes first, followed by the old
     * likers. On an unlike, the current user's entries are taken out of the old list before
     * copying. Example: with likers A and B, the user likes, giving the user, A, B and islike "1".
     * The first matching post in each of the feed, followed and mine lists gets this list and
     * status, and its row is refreshed by index.
     */
    @Override
    public void onChanged(LikeChangeNotifier spokesman, Object data, boolean isLike) {
        RecommendData tempItem = (RecommendData) data;
        ArrayList<ZonePerson> likes = tempItem.getLikes();
        ArrayList<ZonePerson> newLikes = new ArrayList<>();
        DebugLog.logObject("点赞时间统计", "3--" + System.currentTimeMillis());
        if (isLike) {
            ZonePerson item = new ZonePerson();
            item.setAvatar(AppPreferences.getString("photo", ""));
            item.setNickname(AppPreferences.getNickname());
            item.setUid(AppPreferences.getUid());
            newLikes.add(0, item);
        } else {
            if (likes != null) {
                for (int i = 0; i < likes.size(); i++) {
                    ZonePerson item = likes.get(i);
                    if (AppPreferences.getUid().equals(item.getUid())) {
                        likes.remove(i);
                    }
                }
            }
        }
        if (likes != null && likes.size() > 0) {
            for (ZonePerson item : likes) {
                newLikes.add(item);
            }
        }
        DebugLog.logObject("点赞时间统计", "4--" + System.currentTimeMillis());
        boolean found = false;
        // found stops updates after the first match, though the loop still runs to the end. The
        // index given to notifyItemChanged is the feedItems index, header row included.
        for (int i = 0; i < feedItems.size(); i++) {
            if (!found) {
                Serializable entry = feedItems.get(i);
                if (entry instanceof RecommendData) {
                    if (((RecommendData) entry).getPid().equals(tempItem.getPid())) {
                        ((RecommendData) entry).setLikes(newLikes);
                        ((RecommendData) entry).setIslike(isLike ? "1" : "0");
                        DebugLog.logObject("点赞时间统计", "5--" + System.currentTimeMillis());
                        recommendView.notifyItemChanged(i);
                        found = true;
                    }
                }
            }
        }

        if (followedPostList != null && followedPostList.getHotPostList() != null) {
            boolean updated = false;
            for (int i = 0; i < followedPostList.getHotPostList().size(); i++) {
                if (!updated) {
                    RecommendData item = followedPostList.getHotPostList().get(i);
                    if (item.getPid().equals(tempItem.getPid())) {
                        // The same newLikes object is set on each matching post, so after this the
                        // lists share one likes list.
                        item.setLikes(newLikes);
                        item.setIslike(isLike ? "1" : "0");
                        followedView.notifyItemChanged(i);
                        updated = true;
                    }
                }
            }
        }

        if (minePostList != null && minePostList.getHotPostList() != null) {
            boolean updated = false;
            for (int i = 0; i < minePostList.getHotPostList().size(); i++) {
                if (!updated) {
                    RecommendData item = minePostList.getHotPostList().get(i);
                    if (item.getPid().equals(tempItem.getPid())) {
                        item.setLikes(newLikes);
                        item.setIslike(isLike ? "1" : "0");
                        mineView.notifyItemChanged(i);
                        updated = true;
                    }
                }
            }
        }

    }

    /**
     * Applies a follow change. Following a post of type "-1" reloads the followed feed from page
     * 1; any other followed post is appended to the followed list and shown. Unfollowing drops
     * every followed post by that uid, and an empty result reloads page 1 with the loading state.
     * Finally each feed post by the same uid gets its followed flag set to "1" or "0". This
     * expects feedItems to exist, and followedPostList too while followedView is set.
     */
    @Override
    public void onChanged(FollowChangeNotifier spokesman, Object data, boolean isFollow) {
        RecommendData changedPost = ((RecommendData) data);
        if (isFollow) {
            if ("-1".equals(changedPost.getType())) {
                if (followedView != null) {
                    loadFollowedPosts(1, true, followedView);
                }
            } else {
                if (followedView != null) {
                    // A followed list whose posts were never set gets an empty list so the post
                    // can be added.
                    if (followedPostList.getHotPostList() == null) {
                        followedPostList.setHotPostList(new ArrayList<RecommendData>());
                    }
                    followedPostList.getHotPostList().add(changedPost);
                    if (followedPostList.getHotPostList().size() > 0) {
                        followedState = 2;
                        followedView.setState(4);
                    }
                }
            }
        } else {
            if (followedView != null) {
                // The ListIterator lets several posts by the same uid be removed in one pass
                // without ConcurrentModificationException.
                for (ListIterator<RecommendData> items = followedPostList.getHotPostList().listIterator(); items.hasNext(); ) {
                    RecommendData item = items.next();
                    if (item.getUid().equals(changedPost.getUid())) {
                        items.remove();
                    }
                }

                if (followedPostList.getHotPostList().size() <= 0) {
                    followedView.setState(3);
                    followedState = 0;
                    // The reload targets the followed view held in the host's tabCache, which
                    // becomes followedView inside loadFollowedPosts.
                    loadFollowedPosts(1, true, host.tabCache.followedView);
                }

            }
        }
        if (followedView != null) {
            followedView.notifyDataChanged();
        }

        for (Serializable entry : feedItems) {
            if (entry instanceof RecommendData) {
                RecommendData item = (RecommendData) entry;
                if (item.getUid().equals(changedPost.getUid())) {
                    item.setFollowed(isFollow ? "1" : "0");
                }
            }

        }
        if (recommendView != null) {
            recommendView.notifyDataChanged();

        }
    }

    @Override
    public void onCommentSuccess(CommendPerson data, String message) {

    }

    @Override
    public void onCommentFailure(String code, String message) {

    }

    /**
     * Adds a new comment to the front of each matching post in all three lists and raises its
     * count by one, for example from "7" to "8". Every match is updated, since the loops do not
     * stop early; a count that is not a number throws NumberFormatException.
     */
    @Override
    public void onChanged(ChangeNotifier changeNotifier, Object data) {
        CommendPerson comment = (CommendPerson) data;
        if (feedItems != null && feedItems.size() > 0) {
            for (Serializable item : feedItems) {
                if (item instanceof RecommendData) {
                    if (((RecommendData) item).getPid().equals(comment.getPid())) {
                        ((RecommendData) item).getComments().add(0, comment);
                        ((RecommendData) item).setCommentsNum(String.valueOf(Integer.parseInt(((RecommendData) item).getCommentsNum()) + 1));
                        recommendView.notifyDataChanged();
                    }
                }
            }
        }

        if (followedPostList != null && followedPostList.getHotPostList() != null) {
            for (RecommendData item : followedPostList.getHotPostList()) {
                if (item.getPid().equals(comment.getPid())) {
                    item.getComments().add(0, comment);
                    item.setCommentsNum(String.valueOf(Integer.parseInt(item.getCommentsNum()) + 1));
                    followedView.notifyDataChanged();
                }
            }
        }

        if (minePostList != null && minePostList.getHotPostList() != null) {
            for (RecommendData item : minePostList.getHotPostList()) {
                if (item.getPid().equals(comment.getPid())) {
                    item.getComments().add(0, comment);
                    item.setCommentsNum(String.valueOf(Integer.parseInt(item.getCommentsNum()) + 1));
                    mineView.notifyDataChanged();
                }
            }
        }
    }

    /**
     * Removes every post with this pid from the feed (type 1) or the mine list (type 3),
     * refreshing the view after each removal; the iterator's remove keeps the loop valid. Type 2
     * and other types do nothing, and the mine list is left alone while mineView is null.
     */
    public void removePostByType(int type, String pid) {
        switch (type) {

            case 1:
                if (feedItems != null && feedItems.size() > 0) {
                    ListIterator<Serializable> it = feedItems.listIterator();
                    while (it.hasNext()) {
                        Serializable entry = it.next();
                        if (entry instanceof RecommendData) {
                            if (((RecommendData) entry).getPid().equals(pid)) {
                                it.remove();
                                recommendView.notifyDataChanged();
                            }
                        }
                    }
                }
                break;
            case 3:
                if (minePostList != null && minePostList.getHotPostList() != null) {
                    if (minePostList.getHotPostList().size() > 0) {
                        if (mineView != null) {
                            ListIterator<RecommendData> it = minePostList.getHotPostList().listIterator();
                            while (it.hasNext()) {
                                RecommendData post = it.next();
                                if (post.getPid().equals(pid)) {
                                    it.remove();
                                    mineView.notifyDataChanged();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the like result message through likeHelper while the host activity exists.
     */
    @Override
    public void onSuccess(String message, Object likeTarget, boolean isLike) {
        if (likeHelper != null && host != null && host.getActivity() != null) {
            likeHelper.showLikeResult(host.getActivity(), message);
        }
    }

    @Override
    public void onFailure(String message, Object likeTarget, boolean isLike) {
    }

    /**
     * Shows the follow result through followHelper while the host activity exists.
     */
    @Override
    public void onSuccess(String message, boolean isFollow) {
        if (followHelper != null && host != null && host.getActivity() != null) {
            followHelper.showFollowResult(host.getActivity(), isFollow, message);
        }

    }

    /**
     * Shows a short toast when a follow request fails, as long as the host activity exists.
     */
    @Override
    public void onFailure(String message, boolean isFollow) {
        String tip = isFollow ? "" : "";
        if (host != null && host.getActivity() != null) {
            Toast.makeText(host.getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }
}
