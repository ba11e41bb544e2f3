/*
 * Lists users linked to the current user and lets each row follow or unfollow. The header is
 * chosen by the type extra: "0" gives one title, any other non-empty value the other.
 * loadFollowList posts the type and an optional fid to the follow-list URL behind a loading
 * dialog, and FollowListCallback fills the adapter. Follow and unfollow taps from the adapter
 * change the row's status at once and post the request. On a server error code the list is
 * reloaded from the server; on success, refresh broadcasts are sent.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.modelPersonal.adapter.CaredUserAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.CaredUserAdapter.OnFollowListener;
import com.valvato.wzhouhui.modelPersonal.bean.BeanUserCared;
import com.valvato.wzhouhui.support.network.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我关注的人
 *
 */
public class CaredUserActivity extends BaseActivity implements OnClickListener,OnFollowListener{

    private View backLayout;
    private TextView headTextView;
    private RecyclerView recyclerView;
    private CaredUserAdapter userAdapter;
	/**
	 * Replaced on every follow-list response, even when the code is not "0". Only a successful
	 * response passes it to the adapter.
	 */
	private ArrayList<BeanUserCared> userList;
	private String type;
	/**
	 * type and fid come from the launching intent, and fid is sent only when it is non-empty.
	 */
	private String fid;
	/**
	 * Position of the last row tapped for follow or unfollow; it stays -1 until the first tap.
	 */
	private int clickedPosition=-1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_careduser);
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
    	Intent intent=getIntent();
    	type=intent.getStringExtra("type");
    	fid=intent.getStringExtra("fid");
        backLayout = findViewById(R.id.layout_back);
        headTextView = (TextView) findViewById(R.id.tv_head);
        // A missing or empty type leaves the header text from the layout.
        if(!StringUtils.isEmpty(type)){
        	if("0".equals(type)){
        		headTextView.setText(R.string.careabout);
        	}else{
        		headTextView.setText(R.string.fensi);
        	}
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        userAdapter = new CaredUserAdapter(this,this);
        recyclerView.setAdapter(userAdapter);
        backLayout.setOnClickListener(this);
        loadFollowList();
    }
    

    class FollowListCallback extends ResponseCallback{
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.optString("code");
				userList=new ArrayList<BeanUserCared>();
				if("0".equals(code)){
					// Rows are read only for code "0". A missing data object or followList array
					// throws and is printed, leaving the adapter unchanged.
					JSONArray jsonArray=jsonObject.optJSONObject("data").optJSONArray("followList");
					for(int i=0;i<jsonArray.length();i++){
						BeanUserCared u=new BeanUserCared();
						JSONObject o=jsonArray.optJSONObject(i);
						u.setUid(o.optString("uid"));
						u.setNickname(o.optString("nickname"));
						u.setAvatar(o.optString("avatar"));
						u.setDateline(o.optString("dateline"));
						u.setStatus(o.optString("status"));
						u.setFid(o.optString("fid"));
						userList.add(u);
					}
					updateList(userList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFinish() {
			// The loading dialog opened by loadFollowList is dismissed when the request finishes.
			super.onFinish();
		    LoadingDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
    }

	private void loadFollowList(){
		LoadingDialog.show(this, R.string.loading, false);
		MyTextRequestParams params = new MyTextRequestParams();
		// The command is sent as a literal string, and the data map goes as JSON under "data".
		params.put("cmd", "user/followlists");
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("uid", AppUtils.getUserId(getApplicationContext()));
		dataMap.put("type", type);
		if (!StringUtils.isEmpty(fid)) {
			dataMap.put("fid", fid);
		}
		params.put("data", JsonUtils.toJson(dataMap));
		FollowListCallback callback=new FollowListCallback();
		HttpClient.post(ApiUrls.FOLLOW_LIST, params,callback);
	}

	@Override
	public void onFollow(int position, String status) {
		// The row is changed before the server answers: status "0" becomes "2" and "1" becomes
		// "3", while other values stay. If the server returns an error code, the list is reloaded,
		// which replaces this change with server data.
		BeanUserCared u = userAdapter.getData().get(position);
		String followFlag="0";
		toggleFollow(followFlag, u.getUid());
		clickedPosition=position;
		if("0".equals(status)){
			u.setStatus("2");
		}else if("1".equals(status)){
			u.setStatus("3");
		}
		userAdapter.notifyItemChanged(position);
	}

	@Override
	public void onUnfollow(int position, String status) {
		// Mirror of onFollow: "2" goes back to "0" and "3" to "1", and other values stay.
		BeanUserCared u = userAdapter.getData().get(position);
		String followFlag="1";
		toggleFollow(followFlag, u.getUid());
		clickedPosition=position;
		if("2".equals(status)){
			u.setStatus("0");
		}else if("3".equals(status)){
			u.setStatus("1");
		}
		userAdapter.notifyItemChanged(position);
	}
	
	private void updateList(ArrayList<BeanUserCared> userCareds) {
		userAdapter.setData(userCareds);
	}

	/**
	 * 关注/取消关注
	 * @param followFlag 0关注，其他取消关注
	 * @param uid
	 */
	private void toggleFollow(String followFlag, String uid) {
		if ("0".equals(followFlag)) {
			followUser(uid);
		} else {
			unfollowUser(uid);
		}
	}
	
    /**
     * Code "0" sends the refresh broadcasts. Any other code shows the server message and reloads
     * the whole list to undo the status change made on tap. A null response or unparseable JSON
     * does neither, so the row keeps its changed status.
     */
    class FollowResponseCallback extends ResponseCallback{
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code");
					String cmd = jsonObject.optString("cmd");
					String message = jsonObject.optString("message");
					if ("0".equals(code)) {
						sendRefreshBroadcasts();
					} else {
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
						loadFollowList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onError(Throwable error, String content) {
			super.onError(error, content);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
    };

    /**
     * Handles the unfollow response the same way FollowResponseCallback handles the follow
     * response.
     */
    class UnfollowResponseCallback extends ResponseCallback{
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code");
					String cmd = jsonObject.optString("cmd");
					String message = jsonObject.optString("message");
					if ("0".equals(code)) {
						sendRefreshBroadcasts();
					} else {
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
						loadFollowList();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
    };
	
	/**
	 * The tapped row's uid is sent as fid alongside the current user's uid. unfollowUser builds
	 * the same payload with the unfollow command and URL.
	 */
	private void followUser(String uid) {
		MyTextRequestParams params = new MyTextRequestParams();
		params.put("cmd", ApiCommands.FOLLOW);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("uid", AppUtils.getUserId(getApplicationContext()));
		dataMap.put("fid", uid);
		params.put("data", JsonUtils.toJson(dataMap));
		FollowResponseCallback callback=new FollowResponseCallback();
		HttpClient.post(ApiUrls.FOLLOW, params,callback);
	}
	
	private void unfollowUser(String uid) {
		MyTextRequestParams params = new MyTextRequestParams();
		params.put("cmd", ApiCommands.UNFOLLOW);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("uid", AppUtils.getUserId(getApplicationContext()));
		dataMap.put("fid", uid);
		params.put("data", JsonUtils.toJson(dataMap));
		UnfollowResponseCallback callback=new UnfollowResponseCallback();
		HttpClient.post(ApiUrls.UNFOLLOW, params,callback);
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }
	
	/**
	 * 发送广播，刷新“我的关注”和“我的粉丝”数据
	 */
	private void sendRefreshBroadcasts() {
		// Sends four broadcasts, each with only an action set, to whatever receivers are
		// registered for those actions.
		Intent intent = new Intent();
		intent.setAction("follow.filt");
		sendBroadcast(intent);

		Intent intent1 = new Intent();
		intent1.setAction("updata.zonerecommed");
		sendBroadcast(intent1);

		Intent intent2 = new Intent();
		intent2.setAction("zone.filter");
		sendBroadcast(intent2);
		
		Intent intent3 = new Intent();
		intent3.setAction("personacitionup.broadcastfollow");
		sendBroadcast(intent3);
	}
}
