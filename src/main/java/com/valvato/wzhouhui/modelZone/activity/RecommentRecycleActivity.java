/*
 * Shows the comment list for one post, identified by the "pid" intent extra, and lets the user
 * post a new comment or reply to another comment's author, then reloads the list. loadComments
 * sends a COMMENT_LIST request, and LoadCommentsCallback parses the returned commentList into
 * CommendPerson objects for the adapter while EmptyViewHelper switches between the loading,
 * content and error states. The reply target lives in replyAuthorId and replyName. It is set from
 * intent extras or by tapping a row, and cleared by touching the outer layout or after a
 * successful post. After a successful post the local recommendData copy gets the new comment
 * prepended and its count bumped, and leaving through back or the left button broadcasts that copy
 * to other screens.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelZone.adapter.CommendPersonAdapter;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.support.network.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommentRecycleActivity extends BaseActivity implements
		OnClickListener, CommendPersonAdapter.OnCommendClickListener {
	/**
	 * Post id from the intent; it is sent with both the list request and the add-comment request.
	 */
	private String pid;
	private View layoutView;
	private EditText searchEdit;
	private RecyclerView recyclerView;
	private String type;
	private TextView searchButton;
	private String replyName;
	/**
	 * Id of the author being replied to; null means a plain comment, and postComment adds the fid
	 * field only when this is non-null.
	 */
	private String replyAuthorId;

	/**
	 * Created by CommentLengthFilter's constructor, so every over-length edit reuses this one
	 * toast instance.
	 */
	private Toast toast;

	/**
	 * Post data passed in by the caller, possibly null; it is updated after a successful post and
	 * broadcast when the screen is left.
	 */
	private RecommendData recommendData;

	private CommendPersonAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment_recycle_view);
		initViews();
	}

	private void initViews() {
		// Set up the no-data view with a retry action
		EmptyViewHelper.getInstance(this).init(this,
				findViewById(R.id.include_nodatafound), new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadComments();
					}
				});

		pid = getIntent().getStringExtra("pid");
		replyName = getIntent().getStringExtra("name");
		replyAuthorId = getIntent().getStringExtra("id");

		recommendData = (RecommendData) getIntent().getSerializableExtra(
				"recommendData");
		type = getIntent().getStringExtra("type");

		layoutView = findViewById(R.id.view_layout);
		findViewById(R.id.left_button).setOnClickListener(this);
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		// Passing 101 gives a 100-character limit, because the filter's constructor subtracts one.
		searchEdit
				.setFilters(new InputFilter[] { new CommentLengthFilter(100 + 1) });
		searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		searchEdit.setSingleLine(false);
		searchEdit.setHorizontallyScrolling(false);

		recyclerView = (RecyclerView) findViewById(R.id.home_goods_listView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				RecommentRecycleActivity.this.getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new BottomSpaceDecoration());

		commentAdapter = new CommendPersonAdapter(
				RecommentRecycleActivity.this.getApplicationContext(), this);
		recyclerView.setAdapter(commentAdapter);

		// Touching the list only hides the keyboard; the current reply target is kept.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});

		// Touching the outer layout drops any reply target and resets the hint, so the next send
		// is a plain comment.
		layoutView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEdit.setText("");
				searchEdit.setHint("评论一下吧");
				replyAuthorId = null;
				replyName = "";
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		});

		// A reply target from the intent is kept only if the name and id are both present and the
		// id is not the current user's; opening with one's own id clears both fields.
		if (!TextUtils.isEmpty(replyName)
				&& (!StringUtils.isEmpty(replyAuthorId))
				&& !replyAuthorId.equals(AppUtils.getUserId(RecommentRecycleActivity.this.getApplicationContext()))) {
			searchEdit.setHint("回复：" + replyName);
		} else {
			replyAuthorId = null;
			replyName = "";
		}

		loadComments();
	}

	/**
	 * Tapping a comment opens the keyboard and makes that comment's author the reply target,
	 * unless the author is the current user, in which case any target is cleared.
	 */
	@Override
	public void onItemClick(int position) {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);

		// The position indexes the adapter's current list, which setPersons replaces on every
		// successful reload.
		CommendPerson commendPerson = commentAdapter.getPersons().get(position);
		replyAuthorId = commendPerson.getAuthorid();
		if (replyAuthorId.equals(AppUtils.getUserId(RecommentRecycleActivity.this.getApplicationContext()))) {
			searchEdit.setHint("评论一下吧");
			replyAuthorId = null;
			replyName = "";
		} else {
			replyAuthorId = commendPerson.getAuthorid();
			replyName = commendPerson.getAuthor();
			searchEdit.setHint("回复：" + commendPerson.getAuthor());
		}
	}

	/**
	 * Adds 2dp of space below every row of the list.
	 */
	class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.set(0, 0, 0,
					AppUtils.dip2px(
							RecommentRecycleActivity.this
									.getApplicationContext(), 2.0F));
		}
	}

	// Send the updated post data to other screens showing this post
	private void broadcastRecommendData() {
		// With no post data nothing is sent; otherwise the same object goes out under five
		// actions, so each listening screen can refresh its copy.
		if (recommendData != null) {
			Intent intenttagpostlist = new Intent();
			intenttagpostlist.setAction("tagpostlist.action");
			intenttagpostlist.putExtra("recommendData", recommendData);
			sendBroadcast(intenttagpostlist);

			Intent intentpersoncaction = new Intent();
			intentpersoncaction.setAction("personacitionup.broadcast");
			intentpersoncaction.putExtra("recommendData", recommendData);
			sendBroadcast(intentpersoncaction);

			Intent intentupcommentitem = new Intent();
			intentupcommentitem.setAction("actionupcomment.item");
			intentupcommentitem.putExtra("recommendData", recommendData);
			sendBroadcast(intentupcommentitem);

			Intent intentitemupfollow = new Intent();
			intentitemupfollow.setAction("itemupfollow.broadcast");
			intentitemupfollow.putExtra("recommendData", recommendData);
			sendBroadcast(intentitemupfollow);

			Intent intentzonemineitemup = new Intent();
			intentzonemineitemup.setAction("zonemineitemup.broadcast");
			intentzonemineitemup.putExtra("recommendData", recommendData);
			sendBroadcast(intentzonemineitemup);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Backing out broadcasts the same update as the left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			broadcastRecommendData();
		}
		// Returning super's result keeps the default back handling after the broadcast.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载评论列表
	 */
	private void loadComments() {
		// Shows the loading state before the request; the callback later replaces it with content
		// or an error.
		EmptyViewHelper.getInstance(this).showLoading();

		// 封装请求参数
		MyTextRequestParams params = new MyTextRequestParams();
		params.put("cmd", ApiCommands.COMMENT_LIST);
		HashMap<String, Object> dataMap = new HashMap<>();
		dataMap.put("pid", pid);
		// The data field carries the JSON of a map that holds only the pid.
		params.put("data", JsonUtils.toJson(dataMap));

		LoadCommentsCallback loadCommentsCallback = new LoadCommentsCallback();
		HttpClient.post(ApiUrls.COMMENT_LIST, params, loadCommentsCallback);

	}

	class LoadCommentsCallback extends ResponseCallback {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// Stays null if parsing throws, and in that case the code falls through to the empty
			// branch below.
			ArrayList<CommendPerson> commments = null;
			try {
				JSONObject responeJson = new JSONObject(result);
				String code = responeJson.optString("code");
				// Only code "0" counts as success; any other code shows the server's message and
				// closes the screen without touching the list.
				if ("0".equals(code)) {

					commments = new ArrayList<>();

					JSONArray commentArray = responeJson.optJSONObject("data")
							.optJSONArray("commentList");
					for (int i = 0; i < commentArray.length(); i++) {
						JSONObject jsonObject = commentArray.getJSONObject(i);

						CommendPerson commendPerson = new CommendPerson();
						commendPerson.setAuthor(jsonObject.optString("author"));
						commendPerson.setAvatar(jsonObject.optString("avatar"));
						commendPerson.setAt(jsonObject.optString("at"));
						commendPerson.setDateline(jsonObject
								.optString("dateline"));
						commendPerson.setComment(jsonObject
								.optString("comment"));
						commendPerson.setId(jsonObject.optString("id"));
						commendPerson.setAtid(jsonObject.optString("atid"));
						commendPerson.setPid(jsonObject.optString("pid"));
						commendPerson.setAuthorid(jsonObject
								.optString("authorid"));

						commments.add(commendPerson);
					}
				} else {
					Toast.makeText(
							RecommentRecycleActivity.this.getApplicationContext(),
							responeJson.optString("message"), Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both branches show content; on an empty list or a failed parse the adapter keeps its
			// old rows and only a toast appears.
			if (commments != null && commments.size() != 0) {
				EmptyViewHelper.getInstance(RecommentRecycleActivity.this).showContent();
				commentAdapter.setPersons(commments);
			} else {
				EmptyViewHelper.getInstance(RecommentRecycleActivity.this).showContent();
				Toast.makeText(RecommentRecycleActivity.this,
						R.string.emptycommentyet, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A network failure shows the error view, whose retry action set in initViews calls
			// loadComments again.
			EmptyViewHelper.getInstance(RecommentRecycleActivity.this).showError();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/**
	 * Empty text posts nothing and re-enables the button disabled in onClick; otherwise the button
	 * stays disabled until PostCommentCallback.onFinish.
	 */
	private void sendComment() {
		String content = searchEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			searchButton.setEnabled(true);
		} else {
			postComment(content);
		}

	}

	private void postComment(String content) {
		LoadingDialog.show(this, R.string.loading, true);

		// 封装请求参数
		MyTextRequestParams params = new MyTextRequestParams();
		params.put("cmd", ApiCommands.ADD_COMMENT);
		HashMap<String, Object> dataMap = new HashMap<>();
		dataMap.put("uid",
				AppUtils.getUserId(RecommentRecycleActivity.this.getApplicationContext()));
		dataMap.put("pid", pid);
		dataMap.put("comment", content);
		// fid is left out of the request, rather than sent as null, when there is no reply target.
		if (replyAuthorId != null) {
			dataMap.put("fid", replyAuthorId);
		}

		params.put("data", JsonUtils.toJson(dataMap));

		PostCommentCallback postCommentCallback = new PostCommentCallback();
		HttpClient.post(ApiUrls.ADD_COMMENT, params, postCommentCallback);
	}

	class PostCommentCallback extends ResponseCallback {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// 接口调用成功后软键盘消失
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			try {
				JSONObject responeJson = new JSONObject(result);
				String code = responeJson.optString("code");
				if ("0".equals(code)) {

					// The local post copy is updated only when the caller supplied one; both
					// branches then reset the input and reload from the server.
					if (RecommentRecycleActivity.this.recommendData != null) {

						CommendPerson commendPerson = new CommendPerson();
						commendPerson.setAuthor(AppUtils
								.getUserName(RecommentRecycleActivity.this.getApplicationContext()));
						commendPerson.setAt(!StringUtils.isEmpty(replyName) ? replyName
								: "");
						commendPerson.setAvatar(AppUtils
								.getAvatar(RecommentRecycleActivity.this.getApplicationContext()));
						commendPerson.setPid(pid);
						// Read before the text box is cleared below, so the local entry holds the
						// text that was actually sent.
						commendPerson.setComment(searchEdit.getText()
								.toString());
						commendPerson.setDateline("");
						commendPerson.setAtid(!StringUtils.isEmpty(replyAuthorId) ? replyAuthorId
								: "");
						// Id and dateline are not known locally and are left empty; the reload
						// that follows fetches the server's version of the list.
						commendPerson.setId("");
						commendPerson.setUseip("");

						ArrayList<CommendPerson> commentArray = recommendData
								.getComments();
						// The new comment goes first in the post's comment list.
						commentArray.add(0, commendPerson);
						recommendData.setComments(commentArray);

						// The count is stored as a string, so "4" becomes "5"; an empty count is
						// left unchanged.
						if (!StringUtils.isEmpty(recommendData.getCommentsNum())) {
							int temp = Integer.parseInt(recommendData
									.getCommentsNum());
							recommendData.setCommentsNum((temp + 1) + "");
						}

						searchEdit.setText("");
						searchEdit.setHint("说些什么吧");
						replyAuthorId = null;
						replyName = "";
						
						Toast.makeText(
								RecommentRecycleActivity.this.getApplicationContext(),
								"评论成功", Toast.LENGTH_SHORT).show();
						loadComments();
					} else {
						searchEdit.setText("");
						searchEdit.setHint("说些什么吧");
						replyAuthorId = null;
						replyName = "";
						
						Toast.makeText(
								RecommentRecycleActivity.this.getApplicationContext(),
								"评论成功", Toast.LENGTH_SHORT).show();
						loadComments();
					}
				} else {
					Toast.makeText(
							RecommentRecycleActivity.this.getApplicationContext(),
							responeJson.optString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Re-enables the send button disabled in onClick and closes the loading dialog opened
			// in postComment.
			searchButton.setEnabled(true);
			LoadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			broadcastRecommendData();
			finish();

			break;

		case R.id.tv_search:
			// When the user is not logged in, this opens the login screen and leaves the send
			// button enabled.
			if (!LoginManager.getInstance().isLogin()) {
				startActivity(new Intent(
						RecommentRecycleActivity.this.getApplicationContext(),
						LoginActivity.class));
			} else {
				searchButton.setEnabled(false);
				sendComment();
			}
			break;
		}
	}

	/**
	 * Caps the total length of the edit text and shows the shared toast whenever the typed or
	 * pasted input gets cut.
	 */
	class CommentLengthFilter implements InputFilter {
		private int maxLength;

		public CommentLengthFilter(int max) {
			maxLength = max - 1;
			toast = Toast.makeText(RecommentRecycleActivity.this, "评论内容不能超过100个字符",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 235);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// keep is the room left after the replaced range is removed; for example, with 95
			// characters present and nothing selected, keep is 100 - 95 = 5, so pasting 8
			// characters shows the toast and keeps only the first 5.
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep < end - start) {
				toast.show();
			}
			// If keep is zero or less, the insert is rejected; null accepts the source unchanged,
			// and otherwise only the first keep characters are inserted.
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null;
			} else {
				return source.subSequence(start, start + keep);
			}
		}
	}

}
