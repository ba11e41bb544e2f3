/*
 * Shows the comments of one post page by page and lets a logged-in user add a comment or reply and
 * toggle likes. tid and pid come from the intent. initView finds the views, then setupViews wires
 * the input box, adapter, touch and scroll listeners and starts the first load. Comment pages and
 * like results arrive through the ResponseCallback methods, told apart by loadCode and likeCode.
 * New comments go through CommentPresenter and come back through onCommentSuccess or
 * onCommentFailure. curPage, totalPages, lastId and loading are shared by the scroll listener,
 * loadComments and parseComments, and replyToAuthorId and replyToName hold the reply target until
 * a send or reset.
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
import android.widget.Toast;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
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
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.widget.ToastUtils;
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
 * 评论列表页面
 */
@NBSInstrumented
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, CommentAdapter.CommentItemListener, ChangeObserver, CommentPresenter.CommentListener , TraceFieldInterface {

    /**
     * Post id from the intent, sent as tid when loading comments.
     */
    private String tid;

    private RecyclerView commentList;
    private EditText inputEdit;

    /**
     * Second intent id, passed to the presenter with every submitted comment.
     */
    private String pid;
    private TextView sendButton;

    private CommentAdapter commentAdapter;
    /**
     * Paging state copied from the last parsed response. curPage starts at 0, so the first request
     * asks for page 1.
     */
    private String lastId;
    private int curPage;
    private int totalPages;
    private View rootView;

    private final int loadCode = 101;
    private final int likeCode = 102;

    private LinearLayoutManager layoutManager;
    /**
     * Set by loadComments and cleared in onSuccess and onFailure; the scroll listener checks it to
     * avoid overlapping loads.
     */
    private boolean loading;

    /**
     * Current reply target; a null id with an empty name means a plain comment rather than a
     * reply.
     */
    private String replyToName;
    private String replyToAuthorId;//被回复人的id
    private CommentPresenter presenter;
    private CustomTitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        pid = intent.getStringExtra("pid");
    }

    @Override
    protected void initView() {
        findViews();
        setupViews();
    }

    private void setupViews() {

        titleBar.setTextCenter(R.string.comment);

        // The activity is passed as context and as both listeners, so submit results come back to
        // onCommentSuccess and onCommentFailure.
        presenter = new CommentPresenter(this, this, this);
        // Multi-line input with a MaxLengthFilter built from 101 and this activity;
        // setSingleLine(false) and disabled horizontal scrolling let long text wrap.
        inputEdit.setFilters(new InputFilter[]{new com.valvato.wzhouhui.modelZone.customview.MaxLengthFilter(101, this)});
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setSingleLine(false);
        inputEdit.setHorizontallyScrolling(false);

        layoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter(this, this);
        commentList.setAdapter(commentAdapter);
        // Touching the background discards the draft and the reply target, restores the default
        // hint and hides the keyboard; hideKeyboard's return value becomes the touch's consumed
        // result.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //hide keyboard
                inputEdit.setText("");
                inputEdit.setHint("评论一下吧");
                replyToAuthorId = null;
                replyToName = "";

                return AppUtils.hideKeyboard(CommentDetailActivity.this, v);
            }
        });
        // Touching the list only hides the keyboard; it keeps the draft and the reply target.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AppUtils.hideKeyboard(CommentDetailActivity.this, v);
            }
        });
        // At setup replyToName has not been set yet, so this check fails and the else branch sets
        // the reply fields to null and an empty string.
        if (!TextUtils.isEmpty(replyToName) && !StringUtils.isEmpty(replyToAuthorId) && !replyToAuthorId.equals(UserSession.getUserId())) {
            inputEdit.setHint("回复：" + replyToName);
        } else {
            replyToAuthorId = null;
            replyToName = "";
        }
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        sendButton.setOnClickListener(this);

        // Loads the next page when, after a scroll state change, the last item is visible, curPage
        // is below totalPages and nothing is loading. The adapter's loading-more state is switched
        // on here and off again in onSuccess or onFailure.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int total = commentAdapter.getItemCount();
                if (lastVisible == total - 1) {
                    if (curPage < totalPages && !loading) {
                        commentAdapter.setLoadingMore(true);
                        loadComments(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Runs last, once the adapter and listeners it relies on are in place.
        loadComments(true);

    }

    private void findViews() {
        // The click listener handed to ActivityBinder calls loadComments(true); loadComments also
        // uses ActivityBinder to show its loading state.
        ActivityBinder.with(this).attach(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadComments(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        rootView = findViewById(R.id.view_layout);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        commentList = (RecyclerView) findViewById(R.id.ry_comment_detail);
        inputEdit = (EditText) findViewById(R.id.comment_edit);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.setDataListener(this);
    }

    /**
     * 获取评论
     */
    public void loadComments(boolean isFresh) {

        // Only a fresh load switches the page to the loading state; a next-page load relies on the
        // adapter's loading-more state.
        if (isFresh) {
            ActivityBinder.with(this).showLoading();
        }

        loading = true;

        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        if (!TextUtils.isEmpty(lastId))
            params.put("lastId", lastId);
        // Requests the page after the last one parsed, adding lastId from that response when it is
        // non-empty; e.g. after page 2 of 5 the request sends page 3.
        params.put("page", curPage + 1);
        ApiClient.request(loadCode, AppConfig.COMMENT_VIEW, "post/commentview", params, this);
    }

    @Override
    public void onChanged(ChangeNotifier requestListener, Object extraData) {

    }

    //评论或回复
    private void sendComment() {
        // With empty input nothing is sent and the button, disabled in onClick, is enabled again;
        // otherwise one of the presenter's callbacks re-enables it.
        String content = inputEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            sendButton.setEnabled(true);
        } else {
            presenter.submitComment(content, pid, replyToAuthorId, replyToName);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_send_comment:
                // A user who isn't logged in is sent to LoginActivity and nothing is submitted.
                if (!LoginManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    break;
                }
                // Disabled before sending, so further taps do nothing until an empty-input check
                // or a presenter callback enables it again.
                sendButton.setEnabled(false);
                sendComment();
                break;
            default:
        }
        NBSEventTraceEngine.onClickEventExit();

    }

    @Override
    public void onCommentSuccess(CommendPerson commendPerson, String rewardDesc) {
        sendButton.setEnabled(true);
        LoadingDialog.dismiss();
        AppUtils.hideKeyboard(this, inputEdit);
        inputEdit.setText("");
        inputEdit.setHint("说些什么吧");
        // A first comment on an empty page needs a list to insert into, so an empty page info is
        // created.
        if (commentAdapter.getList() == null) {
            CommentPageInfo pageInfo = new CommentPageInfo();
            pageInfo.list = new ArrayList<>();
            commentAdapter.setPageInfo(pageInfo);
        }
        // The new comment goes in at index 1, leaving whatever sits at index 0 in place, or at
        // index 0 when the list is empty.
        commentAdapter.getList().add(Math.min(1, commentAdapter.getList().size()), commendPerson);
        commentAdapter.notifyDataSetChanged();
        // Clearing the reply target makes the next send a plain comment unless a reply is chosen
        // again.
        replyToAuthorId = null;
        replyToName = "";

        if (!TextUtils.isEmpty(rewardDesc)) {
            ToastUtils.show(getApplicationContext(), rewardDesc, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCommentFailure(String errorCode, String errorInfo) {
        sendButton.setEnabled(true);
        LoadingDialog.dismiss();
        // Codes 1 and 3333 show a dialog with the server message or a default text. Other failures
        // only show a toast, and only when errorInfo is non-empty.
        if ("1".equals(errorCode) || "3333".equals(errorCode)) {
            new AlertDialogBuilder(this).setTitle("评论受限").setMessage(TextUtils.isEmpty(errorInfo) ? "您的发布内容违规，评论已受限" : errorInfo).setPositiveButton(R.string.iknow, null).show();
            return;
        }

        if (!TextUtils.isEmpty(errorInfo)) {
            ToastUtils.show(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object extraData, String responseString) {
        // Replies arriving after finish are ignored. loading is reset here and in onFailure, since
        // onFinish is empty.
        if (isFinishing()) {
            return;
        }
        if (commentAdapter != null) {
            commentAdapter.setLoadingMore(false);
        }
        loading = false;
        switch (requestCode) {
            case loadCode:
                parseComments(responseString);
                return;
            case likeCode:
                handleLikeResult(responseString, extraData);
                return;
            default:
        }
    }


    private void handleLikeResult(String responseString, Object extraData) {
        LoadingDialog.dismiss();
        try {
            // extraData is the adapter position that onLikeClicked passed to requestWithData.
            int position = (Integer) extraData;
            JSONObject likeJson = NBSJSONObjectInstrumentation.init(responseString);
            String code = likeJson.optString("code");
            if ("0".equals(code)) {
                if (commentAdapter == null || commentAdapter.getList() == null) {
                    return;
                }
                CommendPerson commendPerson = commentAdapter.getList().get(position);
                if (commendPerson != null) {
                    int likesNum;
                    // Toggles the local like state after a successful reply: isLike 0 with 4 likes
                    // becomes isLike 1 with 5, and isLike 1 with 4 becomes 0 with 3. Only that row
                    // is redrawn.
                    if ("0".equals(commendPerson.getIsLike())) {
                        likesNum = commendPerson.getLikesNum() + 1;
                    } else {
                        likesNum = commendPerson.getLikesNum() - 1;
                    }
                    commendPerson.setIsLike("0".equals(commendPerson.getIsLike()) ? "1" : "0");
                    commendPerson.setLikesNum(likesNum);
                    commentAdapter.notifyItemChanged(position);
                    return;
                }
                return;
            }
            // A non-zero code leaves the item unchanged and shows the server message.
            ToastUtil.show(getApplicationContext(), likeJson.optString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析评论
    private void parseComments(String responseString) {
        // A fresh page info is built for each response; it reaches the adapter only when at least
        // one comment was parsed.
        CommentPageInfo pageInfo = new CommentPageInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
            // A non-zero code shows the message and closes the page.
            if (!"0".equals(json.optString("code"))) {
                ToastUtil.show(getApplicationContext(), json.optString("message"));
                finish();
                return;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            pageInfo.curPage = data.optInt("curPage", 0);
            pageInfo.totalPages = data.optInt("totalPages", 0);
            // The same values go into the page info for the adapter and into fields read by the
            // scroll listener and the next request.
            curPage = data.optInt("curPage", 0);
            totalPages = data.optInt("totalPages", 0);
            lastId = data.optString("lastId");
            JSONArray comArray = data.optJSONArray("comments");
            if (comArray != null) {
                pageInfo.list = new ArrayList<>();
                for (int i = 0; i < comArray.length(); i++) {
                    JSONObject tmp = comArray.optJSONObject(i);
                    CommendPerson person = new CommendPerson();
                    person.setAt(tmp.optString("at"));
                    person.setAtid(tmp.optString("atid"));
                    person.setAuthor(tmp.optString("author"));
                    person.setAuthorid(tmp.optString("authorid"));
                    person.setComment(tmp.optString("comment"));
                    person.setAvatar(tmp.optString("avatar"));
                    person.setDateline(tmp.optString("dateline"));
                    person.setId(tmp.optString("id"));
                    person.setTid(tmp.optString("tid"));
                    person.setPid(tmp.optString("pid"));
                    person.setIsLike(tmp.optString("islike"));
                    person.setLikesNum(tmp.optInt("likesNum"));
                    pageInfo.list.add(person);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no comments the adapter is not touched and a toast reports the empty state;
        // otherwise the parsed page is handed to setPageInfo.
        if (pageInfo.list == null || pageInfo.list.size() == 0) {
            ActivityBinder.with(this).showContent();
            ToastUtil.show(this, R.string.emptycommentyet);
        } else {
            ActivityBinder.with(this).showContent();
            commentAdapter.setPageInfo(pageInfo);
        }
    }

    @Override
    public void onFailure(int requestCode, Object extraData) {
        if (isFinishing()) {
            return;
        }
        if (commentAdapter != null) {
            commentAdapter.setLoadingMore(false);
        }
        loading = false;
        // A failed comment load shows ActivityBinder's error state; a failed like only closes the
        // loading dialog.
        switch (requestCode) {
            case loadCode:
                ActivityBinder.with(this).showError();
                return;
            case likeCode:
                LoadingDialog.dismiss();
                return;
            default:
        }
    }

    @Override
    public void onFinish(int requestCode, Object extraData) {

    }

    //评论回复
    @Override
    public void onReplySelected(int position) {
        // Choosing one's own comment resets to a plain comment. Choosing another user's comment
        // makes them the reply target and shows their name in the hint.
        AppUtils.showKeyboard(this, inputEdit);
        ArrayList<CommendPerson> comments = commentAdapter.getList();
        if (comments != null) {
            CommendPerson person = comments.get(position);
            replyToAuthorId = person.getAuthorid();
            if (replyToAuthorId.equals(UserSession.getUserId())) {
                inputEdit.setHint("评论一下吧");
                replyToAuthorId = null;
                replyToName = "";
            } else {
                replyToAuthorId = person.getAuthorid();
                replyToName = person.getAuthor();
                inputEdit.setHint("回复：" + person.getAuthor());
            }
        }
    }

    //赞
    @Override
    public void onLikeClicked(String pid, String isLike, int position) {
        // Sends the pid argument as fid, with type 1 when isLike is 0 and type 2 otherwise. The
        // position travels as extra data, so handleLikeResult knows which row to update.
        LoadingDialog.show(this, this.getString(R.string.loading), true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", pid);
        params.put("type", "0".equals(isLike) ? "1" : "2");
        ApiClient.requestWithData(likeCode, Integer.valueOf(position), AppConfig.COMMENT_LIKE, "post/commentlike", params, this);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

/**
 * The lifecycle overrides below report the class name to the NBS trace engine and application
 * state monitor and otherwise defer to the superclass.
 */
@Override
protected void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);NBSTraceEngine.startTracing(getClass().getName());}
@Override
public void onPostCreate(Bundle savedInstanceState){
NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
super.onPostCreate(savedInstanceState);
}
@Override
public void onPostResume(){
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
