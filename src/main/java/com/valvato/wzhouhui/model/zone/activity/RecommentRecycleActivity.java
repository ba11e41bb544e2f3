/*
 * Shows the comment list for one post and lets a signed-in user add a comment or reply to someone
 * else's. initData reads the post id ("pid"), an optional "msg_id" and an optional RecommendData
 * from the launching Intent. initView wires up the title bar, input box, list and
 * CommentPresenter, then calls loadComments. That method posts to "post/commentlists" with this
 * activity as the callback, and onRequestSuccess hands the JSON to parseComments, which fills the
 * adapter. Sending goes from onClick to sendComment to presenter.submitComment, and the result
 * comes back in onCommentSuccess or onCommentFailure. The reply target lives in
 * replyAuthorId/replyAuthor: selectComment sets it, and touches on the root view or a successful
 * send clear it.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Context;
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
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration;
import com.valvato.wzhouhui.model.zone.adapter.CommentAdapter2;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.model.zone.presenter.CommentAddListener;
import com.valvato.wzhouhui.model.zone.presenter.CommentPresenter;
import com.valvato.wzhouhui.model.zone.presenter.CommentRequestListener;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.widget.ToastUtils;
import com.valvato.wzhouhui.support.widget.zoneviews.CommentInputFilter;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc: 评论列表
 */
