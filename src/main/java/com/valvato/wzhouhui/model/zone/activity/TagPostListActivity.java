/*
 * Shows the posts for one tag, taken from the "tag" Intent extra, as a paged list. Pages of 5 are
 * fetched from "post/index" on open, on resume, on retry and when a scroll stops on the last row.
 * Paging state lives as strings in tagListBean and is read back through getCurPage and
 * getTotalPages. The loading flag is set in loadData and cleared in onFinish, so only one list
 * request is in flight at a time. Like and follow actions go through presenters that call back
 * into this activity, which edits the adapter's data and refreshes it; deletes are sent directly
 * with ApiClient.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.adapter.PostListAdapter;
import com.valvato.wzhouhui.model.zone.adapter.PostViewHolder;
import com.valvato.wzhouhui.model.zone.adapter.listener.FollowListener;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.model.zone.bean.TagListBean;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.model.zone.presenter.DeletePresenter;
import com.valvato.wzhouhui.model.zone.presenter.FollowPresenter;
import com.valvato.wzhouhui.model.zone.presenter.FollowResult;
import com.valvato.wzhouhui.model.zone.presenter.FollowResultListener;
import com.valvato.wzhouhui.model.zone.presenter.LikePresenter;
import com.valvato.wzhouhui.model.zone.presenter.LikeResult;
import com.valvato.wzhouhui.model.zone.presenter.LikeResultListener;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.support.user.UserSession;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class TagPostListActivity extends BaseActivity implements ResponseCallback,
        FollowListener, FollowResultListener,
        FollowPresenter.FollowCallback, LikeResultListener, LikePresenter.LikeCallback,
        DeletePresenter.CommentCallback {

    /**
     * Request codes passed to ApiClient.request; onSuccess, onFailure and onFinish switch on them
     * to route each response to its handler.
     */
    private final int requestSimple = 101;
    private final int requestDelete = 103;
    private final int requestList = 104;

    /**
     * Set only when the extra is non-empty; it is sent as the "tag" request parameter and shown in
     * the header text view.
     */
    private String tag;
    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private PostListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * -1 means "no pending like"; updateLikeState does nothing unless clickedPosition and
     * likeIndex are both set and viewHolder is non-null.
     */
    private int clickedPosition = -1;
    private int likeIndex = -1;
    private FollowPresenter followPresenter;
    private LikePresenter likePresenter;
    private PostViewHolder viewHolder;
    private DeletePresenter deletePresenter;

    /**
     * These mirror the paging values, but the getters re-parse the strings stored in tagListBean
     * and overwrite these fields, so tagListBean is the value that counts.
     */
    private int curPage;
    private int totalPages;
    private TagListBean tagListBean = new TagListBean();
    public ArrayList<RecommendData> postList = new ArrayList<>();
    /**
     * True from loadData until onFinish for requestList; while it is set, further loadData calls
     * are ignored.
     */
    private boolean loading = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_tag_post;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        initViews();
        followPresenter = new FollowPresenter(this, this, this);
        likePresenter = new LikePresenter(this, this, this);
        deletePresenter = new DeletePresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 0 makes loadData ask for page 1 (0 + 1), and handleList then sees page 1
        // and replaces the list rather than appending. On first start, init has already called
        // loadData, so this call is dropped if that request is still running.
        setCurPage(0);
        setTotalPages(0);
        loadData(true);
        PageTracker.onPageStart(this, "五洲圈-推荐-标签帖子页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "五洲圈-推荐-标签帖子页");
    }

    private void initViews() {
        Intent intent = getIntent();
        if (!StringUtils.isEmpty(intent.getStringExtra("tag"))) {
            tag = intent.getStringExtra("tag");
        }
        // The retry view restarts from page 1 with the full loading view, the same way onResume
        // does.
        ActivityBinder.get(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurPage(0);
                setTotalPages(0);
                // Load state 1 is set before each scroll or retry request; onFinish sets it to 2
                // when the list request ends.
                adapter.setLoadState(1);
                loadData(true);
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTextCenter(R.string.biaoqianlist);
        TextView biaoqian_top = (TextView) findViewById(R.id.biaoqian_text);
        // tag is still null here if the extra was missing or empty.
        biaoqian_top.setText(tag);
        recyclerView = (RecyclerView) findViewById(R.id.tag_post_recycler);
        initRecycler();
    }

    private void initRecycler() {
        adapter = new PostListAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging triggers only when scrolling changes state and the last visible row is
                // the adapter's last row. For example, curPage 2 with totalPages 3 requests page
                // 3; at curPage 3 nothing more is requested.
                if (postList != null) {
                    int lastItemPosition = layoutManager.
                            findLastVisibleItemPosition();
                    if (lastItemPosition == adapter.getItemCount() - 1) {
                        if (getCurPage() < getTotalPages() && !loading) {
                            adapter.setLoadState(1);
                            loadData(false);
                        }
                    }
                }
            }
        });
        // The first list request, shown with the full-screen loading view; it runs before
        // onResume's reload.
        loadData(true);
    }

    public int getCurPage() {
        int page;
        try {
            // A null or non-numeric page string makes parseInt throw, so the result falls back to
            // 0, which loadData turns into a request for page 1.
            curPage = Integer.parseInt(tagListBean.getCurPage());
            page = curPage;
        } catch (Exception e) {
            e.printStackTrace();
            page = 0;
        }
        return page;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
        // The string form is what the getters read back, so both values are written to keep them
        // in step.
        if (tagListBean != null) tagListBean.setCurPage(String.valueOf(curPage));
    }

    public int getTotalPages() {
        int pages;
        try {
            // Same fallback as getCurPage: a missing or bad value counts as 0 total pages, which
            // stops scroll paging.
            totalPages = Integer.parseInt(tagListBean.getTotalPages());
            pages = totalPages;
        } catch (Exception e) {
            e.printStackTrace();
            pages = 0;
        }
        return pages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        if (tagListBean != null) tagListBean.setTotalPages(String.valueOf(totalPages));
    }

    private void loadData(boolean hasLoading) {
        if (!loading) {
            loading = true;
            // hasLoading chooses the full loading view (first load, resume, retry) over keeping
            // the current content visible (scroll paging, reloads).
            if (hasLoading) {
                ActivityBinder.get(this).showLoading();
            } else {
                ActivityBinder.get(this).showContent();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("tag", tag);
            // Always asks for the page after the last one stored. For example, after a response
            // that set curPage to "2", the request is for page 3.
            params.put("page", getCurPage() + 1);
            params.put("page_size", 5);
            ApiClient.request(requestList, AppConfig.POST_BASE_URL, "post/index", params, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the presenters before the Activity itself is torn down.
        likePresenter.release(this);
        followPresenter.release(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(int what, Object obj, String responseStr) {
        // Responses arriving after finish() are dropped so no views or toasts are touched.
        if (isFinishing()) return;
        switch (what) {
            case requestSimple:
                showResult(responseStr);
                break;
            case requestDelete:
                handleDelete(responseStr);
                break;
            case requestList:
                handleList(responseStr);
                break;
        }
    }

    @Override
    public void onFailure(int what, Object obj) {
        if (context == null || isFinishing()) return;
        switch (what) {
            case requestList:
                // A failure before any page has loaded (curPage 0) shows the error view with its
                // retry listener; a failure on a later page leaves the loaded content on screen.
                if (getCurPage() > 0) {
                    ActivityBinder.get(this).showContent();
                } else {
                    ActivityBinder.get(this).showError();
                }
                break;
        }
    }

    @Override
    public void onFinish(int what, Object obj) {
        if (context == null || isFinishing()) return;
        switch (what) {
            case requestList:
                // Clearing the flag here lets scrolling or retry start the next list request.
                loading = false;
                adapter.setLoadState(2);
                break;
        }
    }

    private void showResult(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            String code = json.optString("code");
            String msg = json.optString("msg");
            // A code of "0" toasts the message only when it is non-empty; any other code toasts it
            // unconditionally.
            if ("0".equals(code)) {
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtil.show(this, msg);
                }
            } else {
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLikeState(String cmd) {
        if (clickedPosition != -1 && likeIndex != -1 && viewHolder != null) {
            ArrayList<RecommendData> data = adapter.getData();
            RecommendData d = data.get(clickedPosition);
            // "user/like" removes the first liker and marks the post not liked; any other cmd puts
            // the current user back at likeIndex. The adapter row is the data index plus one.
            if (cmd.equals("user/like")) {//取消点赞
                d.getLikes().remove(0);
                d.setIslike("0");
                adapter.notifyItemChanged(clickedPosition + 1);
                clickedPosition = -1;
            } else {
                ZonePerson lPerson = new ZonePerson();
                lPerson.setAvatar(UserSession.getString("photo", ""));
                lPerson.setNickname(UserSession.getNickname());
                lPerson.setUid(UserSession.getUid());
                d.getLikes().add(likeIndex, lPerson);
                adapter.notifyItemChanged(clickedPosition + 1);
                likeIndex = -1;
                clickedPosition = -1;
            }
        }
    }

    //点赞
    @Override
    public void onLikeClick(int viewId, int position, PostViewHolder holder, RecyclerView recyclerView, int state) {
        // The holder and position are kept for updateLikeState, which runs after the like response
        // arrives.
        this.viewHolder = holder;
        this.clickedPosition = position;
        RecommendData data = adapter.getData().get(position);
        if (data != null) {
            String isLike = data.getIslike();
            String pid = data.getPid();
            // Pid and the current islike value go to the presenter, which reports back through
            // onLikeResponse and onLikeChanged with data as the info object.
            likePresenter.changeLike(isLike, pid, data);
        }
    }

    //关注用户
    @Override
    public void onFollowClick(int position, int id) {
        RecommendData data = adapter.getData().get(position);
        // The follow click passes "0" and the unfollow click passes "1" as the first argument,
        // along with the author uid.
        followPresenter.changeFollow("0", data.getUid(), data);
    }

    //取消关注用户
    @Override
    public void onUnfollowClick(int position, int id) {
        RecommendData data = adapter.getData().get(position);
        followPresenter.changeFollow("1", data.getUid(), data);
    }

    @Override
    public void onDeleteClick(final int position, String pid) {
        new AlertDialogBuilder(this).setMessage("删除此帖子?").setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed locally before the server answers; handleDelete reloads from
                // page 1 if the server reports a non-"0" code.
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
                deletePost(pid);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    //删除帖子
    private void deletePost(final String pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        // Sent with requestDelete so onSuccess routes the reply to handleDelete.
        ApiClient.request(requestDelete, AppConfig.USER_BASE_URL, "user/droppost", params, this);
    }

    private void handleLike(String responseStr) {
        if (responseStr != null) {
            try {
                JSONObject json = new JSONObject(responseStr);
                String code = json.optString("code");
                String cmd = json.optString("cmd");
                String msg = json.optString("message");
                // Any non-empty message is toasted whatever the code; updateLikeState runs only
                // for codes other than "0", and the response's cmd picks its branch.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(getApplicationContext(), msg);
                }
                if (!"0".equals(code)) {
                    updateLikeState(cmd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleDelete(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            String code = json.optString("code");
            String msg = json.optString("message");
            if ("0".equals(code)) {
                ToastUtil.show(this, "删除成功!");
            } else {
                ToastUtil.show(this, msg == null ? getResources().getString(R.string.error_data) : msg);
                // Resetting paging makes loadData(false) fetch page 1 again, so the list is
                // rebuilt from the server after the local removal.
                setCurPage(0);
                setTotalPages(0);
                loadData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleList(String content) {
        TagListBean jsonPostList = null;
        // pageList holds only this response's posts, which are passed to addData on later pages.
        ArrayList<RecommendData> pageList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if ("0".equals(code)) {
                String jsonData = jsonObject.optString("data");
                Gson gson = new Gson();
                jsonPostList = gson.fromJson(jsonData, TagListBean.class);
                // Gson returns null for empty or "null" JSON; a blank bean keeps the later getters
                // from failing on null.
                if (jsonPostList == null) {
                    jsonPostList = new TagListBean();
                }
                Logger.debug("TagPostListActivity", "jsonPostList.getCurPage()=" + jsonPostList.getCurPage());
                Logger.debug("TagPostListActivity", "jsonPostList.getTotalPages()=" + jsonPostList.getTotalPages());
                tagListBean.setHotPostList(jsonPostList.getHotPostList());
                tagListBean.setCurPage(jsonPostList.getCurPage());
                tagListBean.setTotalPages(jsonPostList.getTotalPages());
                // Page 1 is read back from the copied response values, so a fresh first page
                // discards everything accumulated before.
                if (getCurPage() == 1) {
                    postList.clear();
                }
                for (RecommendData data : jsonPostList.getHotPostList()) {
                    postList.add(data);
                    pageList.add(data);
                }
            } else {
                ToastUtil.show(getApplicationContext(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty view is shown when the response failed to parse, had a non-"0" code with
        // nothing loaded yet, or had no posts at all.
        if (jsonPostList == null || postList == null || postList.size() == 0) {
            ActivityBinder.get(this).showEmpty();
        } else {
            // postList holds the items loaded since the last page 1. On page 1 it replaces the
            // adapter's data; on later pages only the new page's items are passed to addData.
            if (getCurPage() == 1) {
                adapter.clear();
                adapter.setData(postList);
            } else {
                adapter.addData(pageList);
            }
            ActivityBinder.get(this).showContent();
        }
    }

	@Override
	public void onRequestSuccess(String msg) {
		if (!StringUtils.isEmpty(msg)) ToastUtil.show(this, msg);
	}

	@Override
	public void onRequestFailure(String msg) {
		if (!StringUtils.isEmpty(msg)) ToastUtil.show(this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to UMShareAPI so its share flows receive their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// This reload keeps the current paging, so it fetches the page after the last loaded one
		// rather than page 1.
		if (requestCode == 1 && resultCode == 2){
			loadData(false);
		}
	}

	@Override
	public void onLikeChanged(LikeResult result, Object info, boolean isLike) {
		// LikePresenter请求成功
		RecommendData bean = (RecommendData) info;
		ArrayList<ZonePerson> likes = bean.getLikes();
		if (isLike) {
			// 请求结果为点赞成功，将自己放在第一个
			ZonePerson person = new ZonePerson();
			person.setAvatar(UserSession.getString("photo", ""));
			person.setNickname(UserSession.getNickname());
			person.setUid(UserSession.getUid());
			// A post with no likes list gets a new one, so the current user can be put first.
			if (likes == null) {
				likes = new ArrayList<>();
			}
			likes.add(0, person);
		} else {
			// 请求结果为取消点赞，移除自己
			for (int i = 0; i < likes.size(); i++) {
				ZonePerson liker = likes.get(i);
				// Removes each entry whose uid equals the current user's uid.
				if (UserSession.getUid().equals(liker.getUid()))
					likes.remove(i);
			}

		}
		ArrayList<RecommendData> postList = adapter.getData();
		// Posts are matched by pid rather than position, and every row with that pid gets the new
		// flag and likes list.
		for(int i = 0; i < postList.size(); i++) {
			if (postList.get(i).getPid().equals(bean.getPid())) {
				postList.get(i).setIslike(isLike ? "1" : "0");
				postList.get(i).setLikes(likes);
			}
		}

		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onFollowChanged(FollowResult result, Object info, boolean isFollow) {
		// FollowPresenter请求成功
		ArrayList<RecommendData> postList = adapter.getData();
		RecommendData bean = (RecommendData) info;
		// Every post by the same uid gets the new followed flag, not just the row that was
		// clicked.
		if (isFollow) {
			for (int i = 0; i < postList.size(); i++) {
				// 请求结果为添加关注，则将请求列表中对应的人整个条目的关注状态均改为已关注
				if (bean.getUid().equals(postList.get(i).getUid()))
					postList.get(i).setFollowed("1");
			}
		} else {
			for (int i = 0; i < postList.size(); i++) {
				// 请求结果为取消关注，则将对应的人整个条目的关注状态均改为未关注
				if (bean.getUid().equals(postList.get(i).getUid()))
					postList.get(i).setFollowed("0");
			}
		}

		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onFollowResponse(String responseStr, boolean isFollow) {
		try {
			if (responseStr != null) {
				JSONObject json = new JSONObject(responseStr);
				String code = json.optString("code");
				String msg = json.optString("message");
				// When the server sends no message, a default success or failure text is chosen
				// from isFollow.
				if ("0".equals(code)) {
					if (TextUtils.isEmpty(msg))
						msg = isFollow ? "关注成功" : "取消关注成功";
					ToastUtil.show(this, msg);
				} else {
					if (TextUtils.isEmpty(msg))
						msg = isFollow ? "关注失败" : "取消关注失败";
					ToastUtil.show(this, msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A response that fails to parse is reported as a failed follow or unfollow.
			String msg = isFollow ? "关注失败" : "取消关注失败";
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void onFollowError(String responseStr, boolean isFollow) {
		// Transport errors always show the default failure text for the action.
		String msg = isFollow ? "关注失败" : "取消关注失败";
		ToastUtil.show(this, msg);
	}

	@Override
	public void onLikeResponse(String cmd, Object obj, boolean isSuccess) {
		// The first argument is the raw response text, which handleLike parses for code, cmd and
		// message.
		handleLike(cmd);
	}

	/**
	 * Like errors produce no message or state change here.
	 */
	@Override
	public void onLikeError(String cmd, Object obj, boolean isSuccess) {

	}
}
