/*
 * Shows the comments of one post as a paged list and lets the user like a comment, write a new
 * comment or reply to an existing one. requestComments asks for page curPage + 1, and
 * onRequestSuccess sends each response by request code to parseComments or handleLikeResponse.
 * parseComments stores curPage, totalPages and lastId, which the next request and the scroll
 * listener read. The loading flag is set before each list request and cleared in both request
 * callbacks, and the scroll listener starts no new page while it is set. Sending goes through
 * CommentPresenter; its success and failure callbacks re-enable the send button, and success also
 * clears the reply target (replyAuthorId, replyToName, replyTid), while onChanged puts a new
 * comment into the adapter's list.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.model.zone.adapter.CommentAdapter;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.model.zone.bean.CommentPageInfo;
import com.valvato.wzhouhui.modelZone.presenter.ChangeNotifier;
import com.valvato.wzhouhui.modelZone.presenter.CommentPresenter;
import com.valvato.wzhouhui.modelZone.presenter.ChangeObserver;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.widget.ToastUtils;
import com.valvato.wzhouhui.modelZone.customview.MaxLengthFilter;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论展示页面
 */
@NBSInstrumented
public class CommentListActivity extends BaseActivity implements View.OnClickListener,ResponseCallback,CommentAdapter.CommentItemListener,ChangeObserver,CommentPresenter.CommentListener, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private TextView tv_sendcomment;
    private EditText comment_edit; //评论编辑框
    /**
     * An empty string means no reply target; it is shown in the edit box hint as "回复：" plus the
     * name.
     */
    public String replyToName; //回复对象
    
    //评论加载更多用的字段
    private int curPage, totalPages;
    private LinearLayoutManager layoutManager;
    /**
     * The two request codes share one callback, onRequestSuccess/onRequestFailed, and tell list
     * responses from like responses.
     */
    private final int listRequestCode = 101;  //评论列表请求码
    private final int likeRequestCode = 102;
    private View layoutView;
    private RecyclerView recyclerView;
    private CommentPresenter commentManager;
    private CommentAdapter commentAdapter;
    /**
     * True from requestComments until a success or failure callback; the scroll listener will not
     * start another page while it is true.
     */
    private boolean loading;

    /**
     * lastId comes from the previous list response and is sent back as "lastId" on the next page
     * request whenever it is non-empty.
     */
    private String postId, messageId, lastId;
    private CommentPageInfo commentPage;

    /**
     * Null replyAuthorId means a plain comment; onReplySelected fills both from the tapped comment
     * and every reset path sets them back to null.
     */
    private String replyTid, replyAuthorId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void readIntentExtras() {
        // Both extras may be null; msg_id is only added to the list request when it is non-empty.
        postId = getIntent().getStringExtra("pid");
        messageId = getIntent().getStringExtra("msg_id");
    }

    @Override
    protected void initViews() {
        findViews();
        setupViews();
    }

    private void setupViews() {
        titleBar.setTextCenter(R.string.comment);

        // The activity is passed three times, which is how the presenter's comment callbacks and
        // change notifications get back to this screen.
        commentManager = new CommentPresenter(this, this, this);
        comment_edit.setFilters(new InputFilter[]{new MaxLengthFilter(101, this)});
        comment_edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        comment_edit.setSingleLine(false);  //不设置成false不能自动换行
        comment_edit.setHorizontallyScrolling(false); //关闭横向滚动

        commentAdapter = new CommentAdapter(this, this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);

        // Touching the background abandons any reply: typed text is cleared, the hint goes back to
        // a plain comment and the reply target is dropped before the keyboard is hidden. The
        // return value of hideKeyboard decides whether the touch is consumed.
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                comment_edit.setText("");
                comment_edit.setHint("评论一下吧");
                replyAuthorId = null;
                replyToName = "";
                return AppUtils.hideKeyboard(CommentListActivity.this, v);
            }
        });
        
        // Touching the list only hides the keyboard and keeps the current reply target.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AppUtils.hideKeyboard(CommentListActivity.this, v);
            }
        });
        //第一次进来的时候是普通评论
        if (!TextUtils.isEmpty(replyToName) && !StringUtils.isBlank(replyAuthorId) && !replyAuthorId.equals(UserSession.getUserId())) {
            comment_edit.setHint("回复：" + replyToName);
        } else {
            // Unless replyToName and replyAuthorId were already set before setupViews runs, this
            // branch runs and the screen opens ready for a plain comment; a reply aimed at the
            // current user is also dropped here.
            replyAuthorId = null;
            replyToName = "";
            replyTid = null;
        }

        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_sendcomment.setOnClickListener(this);
        // A new page loads only when scrolling changes state while the last adapter item is
        // visible. Example: after page 1 of 3 is parsed, curPage is 1 and totalPages is 3, so
        // reaching the bottom asks for page 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断是否滚动到底部
                if (layoutManager.findLastVisibleItemPosition() == commentAdapter.getItemCount() - 1) {
                    // 还有下一页且没有正在加载时加载更多
                    if (curPage < totalPages && !loading) {
                        commentAdapter.setLoadingMore(true);
                        requestComments(false);
                    }
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        
        // Passing true shows the full loading view for the first load.
        requestComments(true);// 请求评论数据
    }

    private void findViews() {
        layoutView = findViewById(R.id.view_layout);
        recyclerView = (RecyclerView) findViewById(R.id.ry_comment_list);
        // The listener bound through ActivityBinder repeats the first-load request with the
        // loading view. For list requests onRequestFailed switches this same binder to its error
        // state.
        ActivityBinder.get(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestComments(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        tv_sendcomment = (TextView) findViewById(R.id.tv_send_comment);
        comment_edit = (EditText) findViewById(R.id.comment_edit);
    }

    /**
     * 加载评论数据
     * @param newQuery 是否是第一次加载，如果第一次加载那么展示loading界面
     */
    private void requestComments(boolean newQuery) {
        // The newQuery flag only controls the loading view; it does not reset curPage, so a
        // repeated request still asks for the page after the last one parsed.
        if (newQuery) {
            ActivityBinder.get(this).showLoading();
        }
        loading = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pid", postId);
        // curPage is 0 before any response, so the first request asks for page 1.
        params.put("page", curPage + 1);
        if (!TextUtils.isEmpty(messageId)) {
            params.put("msg_id", messageId);
        }
        if (!TextUtils.isEmpty(lastId)) {
            params.put("lastId", lastId);
        }
        // The result comes back to onRequestSuccess or onRequestFailed under listRequestCode.
        ApiClient.request(listRequestCode, ApiConstants.URL_COMMENT_LIST, "post/commentlists", params, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentManager.setDataListener(this);
    }

    /**
     * onClick has already disabled the send button, so empty text only re-enables it; non-empty
     * text goes to the presenter, and its result callbacks enable the button again.
     */
    private void sendComment(boolean isNewComment) {
        String edit_comment = comment_edit.getText().toString();
        if (TextUtils.isEmpty(edit_comment)) {
            tv_sendcomment.setEnabled(true);
        } else {
            commentManager.submitComment(edit_comment, postId, replyAuthorId, replyToName);
        }
    }

    @Override
    public void onReplySelected(int i) {
        AppUtils.showKeyboard(this, comment_edit);
        ArrayList<CommendPerson> list = commentAdapter.getList();
        if (list == null) {
            return;
        }
        CommendPerson person = list.get(i);
        replyAuthorId = person.getAuthorid();

        // Tapping one's own comment does not start a reply to oneself; the state falls back to a
        // plain comment.
        if (replyAuthorId != null && replyAuthorId.equals(UserSession.getUserId())) {
            comment_edit.setHint("评论一下吧");
            replyAuthorId = null;
            replyToName = "";
            replyTid = null;
            return;
        }
        replyTid = person.getTid();
        replyAuthorId = person.getAuthorid();
        replyToName = person.getAuthor();
        comment_edit.setHint("回复：" + person.getAuthor());
    }

    @Override
    public void onLikeClicked(String commentId, String isLikeOld, int position) {
        LoadingDialog.show(this, getString(R.string.loading), true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fid", commentId);
        params.put("type", "0".equals(isLikeOld) ? "1" : "2");
        ApiClient.requestWithTag(likeRequestCode, position, ApiConstants.URL_COMMENT_LIKE, "post/commentlike", params, this);
    }

    @Override
    public void onChanged(ChangeNotifier listener, Object object) {
        CommendPerson newComment = (CommendPerson) object;
        //Default to add top level comment
        if (commentAdapter != null) {
            // With no list yet (first page not loaded, or it came back empty), an empty page is
            // set up so the new comment has a list to go into.
            if (commentAdapter.getList() == null) {
                if (commentPage == null) {
                    commentPage = new CommentPageInfo();
                }
                ArrayList<CommendPerson> list = new ArrayList<CommendPerson>();
                commentPage.list = list;
                commentAdapter.setPageInfo(commentPage);
            }
            // A tid of "0" marks a top-level comment; it goes in at index 0, so the newest is
            // shown first.
            if ("0".equals(newComment.getTid())) {
                commentAdapter.getList().add(0, newComment);
            } else { //Second level comment add to its child list
                if (commentAdapter.getList() != null)
                for (CommendPerson person : commentAdapter.getList()) {
                    // Every top-level comment whose tid matches gets the reply at the front of its
                    // child list, and an empty child list is created where none exists.
                    if (person.getTid().equals(newComment.getTid())) {
                        if (person.getChildList() == null) {
                            person.setChildList(new ArrayList<CommendPerson>());
                        }
                        person.getChildList().add(0, newComment);
                    }
                }
            }
            commentAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onCommentSuccess(CommendPerson comment, String message) {
        tv_sendcomment.setEnabled(true);
        LoadingDialog.dismiss();
        AppUtils.hideKeyboard(this, comment_edit);
        comment_edit.setText("");
        comment_edit.setHint("说些什么吧");
        replyAuthorId = null;
        replyToName = "";
        replyTid = null;
        
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getApplicationContext(), message, 0);
        }
    }
    
    @Override
    public void onCommentFailure(String code, String message) {
        tv_sendcomment.setEnabled(true);
        LoadingDialog.dismiss();
        // Codes "1" and "3333" show a dialog, with a default restriction text when the server
        // sends no message; any other code only shows its message as a toast, if one is given.
        if ("1".equals(code) || "3333".equals(code)) {
            new AlertDialogBuilder(this)
                    .setTitle("评论受限")
                    .setMessage(TextUtils.isEmpty(message) ? "您的发布内容违规，评论已受限" : message)
                    .setPositiveButton(R.string.iknow, null)
                    .show();
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getApplicationContext(), message, 0);
        }
    }

    @Override
    public void onRequestSuccess(int requestCode, Object object, String response) {
        if (isFinishing()) {
            return;
        }
        if (commentAdapter != null) {
            commentAdapter.setLoadingMore(false);
        }
        loading = false;
        switch (requestCode) {
            case listRequestCode:
                parseComments(response);
                break;
            case likeRequestCode:
                handleLikeResponse(response, object);
                break;
            default:
                break;
        }
    }

    private void handleLikeResponse(String response, Object object) {
        LoadingDialog.dismiss();
        try {
            // The tag set in onLikeClicked is the item position and is used as an index into the
            // adapter's top-level list.
            int position = (Integer) object;
            JSONObject json = NBSJSONObjectInstrumentation.init(response);
            if ("0".equals(json.optString("code"))) {
                //It will throw NPE if not check, may be the list is not returned back yet
                if (commentAdapter != null && commentAdapter.getList() != null) {
                    CommendPerson person = commentAdapter.getList().get(position);
                    if (person != null) {
                        // The count is adjusted locally rather than re-read from the server.
                        // Example: isLike "0" with likesNum 5 becomes isLike "1" with 6; isLike
                        // "1" with 6 becomes "0" with 5.
                        int count = person.getLikesNum();
                        if ("0".equals(person.getIsLike())) {
                            count += 1;
                        } else {
                            count -= 1;
                        }
                        person.setIsLike("0".equals(person.getIsLike()) ? "1" : "0");
                        person.setLikesNum(count);
                        commentAdapter.notifyItemChanged(position);
                    }
                }
            } else {
                ToastUtil.show(getApplicationContext(), json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new CommentPageInfo holding only this response's page. A non-zero code
     * shows the server message and closes the screen.
     */
    private void parseComments(String response) {
        JSONObject json;
        ArrayList<CommendPerson> list = null;
        commentPage = new CommentPageInfo();
        try {
            json = NBSJSONObjectInstrumentation.init(response);
            if ("0".equals(json.optString("code"))) {
                list = new ArrayList<CommendPerson>();
            } else {
                ToastUtil.show(getApplicationContext(), json.optString("message"));
                finish();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            // optInt returns 0 for a missing key, so a response without paging data leaves curPage
            // equal to totalPages and the scroll listener starts no further page.
            commentPage.curPage = data.optInt("curPage", 0);
            commentPage.totalPages = data.optInt("totalPages", 0);
            curPage = data.optInt("curPage", 0);
            totalPages = data.optInt("totalPages", 0);
            lastId = data.optString("lastId");
            JSONArray array = data.optJSONArray("comments");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject comment = array.optJSONObject(i);
                    CommendPerson person = new CommendPerson();
                    person.setAt(comment.optString("at"));
                    person.setAtid(comment.optString("atid"));
                    person.setAuthor(comment.optString("author"));
                    person.setAuthorid(comment.optString("authorid"));
                    person.setComment(comment.optString("comment"));
                    person.setAvatar(comment.optString("avatar"));
                    person.setDateline(comment.optString("dateline"));
                    person.setId(comment.optString("id"));
                    person.setTid(comment.optString("tid"));
                    person.setPid(comment.optString("pid"));
                    person.setHasMore(comment.optString("hasMore"));
                    person.setIsLike(comment.optString("islike"));
                    person.setLikesNum(comment.optInt("likesNum"));

                    // Child comments take fewer fields than top-level ones; their like state, like
                    // count and hasMore are not read.
                    JSONArray children = comment.optJSONArray("children");
                    if (children != null) {
                        ArrayList<CommendPerson> childList = new ArrayList<CommendPerson>();
                        for (int j = 0; j < children.length(); j++) {
                            JSONObject childJson = children.optJSONObject(j);
                            CommendPerson child = new CommendPerson();
                            child.setAt(childJson.optString("at"));
                            child.setAtid(childJson.optString("atid"));
                            child.setAuthor(childJson.optString("author"));
                            child.setAuthorid(childJson.optString("authorid"));
                            child.setComment(childJson.optString("comment"));
                            child.setAvatar(childJson.optString("avatar"));
                            child.setDateline(childJson.optString("dateline"));
                            child.setId(childJson.optString("id"));
                            child.setPid(childJson.optString("pid"));
                            child.setTid(childJson.optString("tid"));
                            childList.add(child);
                        }
                        person.setChildList(childList);
                    }
                    list.add(person);
                }
            }
        } catch (Exception e) {
            // A parsing error is only logged; comments already added to the list are still shown
            // below.
            e.printStackTrace();
        }
        // An empty result only shows a toast and leaves the adapter's current page as it was.
        if (list == null || list.size() == 0) {
            ActivityBinder.get(this).showContent();
            ToastUtil.show(this, R.string.emptycommentyet);
        } else {
            ActivityBinder.get(this).showContent();
            commentPage.list = list;
            commentAdapter.setPageInfo(commentPage);
        }
    }

    @Override
    public void onRequestFailed(int requestCode, Object response) {
        if (isFinishing()) {
            return;
        }
        if (commentAdapter != null) {
            commentAdapter.setLoadingMore(false);
        }
        loading = false;
        switch (requestCode) {
            case listRequestCode:
                ActivityBinder.get(this).showError();
                break;
            case likeRequestCode:
                LoadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestCode, Object response) {

    }

    @Override
    public void onClick(View v) {
        boolean isNewComment = false;
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_send_comment:
                if (!LoginManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this.getApplicationContext(), LoginActivity.class));
                } else {
                    tv_sendcomment.setEnabled(false);
                    isNewComment = replyAuthorId == null;
                    sendComment(isNewComment);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * The lifecycle overrides from here to the end only report the class name to the tracing agent
     * around the superclass call.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