@NBSInstrumented
public class RecommentRecycleActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, CommentAdapter2.ItemClickListener, CommentRequestListener, CommentPresenter.Callback,
        TraceFieldInterface {


    /**
     * Holds the parsed comments; parseComments replaces its data and selectComment reads from it
     * by position.
     */
    private CommentAdapter2 adapter;
    private RecyclerView recyclerView;
    private CustomTitleBar titleBar;
    private String pid;
    /**
     * Post data passed in by the caller; may be null, in which case onCommentSuccess skips
     * updating its comment list and count.
     */
    private RecommendData recommend;
    private EditText commentEdit;//评论编辑框
    /**
     * A null replyAuthorId means a plain comment rather than a reply, and replyAuthor is then
     * reset to "".
     */
    private String replyAuthorId, replyAuthor;//回复评论的作者id 和 要回复的作者
    private View rootView;
    private CommentPresenter presenter;
    private String msgId;
    private TextView sendButton;
    /**
     * Tag passed to ApiClient.post so that onRequestSuccess and onRequestError can route the
     * response; the switches there match the same value as a literal 101.
     */
    private final int requestCode = 101;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_recomment_recycle;
    }

    @Override
    protected void initData() {
        pid = getIntent().getStringExtra("pid");
        msgId = getIntent().getStringExtra("msg_id");
        this.recommend = (RecommendData) getIntent().getSerializableExtra("recommendData");
    }

    @Override
    protected void initView() {
        // The retry listener on the binder's error view reloads the list after a failed request.
        ActivityBinder.with(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadComments();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.comment);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The activity serves as context, request listener and callback for the presenter, so send
        // results arrive in onCommentSuccess/onCommentFailure.
        presenter = new CommentPresenter(this, this, this);
        rootView = findViewById(R.id.view_layout);
        sendButton = (TextView) findViewById(R.id.tv_send_comment);
        sendButton.setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        // Replaces any default filters on the box with a single CommentInputFilter built with the
        // value 101 and this activity.
        commentEdit.setFilters(new InputFilter[]{new CommentInputFilter(101,this)});
        //是否支持多行文本 true 支持
        commentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Together with the multi-line input type, these two calls let long comments wrap onto new
        // lines instead of scrolling sideways.
        commentEdit.setSingleLine(false);
        commentEdit.setHorizontallyScrolling(false);
        recyclerView = (RecyclerView) findViewById(R.id.home_goods_listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds spacing between rows, built with the value 2.
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 2));
        adapter = new CommentAdapter2(this, this);
        recyclerView.setAdapter(adapter);
        //点击输入区域以外区域收起软键盘
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return AppUtils.hideSoftInput(RecommentRecycleActivity.this, view);
            }
        });
        // Touching outside the list cancels any reply in progress: the text is cleared, the hint
        // goes back to the plain-comment prompt, and the reply target is reset.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                commentEdit.setText("");
                commentEdit.setHint("评论一下吧");
                replyAuthorId = null;
                replyAuthor = "";
                return AppUtils.hideSoftInput(RecommentRecycleActivity.this, view);
            }
        });
        // Keeps a reply target only when both name and id are set and the id is not the signed-in
        // user's own; otherwise falls back to a plain comment.
        if (TextUtils.isEmpty(replyAuthor) || StringUtils.isEmpty(replyAuthorId) || replyAuthorId.equals(UserSession.getUserId())) {
            replyAuthorId = null;
            replyAuthor = "";
        } else {
            commentEdit.setHint("回复：" + replyAuthor);
        }
        loadComments();
    }

    private void loadComments() {
        // The binder shows its loading state until parseComments calls showContent or
        // onRequestError calls showError.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        // msg_id is sent only when the Intent supplied a non-empty one; pid is always sent, even
        // if null.
        if (!TextUtils.isEmpty(msgId)) {
            params.put("msg_id", msgId);
        }
        ApiClient.post(requestCode, AppConfig.baseUrl, "post/commentlists", params, this);
    }





    // 提交评论
    private void sendComment() {
        String comment = commentEdit.getText().toString();
        // An empty box sends nothing, but onClick has already disabled the button, so it must be
        // turned back on here.
        if (TextUtils.isEmpty(comment)) {
            sendButton.setEnabled(true);
            return;
        }
        // The button stays disabled until the presenter answers through onCommentSuccess or
        // onCommentFailure, and both of those re-enable it.
        presenter.submitComment(comment, pid, replyAuthorId, replyAuthor);
    }


    @Override
    public void selectComment(int position) {
        /**
         * 点击区域收起键盘
         */
        AppUtils.hideSoftInput((Context) this, (View) commentEdit);
        // The position comes from the adapter, so it indexes the same list parseComments last
        // passed to setData.
        CommendPerson person = (CommendPerson) adapter.getData().get(position);
        replyAuthorId = person.getAuthorid();
        // Tapping your own comment does not start a reply to yourself; it resets to a plain
        // comment instead.
        if (replyAuthorId.equals(UserSession.getUserId())) {
            commentEdit.setHint("评论一下吧");
            replyAuthorId = null;
            replyAuthor = "";
        } else {
            replyAuthorId = person.getAuthorid();
            replyAuthor = person.getAuthor();
            commentEdit.setHint("回复：" + person.getAuthor());
        }

    }

    @Override
    public void onCommentSuccess(CommendPerson person, String message, Object response) {
        sendButton.setEnabled(true);
        LoadingDialog.dismiss();
        AppUtils.hideSoftInput(this, commentEdit);
        // When post data was passed in, the new comment is put at the front of its list and its
        // count is raised, so the in-memory post matches the server.
        if(recommend!=null){
            ArrayList<CommendPerson> comments = recommend.getComments();
            comments.add(0,person);
            recommend.setComments(comments);
            // The count is raised by one, for example 0 becomes 1 and 5 becomes 6.
            recommend.setCommentsNum(recommend.getCommentsNum()+1);
            commentEdit.setText("");
            commentEdit.setHint("说些什么吧");
            replyAuthorId = null;
            replyAuthor = "";
            if (!TextUtils.isEmpty(message))
                ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
            // Reloads from the server rather than showing the returned person directly, so the
            // list shows the server's ordering and fields.
            loadComments();
        }else{
            commentEdit.setText("");
            commentEdit.setHint("说些什么吧");
            replyAuthorId = null;
            replyAuthor = "";
            if (!TextUtils.isEmpty(message))
                ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
            // 重新加载评论数据
            loadComments();
        }
    }

    @Override
    public void onCommentFailure(String responseCode, String message) {
        sendButton.setEnabled(true);
        LoadingDialog.dismiss();
        // Response codes "1" and "3333" show a modal restriction dialog, with default text when
        // the server message is empty; any other code shows a short toast only when a message
        // exists.
        if ("1".equals(responseCode) || "3333".equals(responseCode)) {
            new AlertDialogBuilder(this).setTitle("评论受限").setMessage(TextUtils.isEmpty(message) ? "您的发布内容违规，评论已受限" : message).setPositiveButton(R.string.iknow, null).show();
        } else if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
    }



    @Override
    public void onRequestSuccess(int requestCode, Object o, String result) {
        // Skips responses that arrive after finish(), so no views of a closing activity are
        // touched.
        if (isFinishing())
            return;
        switch (requestCode) {
            case 101:
                parseComments(result);
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, Object o) {
        if (isFinishing())
            return;
        // A failed list request swaps in the binder's error view, whose retry listener from
        // initView calls loadComments again.
        switch (requestCode) {
            case 101:
                ActivityBinder.with(this).showError();
                break;
        }

    }

    @Override
    public void onRequestFinished(int requestCode, Object error) {
    }

    /**
     * Builds CommendPerson objects from data.commentList; for example, a body with code "0" and
     * three entries puts three rows in the adapter.
     */
    private void parseComments(String content) {
        ArrayList<CommendPerson> newComments = null;
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(content);
            // Any code other than "0" shows the server message and closes the screen, because
            // there is nothing to display.
            if (!"0".equals(root.optString("code"))) {
                ToastUtil.show(getApplicationContext(), root.optString("message"));
                finish();
                return;
            }
            // The list exists before data is read, so a missing "data" object ends in the catch
            // with an empty list and falls through to the empty-state toast.
            newComments = new ArrayList<>();
            JSONObject data = root.optJSONObject("data");
            JSONArray commentArray = data.optJSONArray("commentList");
            if (commentArray != null) {
                for (int i = 0; i < commentArray.length(); i++) {
                    JSONObject object = commentArray.optJSONObject(i);
                    CommendPerson commendPerson = new CommendPerson();
                    commendPerson.setAuthor(object.optString("author"));
                    commendPerson.setAvatar(object.optString("avatar"));
                    commendPerson.setAt(object.optString("at"));
                    commendPerson.setDateline(object.optString("dateline_friendly"));
                    commendPerson.setComment(object.optString("comment"));
                    commendPerson.setId(object.optString("id"));
                    commendPerson.setAtid(object.optString("atid"));
                    commendPerson.setPid(object.optString("pid"));
                    commendPerson.setAuthorid(object.optString("authorid"));
                    newComments.add(commendPerson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null list (unparseable body) and an empty list are treated alike: content is shown and
        // an "empty" toast appears, and the adapter keeps its previous rows.
        if (newComments == null || newComments.size() == 0) {
            ActivityBinder.with(this).showContent();
            ToastUtil.show(this, R.string.emptycommentyet);
        } else {
            ActivityBinder.with(this).showContent();
            adapter.setData(newComments);
        }
    }

    @Override
    public void onEventChanged(CommentAddListener listener, Object message) {
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_send_comment:
                // Users who are not signed in are sent to LoginActivity and the button is left
                // enabled, so they can send after coming back.
                if (!LoginManager.getInstance().isLogin()) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    break;
                }
                // Disabling the button before sending blocks double taps from submitting the same
                // comment twice.
                sendButton.setEnabled(false);
                sendComment();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the presenter created in initView once the activity is torn
        // down.
        presenter.detachView(this);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts tracing under the class name right after the base onCreate has run.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The post-create and post-resume events are reported before the base calls, while start
        // and stop are reported to the state monitor before the base calls as well.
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
