/*
 * Shows one community post with its comments. The activity fires two requests at once, one for the
 * post detail and one for a page of comments. Replies come back through onSuccess/onFailure and
 * are told apart by request code. Both are parsed into the single postData object that the adapter
 * also reads, and the content view appears only after both requests have finished. Like, follow
 * and comment actions go through presenters. Their results arrive as listener callbacks or change
 * notifications, which patch postData in place and refresh the adapter. Scrolling to the last row
 * asks for the next comment page while pages remain.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.modelZone.adapter.BbsPostDetailsAdapter;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.BbsPostData;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ShareZoneBean;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButton;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.modelZone.presenter.ChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.CommentPresenter;
import com.valvato.wzhouhui.modelZone.presenter.ChangeObserver;
import com.valvato.wzhouhui.model.zone.presenter.DeletePresenter;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeObserver;
import com.valvato.wzhouhui.modelZone.presenter.FollowPresenter;
import com.valvato.wzhouhui.modelZone.presenter.FollowChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.LikePresenter;
import com.valvato.wzhouhui.modelZone.presenter.LikeChangeNotifier;
import com.valvato.wzhouhui.support.ShareHelper;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.widget.ToastUtils;
import com.valvato.wzhouhui.modelZone.customview.MaxLengthFilter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区详情
 */
public class BbsPostDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, BbsPostDetailsAdapter.OnCommentClickListener, ChangeObserver, FollowChangeObserver, FollowPresenter.FollowListener, LikeChangeObserver, LikePresenter.LikeListener, DeletePresenter.CommentCallback, CommentPresenter.CommentListener {

    private RecyclerView bodyList;
    private View shareIcon;
    private TextView centerTitle;
    private View leftLayout;
    private BbsPostDetailsAdapter adapter;
    /**
     * The same instance is handed to the adapter in setupViews, and the adapter reads it back as
     * adapter.postData. The parsers and change handlers only mutate it and never replace it, so
     * the adapter keeps seeing current data after notifyDataSetChanged.
     */
    private BbsPostData postData;

    private EditText commentEdit;
    private DeletePresenter actionPresenter;

    private String postId;
    private View sendButton;

    /**
     * onCommentClick sets these when the user taps another user's comment. They stay null or empty
     * for a plain comment, and onCommentSuccess clears them. Only the author id and name are
     * passed to submitComment.
     */
    private String replyTid, replyAuthorId, replyAuthor;
    /**
     * Mirrors detail.islike == 1 and is set in showPostDetail. toggleLike reads it to pick the
     * like action code it sends.
     */
    private boolean liked;
    public FollowPresenter followPresenter;
    private LikePresenter likePresenter;
    private CommentPresenter commentPresenter;
    /**
     * Both come from curPage and totalPages in the comment-list reply. loadComments asks for
     * currentPage + 1, so from the initial 0 the first request is for page 1, and the next request
     * after curPage 2 is for page 3.
     */
    public int currentPage, totalPages;
    /**
     * Each flag is true while its request is outstanding. Whichever response arrives last sees the
     * other flag false and calls showPostDetail, so content is never shown on half the data.
     */
    private boolean loadingDetail, loadingComments;
    /**
     * The login code is paired with startActivityForResult in toggleLike and checked in
     * onActivityResult. The other codes are passed to ApiClient and route its responses in
     * onSuccess and onFailure.
     */
    private final int REQUEST_CODE_LOGIN = 201;
    private final int REQUEST_CODE_DETAIL = 100;
    private final int REQUEST_CODE_SEND_COMMENT = 101;
    private final int REQUEST_CODE_COMMENT_LIST = 102;
    private final int REQUEST_CODE_COMMENT_LIKE = 103;
    /**
     * Rebuilt on each detail parse with the post's pid, like state and likers. It is passed to
     * likePresenter as the tag, and onChanged(LikeChangeNotifier) later matches the post by that
     * tag's pid.
     */
    private RecommendData recommendData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_post_details;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The same id is sent as the "pid" parameter of both the detail request and the
        // comment-list request.
        postId = intent.getStringExtra("pid");
    }

    @Override
    protected void initView() {
        // Views must be found first, because setupPresenters sets the title and calls
        // setActionsEnabled on sendButton, shareIcon and commentEdit.
        setupViews();
        setupPresenters();
        bindClickListeners();
    }

    /**
     * Expose the paging state that parseComments fills in.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events use the same page name, so the tracker can pair them per visible
        // period.
        PageTracker.onPageStart(this, "帖子详情页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "帖子详情页面");
    }

    /**
     * Also serves as the reload routine. The retry view, toggleLike without loaded detail and a
     * successful login all call it. Each call builds new presenters, disables the actions and
     * reissues both requests.
     */
    private void setupPresenters() {
        commentPresenter = new CommentPresenter(this, this, this);
        followPresenter = new FollowPresenter(this, this, this);
        actionPresenter = new DeletePresenter(this, this);
        centerTitle.setText(getString(R.string.bbs_post_details));
        likePresenter = new LikePresenter(this, this, this);
        // Send, share and the input stay disabled until showPostDetail enables them after the data
        // arrives.
        setActionsEnabled(false);
        loadPostDetail();
        loadComments();

    }

    private void loadPostDetail() {
        // The loading state stays until showPostDetail switches to content or empty, or onFailure
        // switches to error.
        ActivityBinder.with(this).showLoading();
        // Set before the request goes out, so a comment reply arriving first will not show the
        // content early.
        loadingDetail = true;
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pid", postId);
        ApiClient.request(REQUEST_CODE_DETAIL, AppConfig.POST_DETAIL_URL, null, paramsMap, this);
    }

    private void loadComments() {
        loadingComments = true;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pid", postId);
        // Always asks for the page after the last one recorded, which is what makes the scroll
        // listener's load-more work.
        map.put("page", currentPage + 1);
        // Unlike the detail call, this one combines a base URL with a relative path. The shared
        // callback tells the two apart only by request code.
        ApiClient.request(REQUEST_CODE_COMMENT_LIST, AppConfig.BBS_BASE_URL, "post/commentlists", map, this);
    }


    private void bindClickListeners() {
        shareIcon.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The like button is looked up by id here and in showPostDetail instead of being kept in a
        // field.
        findViewById(R.id.layout_like_button).setOnClickListener(this);
    }

    private LinearLayoutManager layoutManager;

    private void setupViews() {
        // The retry click of the error or empty view re-runs setupPresenters, which repeats both
        // requests.
        ActivityBinder.with(this).attach(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPresenters();
            }
        });
        sendButton = findViewById(R.id.tv_send_comment);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        // Caps what can be typed using MaxLengthFilter with the value 101, and passes this
        // activity to the filter.
        commentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(101, this)});
        // Together with the next two lines, lets the comment box wrap onto several lines instead
        // of scrolling sideways.
        commentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        commentEdit.setSingleLine(false);
        commentEdit.setHorizontallyScrolling(false);
        shareIcon = findViewById(R.id.share_icon);
        centerTitle = (TextView) findViewById(R.id.center_title);
        leftLayout = findViewById(R.id.left_layout);
        bodyList = (RecyclerView) findViewById(R.id.bbs_post_rv_body);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bodyList.setLayoutManager(layoutManager);
        // The adapter is created immediately, so it gets an empty object here that the parsers
        // fill in later.
        if (postData == null) {
            postData = new BbsPostData();
        }
        adapter = new BbsPostDetailsAdapter(this, postData, this);
        bodyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the scroll state changes and the adapter's last item is visible. For
                // example, with curPage 1 and totalPages 3, page 2 is requested, and at curPage 3
                // nothing more is loaded.
                if (layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1) && currentPage < totalPages) {
                    // loadingComments stops repeated scroll events from queuing a second request
                    // for the same page.
                    if (!loadingComments) {
                        // Marks the adapter as loading. showPostDetail and the comment-list
                        // failure branch clear it again.
                        adapter.setLoading(true);
                        loadComments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        bodyList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.share_icon:
                share();
                break;
            case R.id.layout_like_button:
                toggleLike();
                break;
            case R.id.tv_send_comment:
                // Sending requires login. A logged-out tap opens LoginActivity with plain
                // startActivity, so no result comes back here.
                if (!LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    // Disabled to block a second submit while one is pending. sendComment
                    // re-enables it for empty text, and the comment success or failure callbacks
                    // re-enable it through setActionsEnabled(true).
                    sendButton.setEnabled(false);
                    sendComment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged-out users go to login through startActivityForResult, so onActivityResult can reload
     * afterwards. Otherwise the action code sent is "1" when the post is currently liked and "0"
     * when it is not. If the detail has not loaded yet, the screen reloads instead of sending a
     * request.
     */
    private void toggleLike() {
        if (!LoginManager.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            return;
        }
        // With no network, the toast is shown and the method returns, unless the activity is
        // already finishing.
        if (!AppUtils.isNetworkConnected(this) && !isFinishing()) {
            ToastUtil.show(this, "网络已断开!");
            return;
        }
        if (liked) {
            if (postData != null && postData.detail != null) {
                likePresenter.requestLike("1", postData.detail.pid, recommendData);
            } else {
                setupPresenters();
            }
        } else {
            if (postData != null && postData.detail != null) {
                likePresenter.requestLike("0", postData.detail.pid, recommendData);
            } else {
                setupPresenters();
            }
        }
    }

    /**
     * Covers only send, share and the text box; the like button is not touched here.
     */
    public void setActionsEnabled(boolean enable) {
        sendButton.setEnabled(enable);
        shareIcon.setEnabled(enable);
        commentEdit.setEnabled(enable);
    }

    private void sendComment() {
        // Nothing can be sent before the post detail, and its pid, has been parsed.
        if (postData == null || postData.detail == null || postData.detail.pid == null) {
            return;
        }
        String content = this.commentEdit.getText().toString();
        // An empty text re-enables the send button that onClick just disabled, so the user can try
        // again.
        if (TextUtils.isEmpty(content)) {
            sendButton.setEnabled(true);
            return;
        }
        // With no reply target, replyAuthorId is null and replyAuthor is null or empty. replyTid
        // is not sent.
        commentPresenter.submitComment(content, postData.detail.pid, replyAuthorId, replyAuthor);
    }

    private void share() {
        if (!LoginManager.getInstance().isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Two tracking events are recorded for every share attempt by a logged-in user.
            PageTracker.onEvent(context, "五洲圈-帖子详情分享有礼", "五洲圈-帖子详情分享有礼");
            PageTracker.onEvent(context, "五洲圈（社区）", "帖子详情-分享");

            // The user id and post id are appended to the configured prefix. For example, uid 42
            // and pid 7 give the prefix followed by "42&pid=7".
            String shareUrl = AppConfig.SHARE_POST_URL + UserSession.getUid() + "&pid=" + postData.detail.pid;


            // The share text comes from this singleton. If it returns null, no share dialog is
            // opened.
            final ShareZoneBean shareInfo = ShareZoneBean.getInstance();
            if (shareInfo != null) {
                // The first picture of the post becomes the share image. A post without pictures
                // shares with a null image.
                String shareImage = postData.detail.pictures != null && !postData.detail.pictures.isEmpty() ? postData.detail.pictures.get(0) : null;
                ShareHelper.share(BbsPostDetailsActivity.this, postData.detail.message, shareInfo.getText(), shareImage, shareUrl, new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtil.show(BbsPostDetailsActivity.this.context, R.string.sucshared);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                });
            }

        }

    }


    /**
     * Runs once both loads are done, or after a like change. Content is shown only when a detail
     * was parsed; otherwise the empty state is shown. It also syncs the liked flag and the like
     * button with detail.islike.
     */
    private void showPostDetail() {
        if (postData != null && postData.detail != null) {
            ActivityBinder.with(this).showContent();
            setActionsEnabled(true);
            adapter.setLoading(false);
            if (postData.detail != null) {
                liked = postData.detail.islike == 1;
                ((LikeButton) findViewById(R.id.layout_like_button)).setLiked(postData.detail.islike == 1);
            }
        } else {
            ActivityBinder.with(this).showEmpty();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object tagObject, String response) {
        // Responses that arrive while the activity is finishing are dropped, so no views are
        // updated.
        if (isFinishing()) {
            return;
        }
        // Closes the dialog that onCommentLike opens. Every successful response passes through
        // here.
        LoadingDialog.dismiss();
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                parsePostDetail(response);
                break;
            case REQUEST_CODE_COMMENT_LIST:
                parseComments(response);
                break;
            case REQUEST_CODE_SEND_COMMENT:
                handleCommentResult(response);
                break;
            case REQUEST_CODE_COMMENT_LIKE:
                handleCommentLikeResult(response, tagObject);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object tagObject) {
        if (isFinishing()) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                // A failed detail request shows the error state even if the comments loaded. The
                // retry click reloads both.
                loadingDetail = false;
                ActivityBinder.with(this).showError();
                break;
            case REQUEST_CODE_COMMENT_LIST:
                loadingComments = false;
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                // A failed comment page still reveals the post, but only when the detail has
                // already been parsed.
                if (!loadingDetail && postData != null && postData.detail != null) {
                    showPostDetail();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(int requestCode, Object tagObject) {

    }

    /**
     * The tag is the Integer list position that onCommentLike passed to ApiClient, and it must
     * still index postData.comments. On code "0" the like flag and count are flipped locally. For
     * example, isLike "0" with 4 likes becomes "1" with 5, and "1" with 5 becomes "0" with 4.
     */
    private void handleCommentLikeResult(String response, Object tag) {
        LoadingDialog.dismiss();
        CommendPerson person;
        int position;
        try {
            position = (Integer) tag;
            JSONObject jsonObject = new JSONObject(response);
            // Any other code only shows the server's "message" text; the comment is left
            // unchanged.
            if ("0".equals(jsonObject.optString("code"))) {
                if (adapter != null && adapter.postData.comments != null) {
                    person = adapter.postData.comments.get(position);
                    if (person != null) {
                        int count = 0;
                        if ("0".equals(person.getIsLike())) {
                            count = person.getLikesNum() + 1;
                        } else {
                            count = person.getLikesNum() - 1;
                        }
                        person.setIsLike("0".equals(person.getIsLike()) ? "1" : "0");
                        person.setLikesNum(count);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                ToastUtil.show(getApplicationContext(), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills postData only when code is "0". The related goods block is optional. The post is the
     * first element of the "detail" array. The likes, tags and pictures lists are created only
     * when their arrays are non-empty. Any exception is caught, and the flag and display step
     * below run in every case.
     */
    private void parsePostDetail(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            if ("0".equals(code)) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                //商品
                JSONObject relatedGoodsObj = dataObj.optJSONObject("relatedGoods");
                if (relatedGoodsObj != null) {
                    // PostGoods is an inner class, so it is created through the postData instance.
                    postData.mPostGoods = postData.new PostGoods();
                    postData.mPostGoods.country = relatedGoodsObj.optString("country");
                    postData.mPostGoods.country_logo = relatedGoodsObj.optString("country_logo");
                    postData.mPostGoods.country_name = relatedGoodsObj.optString("country_name");
                    postData.mPostGoods.goods_img = relatedGoodsObj.optString("goods_img");
                    postData.mPostGoods.goods_name = relatedGoodsObj.optString("goods_name");
                    postData.mPostGoods.goods_title = relatedGoodsObj.optString("goods_title");
                    postData.mPostGoods.market_price = relatedGoodsObj.optString("market_price");
                    postData.mPostGoods.shop_price = relatedGoodsObj.optString("shop_price");
                    postData.mPostGoods.review_count = relatedGoodsObj.optString("review_count");
                    postData.mPostGoods.goods_id = relatedGoodsObj.optInt("goods_id");
                }
                //帖子
                recommendData = new RecommendData();
                JSONArray detailArray = dataObj.optJSONArray("detail");
                if (detailArray != null && detailArray.length() > 0) {
                    postData.detail = postData.new PostDetail();
                    JSONObject detailJson = detailArray.optJSONObject(0);
                    postData.detail.avatar = detailJson.optString("avatar");
                    postData.detail.ba_title = detailJson.optString("ba_title");
                    postData.detail.commentsNum = detailJson.optString("commentsNum");
                    postData.detail.goods_id = detailJson.optString("goods_id");
                    postData.detail.goods_name = detailJson.optString("goods_name");
                    postData.detail.likesNum = detailJson.optString("likesNum");
                    postData.detail.message = detailJson.optString("message");
                    postData.detail.nickname = detailJson.optString("nickname");
                    postData.detail.pid = detailJson.optString("pid");
                    postData.detail.uid = detailJson.optString("uid");
                    postData.detail.pv = detailJson.optString("pv");
                    postData.detail.ba_id = detailJson.optInt("ba_id");
                    postData.detail.followed = detailJson.optInt("followed");
                    postData.detail.islike = detailJson.optInt("islike");
                    JSONArray likeArr = detailJson.optJSONArray("likes");
                    if (likeArr != null && likeArr.length() > 0) {
                        postData.detail.likes = new ArrayList<ZonePerson>();
                        for (int j = 0; j < likeArr.length(); j++) {
                            ZonePerson person = new ZonePerson();
                            JSONObject likeObj = likeArr.optJSONObject(j);
                            person.avatar = likeObj.optString("avatar");
                            person.nickname = likeObj.optString("nickname");
                            person.uid = likeObj.optString("uid");
                            postData.detail.likes.add(person);
                        }
                    }
                    JSONArray tagArr = detailJson.optJSONArray("tags");
                    if (tagArr != null && tagArr.length() > 0) {
                        postData.detail.tags = new ArrayList<String>();
                        for (int j = 0; j < tagArr.length(); j++) {
                            String tag = tagArr.optString(j);
                            postData.detail.tags.add(tag);
                        }
                    }
                    JSONArray picArr = detailJson.optJSONArray("pictures");
                    if (picArr != null && picArr.length() > 0) {
                        postData.detail.pictures = new ArrayList<String>();
                        for (int j = 0; j < picArr.length(); j++) {
                            String picture = picArr.optString(j);
                            postData.detail.pictures.add(picture);
                        }
                    }
                    if (recommendData.getLikes() == null) {
                        new ArrayList<ZonePerson>();
                    }
                    recommendData.setPid(detailJson.optString("pid"));
                    // islike is stored as its string form, so 1 becomes "1".
                    recommendData.setIslike(String.valueOf(detailJson.optInt("islike")));
                    recommendData.setLikes(postData.detail.likes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Content is shown here only if the comment request has already finished; otherwise
        // parseComments shows it.
        loadingDetail = false;
        if (!loadingComments) {
            showPostDetail();
        }
    }

    /**
     * The code field is not checked; the paging values and comments are read directly from "data".
     * New comments are appended to the existing list, so pages accumulate in order. Child replies
     * get author, text and id fields, but no like state or like count.
     */
    private void parseComments(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            currentPage = dataObj.optInt("curPage");
            totalPages = dataObj.optInt("totalPages");
            JSONArray commentArray = dataObj.optJSONArray("comments");
            // An empty or missing array leaves the list as it was, while the paging values are
            // still updated.
            if (commentArray != null && commentArray.length() > 0) {
                if (postData.comments == null)
                    postData.comments = new ArrayList<CommendPerson>();
                for (int i = 0; i < commentArray.length(); i++) {
                    CommendPerson person = new CommendPerson();
                    JSONObject commentJson = commentArray.optJSONObject(i);
                    person.author = commentJson.optString("author");
                    person.authorid = commentJson.optString("authorid");
                    person.at = commentJson.optString("at");
                    person.atid = commentJson.optString("atid");
                    person.avatar = commentJson.optString("avatar");
                    person.comment = commentJson.optString("comment");
                    person.id = commentJson.optString("id");
                    person.pid = commentJson.optString("pid");
                    person.tid = commentJson.optString("tid");
                    person.dateline = commentJson.optString("dateline");
                    person.hasMore = commentJson.optString("hasMore");
                    person.mIsLike = commentJson.optString("islike");
                    person.mLikesNum = commentJson.optInt("likesNum");
                    JSONArray childArray = commentJson.optJSONArray("children");
                    if (childArray != null) {
                        ArrayList<CommendPerson> tempList = new ArrayList<CommendPerson>();
                        for (int j = 0; j < childArray.length(); j++) {
                            JSONObject childObj = childArray.optJSONObject(j);
                            CommendPerson childPerson = new CommendPerson();
                            childPerson.setAt(childObj.optString("at"));
                            childPerson.setAtid(childObj.optString("atid"));
                            childPerson.setAuthor(childObj.optString("author"));
                            childPerson.setAuthorid(childObj.optString("authorid"));
                            childPerson.setComment(childObj.optString("comment"));
                            childPerson.setAvatar(childObj.optString("avatar"));
                            childPerson.setDateline(childObj.optString("dateline"));
                            childPerson.setId(childObj.optString("id"));
                            childPerson.setPid(childObj.optString("pid"));
                            childPerson.setTid(childObj.optString("tid"));
                            tempList.add(childPerson);
                        }
                        person.setChildList(tempList);
                    }
                    postData.comments.add(person);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a parse error, so the load-more guard and the display step are not
        // left blocked.
        loadingComments = false;
        if (!loadingDetail) {
            showPostDetail();
        }
    }

    /**
     * Reads the "msg" key, while other handlers read "message". On code "0" the text is shown only
     * if it is non-empty; on any other code it is always shown.
     */
    private void handleCommentResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if ("0".equals(code)) {
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtil.show(this, msg);
                }
            } else
                ToastUtil.show(this, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tapping another user's comment that has a non-empty author id makes it the reply target and
     * puts the author's name in the hint. Tapping your own comment, or one with no author id,
     * resets to a plain comment.
     */
    @Override
    public void onCommentClick(int position) {
        AppUtils.hideSoftInput(this, commentEdit);
        CommendPerson person = adapter.postData.comments.get(position);
        replyAuthorId = person.authorid;
        if (!TextUtils.isEmpty(replyAuthorId) && !replyAuthorId.equals(UserSession.getUid())) {
            replyAuthorId = person.getAuthorid();
            replyAuthor = person.getAuthor();
            replyTid = person.getTid();
            commentEdit.setHint("回复：" + person.getAuthor());
        } else {
            commentEdit.setHint("评论一下吧");
            replyAuthorId = null;
            replyAuthor = "";
            replyTid = null;
        }
    }

    /**
     * The type is "1" when the comment is not yet liked (isLike "0") and "2" otherwise. The
     * position travels as the request tag so that handleCommentLikeResult can find the comment
     * again.
     */
    public void onCommentLike(String tid, String isLike, int position) {
        LoadingDialog.show(this, getString(R.string.loading), true);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fid", tid);
        map.put("type", "0".equals(isLike) ? "1" : "2");
        ApiClient.request(REQUEST_CODE_COMMENT_LIKE, position, AppConfig.BBS_LIKE_BASE_URL, "post/commentlike", map, this);
    }

    /**
     * Detaches this activity from the like and follow presenters, which were registered with it in
     * setupPresenters.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        likePresenter.removeObserver(this);
        commentPresenter.setDataListener(this);
        followPresenter.removeObserver(this);
    }

    /**
     * Re-enables the inputs, clears the text and any reply target, and shows either the server
     * message or a default. This callback does not touch the list itself;
     * onChanged(ChangeNotifier, Object) is what inserts a comment into postData.
     */
    @Override
    public void onCommentSuccess(CommendPerson person, String message) {
        setActionsEnabled(true);
        AppUtils.hideSoftInput(this, commentEdit);
        if (postData != null) {
            this.commentEdit.setText("");
            this.commentEdit.setHint("说些什么吧");
            replyTid = null;
            replyAuthorId = null;
            replyAuthor = "";
        } else {
            this.commentEdit.setText("");
            this.commentEdit.setHint("说些什么吧");
            replyAuthorId = null;
            replyAuthor = "";
        }
        String msg = TextUtils.isEmpty(message) ? getString(R.string.sucreviews) : message;
        ToastUtils.show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCommentFailure(String code, String message) {
        setActionsEnabled(true);
        AppUtils.hideSoftInput(this, commentEdit);
        // Codes "1" and "3333" are treated as a comment restriction and shown in a dialog, with a
        // default text when the message is empty. Other codes show only a non-empty message.
        if ("1".equals(code) || "3333".equals(code)) {
            String msg = TextUtils.isEmpty(message) ? "您的发布内容违规，评论已受限" : message;
            new AlertDialogBuilder(this).setTitle("评论受限").setMessage(msg).setPositiveButton(R.string.iknow, null).show();
        } else {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The delete callbacks only show the message text, and only while the activity is not
     * finishing.
     */
    @Override
    public void onDeleteSuccess(String message) {
        if (!StringUtils.isEmpty(message) && !isFinishing()) {
            ToastUtil.show(this, message);
        }
    }

    @Override
    public void onDeleteFailure(String message) {
        if (!StringUtils.isEmpty(message) && !isFinishing()) {
            ToastUtil.show(this, message);
        }
    }

    /**
     * Follow result for the post's author. Only on code "0" are the followed flag and the header's
     * following and follow labels switched. In each case a toast is shown, with a default text
     * when the message is empty.
     */
    @Override
    public void onSuccess(String response, boolean isFollow) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if ("0".equals(code)) {
                if (TextUtils.isEmpty(msg)) {
                    msg = isFollow ? "关注成功" : "取消关注成功";
                }
                ToastUtil.show(this, msg);
                // Assumes the post detail is loaded; the catch block below turns any failure here
                // into a failure toast.
                adapter.postData.detail.followed = isFollow ? 1 : 0;
                if (adapter.headerHolder != null) {
                    adapter.headerHolder.followingText.setVisibility(isFollow ? View.VISIBLE : View.GONE);
                    adapter.headerHolder.followText.setVisibility(isFollow ? View.GONE : View.VISIBLE);
                }
            } else {
                if (TextUtils.isEmpty(msg)) {
                    msg = isFollow ? "关注失败" : "取消关注失败";
                }
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, isFollow ? "关注失败" : "取消关注失败");
        }
    }

    @Override
    public void onFailure(String response, boolean isFollow) {
        ToastUtil.show(this, isFollow ? "关注失败" : "取消关注失败");
    }

    /**
     * Only a successful like with a non-empty message produces a toast. The displayed like state
     * is updated through onChanged(LikeChangeNotifier, ...) instead.
     */
    @Override
    public void onSuccess(String response, Object tag, boolean liked) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            String msg = json.optString("message");
            if (liked && !TextUtils.isEmpty(msg)) {
                ToastUtil.show(getApplicationContext(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String response, Object tag, boolean liked) {

    }

    /**
     * A follow change broadcast from anywhere in the app. It applies here only when the tag's uid
     * matches the post author's uid, and then updates the same flag and labels as onSuccess.
     */
    @Override
    public void onChanged(FollowChangeNotifier notifier, Object tag, boolean isFollow) {
        RecommendData followTarget = (RecommendData) tag;
        if (adapter != null && postData != null && postData.detail != null && followTarget != null && followTarget.getUid().equals(postData.detail.uid)) {
            adapter.postData.detail.followed = isFollow ? 1 : 0;
            if (adapter.headerHolder != null) {
                adapter.headerHolder.followingText.setVisibility(isFollow ? View.VISIBLE : View.GONE);
                adapter.headerHolder.followText.setVisibility(isFollow ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * A like change for this post is matched by the tag's pid. A like puts the current user, built
     * from UserSession, at the head of the likers and sets islike to 1. An unlike sets islike to 0
     * and removes list entries whose uid is the current user's. showPostDetail then syncs the
     * liked flag and the like button.
     */
    @Override
    public void onChanged(LikeChangeNotifier notifier, Object tag, boolean liked) {
        RecommendData likeTarget = (RecommendData) tag;
        likeTarget.getLikes();
        if (postData != null && postData.detail != null && likeTarget != null && likeTarget.getPid().equals(postData.detail.pid)) {
            if (postData.detail.likes == null) {
                postData.detail.likes = new ArrayList<ZonePerson>();
            }
            if (liked) {
                ZonePerson person = new ZonePerson();
                person.setAvatar(UserSession.getString("photo", ""));
                person.setNickname(UserSession.getNickname());
                person.setUid(UserSession.getUid());
                // The user is added at index 0, so the newest liker is shown first.
                postData.detail.likes.add(0, person);
                postData.detail.islike = 1;
            } else {
                //查找自己的列表
                postData.detail.islike = 0;
                if (postData.detail.likes.size() > 0) {
                    for (int i = 0; i < postData.detail.likes.size(); i++) {
                        ZonePerson person = postData.detail.likes.get(i);
                        if (UserSession.getUid().equals(person.getUid())) {
                            postData.detail.likes.remove(i);
                        }
                    }
                }
            }
            showPostDetail();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * A newly posted comment. Tid "0" marks a top-level comment, which goes to the top of the
     * list. Any other tid adds the comment to the front of the child list of every loaded comment
     * with the same tid. A non-empty commentsNum is then incremented; for example, "12" becomes
     * "13".
     */
    @Override
    public void onChanged(ChangeNotifier notifier, Object tag) {
        CommendPerson person = (CommendPerson) tag;
        if (postData != null) {
            if (postData.comments == null)
                postData.comments = new ArrayList<CommendPerson>();
            if ("0".equals(person.getTid())) {
                postData.comments.add(0, person);
            } else {
                if (postData.comments != null) {
                    for (CommendPerson parent : postData.comments) {
                        if (parent.getTid().equals(person.getTid())) {
                            if (parent.getChildList() == null) {
                                parent.setChildList(new ArrayList<CommendPerson>());
                            }
                            parent.getChildList().add(0, person);
                        }
                    }
                }
            }
            if (!StringUtils.isEmpty(postData.detail.commentsNum)) {
                int newCount = Integer.parseInt(postData.detail.commentsNum) + 1;
                postData.detail.commentsNum = newCount + "";
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode" + requestCode + "====resultCode:" + resultCode);
        // Only this request code combined with result code 888 triggers a full reload of the post
        // and comments after login.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == 888) {
            setupPresenters();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
