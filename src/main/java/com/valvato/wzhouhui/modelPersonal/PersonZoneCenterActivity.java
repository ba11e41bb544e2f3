/*
 * Shows one person's page: their profile info and a paged list of their posts, fetched five at a
 * time. loadPosts sends the user-info and post-list requests together. Their callbacks fill the
 * shared adapter, and both dismiss the single loading dialog. Like, follow and delete taps change
 * the adapter's data at once and send the request afterwards. The like and follow callbacks undo
 * that change when the server returns a non-zero code, using position fields recorded at tap time.
 * Broadcasts from other screens either reload from page one or swap in an updated post.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.modelPersonal.adapter.PersonZoneCenterAdaoter;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.listener.LoadMoreListener;
import com.valvato.wzhouhui.modelZone.bean.PersonCenterList;
import com.valvato.wzhouhui.modelZone.bean.PersonInfoBean;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心(主页)
 *
 */
public class PersonZoneCenterActivity extends BaseActivity implements View.OnClickListener, PersonZoneCenterAdaoter.ItemActionListener {

    private RecyclerView recyclerView ;
    private PersonZoneCenterAdaoter adapter ;
    private RelativeLayout emptyLayout ;
    private ProgressDialog loadingDialog ;
    /**
     * Total page count as reported with the first page; only written when page 1 comes back with
     * posts.
     */
    private String totalPages ;
    /**
     * Inverted sense: false means another page exists and none is being fetched. onLoadMore sets
     * it true before requesting, so repeated scroll events cause only one request. showPostList
     * sets it false again only when pages remain.
     */
    private boolean canLoadMore= true ;
    /**
     * Next page to request, starting at 1. showPostList increments it after every successful load,
     * and every full reload resets it to 1 first.
     */
    private int pageNo = 1 ;
    IntentFilter intentFilter ;
    private String personId ;
    private String personName ;
    private Button moreButton ;
    private TextView contentText ;

    /**
     * Index of the post whose follow button was tapped, or -1. applyFollowState does nothing while
     * it is -1 and resets it after rolling back.
     */
    private int followItemPosition = -1 ;
    /**
     * Data index of the post being liked or unliked, or -1 when no like request awaits rollback.
     */
    private int likeItemPosition = -1 ;
    /**
     * Where the current user sat in the likes list before an unlike removed them, so a failed
     * unlike can reinsert them at the same place; -1 otherwise.
     */
    private int likeUserIndex = -1 ;
    /**
     * Like-avatar adapter of the tapped row; onLikeResult only rolls back while this is set.
     */
    private LikeAvatarAdapter likeHolder ;
    private PersonCenterList personCenterList ;
    /**
     * Latest profile built by UserInfoCallback; the follow handlers flip its followed flag ahead
     * of the server's answer.
     */
    private PersonInfoBean personInfo ;
    private TextView nameView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Resolves whose page this is, starts loading, registers the receiver and wires the views.
     * loadPosts and the receiver are set up before the adapter and emptyLayout exist, so this
     * relies on their callbacks arriving after initViews returns.
     */
    private void initViews() {
         setContentView(R.layout.person_zone_layout);
        Intent intent = getIntent() ;

        // An explicit fid extra selects another user's page; without it the page shows the
        // logged-in user. If nobody is logged in, LoginActivity is started for result code 1 and
        // personId stays null, so the first requests go out with a null fid.
        if (!StringUtils.isEmpty(intent.getStringExtra("fid"))){
            personId = intent.getStringExtra("fid") ;
            personName = intent.getStringExtra("name") ;
        }else{
            if (LoginManager.getInstance().isLoggedIn()){
                personId = AppUtils.getUid(getApplicationContext()) ;
                personName = AppUtils.getNickname(getApplicationContext()) ;
            }else{
                Intent loginintent = new Intent(this ,LoginActivity.class) ;
                startActivityForResult(loginintent,1);
            }
        }
        loadPosts();
        intentFilter = new IntentFilter() ;
        intentFilter.addAction("person.broadcast");
        intentFilter.addAction("personacitionup.broadcast");
        intentFilter.addAction("personacitionup.broadcastfollow");
        // Registered here and unregistered in onDestroy; the three actions are handled in
        // broadcastReceiver.
        this.registerReceiver(broadcastReceiver, intentFilter);
        nameView = (TextView) findViewById(R.id.name);
        // Html.fromHtml renders any markup in the nickname; a null name shows as empty text.
        nameView.setText(Html.fromHtml(personName == null ? "" : personName));

        findViewById(R.id.left_button).setOnClickListener(this);
        emptyLayout= (RelativeLayout) findViewById(R.id.empty_data_layout);
        moreButton = (Button) findViewById(R.id.chakangengduo) ;
        moreButton.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.text_content) ;
        // Only the owner's page keeps the share button. For anyone else, or when personId is null,
        // the button is hidden and the empty-state text changes.
        if (personId == null || !personId.equals(AppUtils.getUid(getApplicationContext()))){
            moreButton.setVisibility(View.GONE);
            contentText.setText("该用户暂未分享圈子");
        }

        recyclerView = (RecyclerView) findViewById(R.id.home_goods_listView);
        initRecycler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews, so no broadcast reaches the activity after it
        // is destroyed.
        this.unregisterReceiver(broadcastReceiver);
    }

    /**
     * person.broadcast reloads from page 1 and may retitle the page with a new name.
     * personacitionup.broadcast replaces every loaded post whose pid matches the sent
     * RecommendData, then redraws. personacitionup.broadcastfollow just reloads from page 1.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            if ("person.broadcast".equals(action)){
                pageNo = 1 ;
                loadPosts();

                if (nameView != null){
                    String name = intent.getStringExtra("name") ;
                    if (!StringUtils.isEmpty(name)){
                        nameView.setText(name);
                    }
                }
            }else if ("personacitionup.broadcast".equals(action)){
                RecommendData recommendData = (RecommendData) intent.getSerializableExtra("recommendData") ;
                ArrayList<RecommendData> list = adapter.getData() ;
                if (list != null){
                    for (int i = 0 ; i < list.size() ; i++){
                        // The loop does not stop at the first match, so every post with the same
                        // pid is replaced by the one received object.
                        if (list.get(i).getPid().equals(recommendData.getPid())){
                            list.set(i,recommendData);
                        }
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }else if ("personacitionup.broadcastfollow".equals(action)){
                pageNo = 1 ;
                loadPosts();
            }
        }
    };

    /**
     * 加载更多 回调
     */
    LoadMoreListener scrollListener = new LoadMoreListener() {

        @Override
        public void onScrollDown() {

        }

        @Override
        public void onScrollUp() {

        }

        @Override
        public void onLoadMore() {
            // Requests the next page only when showPostList left canLoadMore false, that is, when
            // more pages remain. Setting it true first blocks further calls until that page
            // arrives.
            if (!canLoadMore){
                canLoadMore = true ;
                loadPosts();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private void initRecycler() {
        // The adapter receives personId at construction, so it must be built after initViews has
        // settled personId. The activity serves both as context and as the ItemActionListener.
        adapter  = new PersonZoneCenterAdaoter(this.getApplication() ,this ,personId) ;
        LinearLayoutManager layoutManager  = new LinearLayoutManager(this) ;
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpaceDecoration());
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_button:
                finish();
                break;
            case R.id.chakangengduo:
                // Started from the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work.
                Intent godIntent = new Intent(getApplicationContext() ,MultiImageSelectorActivity.class);
                godIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(godIntent);
                break ;
            default:
                break ;
        }
    }

    /**
     * Fetches page pageNo of personId's posts, five per page, and refetches the profile on every
     * call, later pages included. The loading dialog appears only for page 1, and whichever of the
     * two callbacks finishes first dismisses it.
     */
    private void loadPosts() {
        if (pageNo == 1){
            loadingDialog = ProgressDialog.show(this, "",getResources().getString(R.string.loading), false);
        }
        loadUserInfo();

        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" , ApiCommands.PERSON_POST_LIST);

        HashMap<String,Object> map = new HashMap<>() ;
        map.put("uid",AppUtils.getUid(getApplicationContext()));
        map.put("fid",personId);
        map.put("page",pageNo);
        map.put("page_size",5);
        params.put("data", JsonUtils.toJson(map));

        PostListCallback postListCallback = new PostListCallback() ;
        HttpClient.post(ApiUrls.PERSON_POST_LIST, params,postListCallback);
    }

    /**
     * 获取个人信息
     */
    private void loadUserInfo(){
        MyTextRequestParams userrequest = new MyTextRequestParams() ;
        userrequest.put("cmd" ,"user/userinfo");
        HashMap<String,Object> userMap = new HashMap<>() ;
        userMap.put("uid", AppUtils.getUid(getApplicationContext()));
        userMap.put("fid",personId) ;
        userrequest.put("data", JsonUtils.toJson(userMap));

        UserInfoCallback infoCallback = new UserInfoCallback() ;
        HttpClient.post(ApiUrls.USER_INFO,userrequest,infoCallback);
    }

    private void showPersonInfo(PersonInfoBean personInfo){
        adapter.setPersonInfo(personInfo);
    }

    /**
     * Parses the response envelope. On code "0" the data string is decoded with Gson into
     * personCenterList and rendered; any other code toasts the server message. Any exception,
     * including one thrown from showPostList, is caught and only logged, so pageNo and the load
     * state stay as they were.
     */
    class PostListCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            if (responseString != null){
                try {
                    JSONObject jsonObject = new JSONObject(responseString) ;
                    String code = jsonObject.optString("code") ;
                    String cmd = jsonObject.optString("cmd") ;
                    String time = jsonObject.optString("time") ;
                    String message = jsonObject.optString("message") ;
                    if ("0".equals(code)){
                        String data = jsonObject.optString("data") ;
                        Gson gson = new Gson() ;
                        personCenterList = gson.fromJson(data,PersonCenterList.class);
                        showPostList(personCenterList);
                    }else{
                        Toast.makeText(getApplicationContext() ,message ,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String message) {
            super.onFailure(throwable, message);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs for success and failure alike, so the dialog does not stay up after this
            // request ends.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

    /**
     * Page 1 replaces the adapter's data and toggles the empty view; later pages append. It then
     * compares the total with the page just loaded. With totalPages 3, loading page 1 gives 3 <= 1
     * false, so the state is LOADING, canLoadMore is false and pageNo becomes 2. Loading page 3
     * gives 3 <= 3, so the state is LOAD_END and pageNo becomes 4.
     */
    private void showPostList(PersonCenterList centerList){
        ArrayList<RecommendData> recommendDataList = new ArrayList<>() ;
        recommendDataList = centerList.getHotPostList() ;
        if (pageNo == 1){
            if (recommendDataList != null && recommendDataList.size() > 0){
                adapter.setData(recommendDataList);
                totalPages = centerList.getTotalPages() ;
                emptyLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            adapter.appendData(recommendDataList);
        }

        // Integer.parseInt throws on a missing or non-numeric total, and PostListCallback's catch
        // swallows it before pageNo is incremented.
        if (Integer.parseInt(centerList.getTotalPages()) <= pageNo){
            adapter.setLoadState(PersonZoneCenterAdaoter.LOAD_STATE.LOAD_END);
            canLoadMore = true ;
        }else{
            canLoadMore = false ;
            adapter.setLoadState(PersonZoneCenterAdaoter.LOAD_STATE.LOADING);
        }
        adapter.notifyDataSetChanged();
        // Incremented even on LOAD_END, so pageNo always points one past the last page fetched.
        pageNo = pageNo +1 ;
    }

    /**
     * Copies the data fields one by one into a PersonInfoBean and passes it to the adapter.
     * optString yields an empty string for any absent key. Nothing is shown for a non-zero code.
     */
    class UserInfoCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            try {
                JSONObject userObject = new JSONObject(responseString) ;
                String code = userObject.optString("code");
                personInfo = new PersonInfoBean() ;
                if ("0".equals(code)){
                    JSONObject dataObject = userObject.optJSONObject("data");
                    personInfo.setAvatar(dataObject.optString("avatar"));
                    personInfo.setFansNum(dataObject.optString("fansNum"));
                    personInfo.setFollowed(dataObject.optString("followed"));
                    personInfo.setFollowsNum(dataObject.optString("followsNum"));
                    personInfo.setNickname(dataObject.optString("nickname"));
                    personInfo.setSelf(dataObject.optString("self"));
                    personInfo.setPoints(dataObject.optString("points"));
                    personInfo.setUid(dataObject.optString("uid"));

                    showPersonInfo(personInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }


    /**
     *点赞或取消点赞
     */
    private void dispatchLike(String islike ,String pid){
        // islike is the state before the tap: "0" (not liked) sends a like; any other value sends
        // an unlike.
        if ("0".equals(islike)){
            likePost(pid);
        }else{
            unlikePost(pid);
        }
    }

    /**
     * 点赞请求失败后恢复点赞状态
     */
    public void onLikeResult(String result){

        // Receives the cmd echoed in a failed like response. LIKE_POST means a like failed, so the
        // current user, whom onLike put at the front, is removed from index 0 and islike is reset
        // to "0". Any other cmd counts as a failed unlike, and the user is reinserted at
        // likeUserIndex: if they were third in the list, they return to index 2.
        if (likeItemPosition == -1){
            return;
        }
        // A failed unlike with no recorded index has nowhere to reinsert the user, so it is
        // ignored.
        if (likeUserIndex == -1 && !result.equals(ApiCommands.LIKE_POST)){
            return ;
        }
        if (likeHolder != null){
            RecommendData recommendData = adapter.getData().get(likeItemPosition);

            //点赞失败时撤销点赞
            if (result.equals(ApiCommands.LIKE_POST)){
                recommendData.getLikes().remove(0);
                recommendData.setIslike("0");
                // Adapter positions run one ahead of data indices here, hence the +1.
                adapter.notifyItemChanged(likeItemPosition+1);
                likeItemPosition = -1 ;
            }else{
                ZonePerson likePerson = new ZonePerson() ;
                likePerson.setAvatar(AppUtils.getAvatar(getApplicationContext()));
                likePerson.setNickname(AppUtils.getNickname(getApplicationContext()));
                likePerson.setUid(AppUtils.getUid(getApplicationContext()));
                recommendData.getLikes().add(likeUserIndex ,likePerson);
                adapter.notifyItemChanged(likeItemPosition+1);
                likeUserIndex = -1 ;
                likeItemPosition = -1 ;
            }
        }
    }


    /**
     * Applies the like or unlike locally before the server answers: islike is read, the request is
     * dispatched from it, then the flag is flipped. opration 0 puts the current user at the front
     * of the likes list. Any other value removes entries with the current uid and records the last
     * removed index in likeUserIndex for rollback.
     */
    @Override
    public void onLike(int opration,int position, LikeAvatarAdapter likeListAdapter , RecyclerView mReyclerView) {

        likeHolder = likeListAdapter ;
        likeItemPosition = position ;
        ArrayList<RecommendData> recommendList = adapter.getData();
        String islike = recommendList.get(position).getIslike();
        dispatchLike(islike ,recommendList.get(position).getPid());
        recommendList.get(position).setIslike("0".equals(islike)? "1":"0");

        ArrayList<ZonePerson> likeList  = recommendList.get(position).getLikes() ;
        if (opration == 0){
            ZonePerson likePerson = new ZonePerson();
            likePerson.setAvatar(AppUtils.getAvatar(getApplicationContext()));
            likePerson.setNickname(AppUtils.getNickname(getApplicationContext()));
            likePerson.setUid(AppUtils.getUid(getApplicationContext()));
            likeList.add(0,likePerson);
            likeListAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }else{
            for (int i = 0 ; i < likeList.size() ; i++){
                ZonePerson personObject = likeList.get(i) ;
                if (AppUtils.getUid(getApplicationContext()).equals(personObject.getUid())){
                    likeUserIndex = i ;
                    likeList.remove(i) ;
                    likeListAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 点赞
     */
    private void likePost(String pid){
        // Like and unlike both send uid and pid and both use LikeCallback, which tells them apart
        // by the cmd the server echoes back.
        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" ,ApiCommands.LIKE_POST);

        HashMap<String,Object> map = new HashMap<>() ;
        map.put("uid",AppUtils.getUid(getApplicationContext()));
        map.put("pid",pid);
        params.put("data", JsonUtils.toJson(map));

        LikeCallback likeCallback = new LikeCallback() ;
        HttpClient.post(ApiUrls.LIKE_POST,params,likeCallback);
    }

    /**
     * 取消赞
     */
    private void unlikePost(String pid){
        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" ,ApiCommands.UNLIKE_POST);
        HashMap<String,Object> map= new HashMap<>() ;
        map.put("uid" ,AppUtils.getUid(getApplicationContext()));
        map.put("pid",pid);
        params.put("data", JsonUtils.toJson(map));

        LikeCallback callback = new LikeCallback() ;
        HttpClient.post(ApiUrls.UNLIKE_POST,params,callback);
    }


    /**
     * A success needs no action, since onLike already updated the list. A non-zero code shows the
     * server message and hands the echoed cmd to onLikeResult for rollback.
     */
    class LikeCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            if (responseString != null){
                try {
                    JSONObject object = new JSONObject(responseString) ;
                    String code = object.optString("code");
                    String cmd = object.optString("cmd");
                    String message = object.optString("message") ;
                    if (!"0".equals(code)){
                        Toast.makeText(getApplicationContext() ,message ,Toast.LENGTH_SHORT).show() ;
                        onLikeResult(cmd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(Throwable throwable, String message) {
            super.onFailure(throwable, message);
        }
    }

    /**
     * 关注或取消关注
     */
    private void dispatchFollow(String isFollow ,String fId){
        // Same convention as dispatchLike: "0" means not followed yet, so follow; anything else
        // unfollows.
        if ("0".equals(isFollow)){
            followUser(fId);
        }else{
            unfollowUser(fId);
        }
    }

    /**
     * 加关注
     */
    private void followUser(String fId){
        // uid is the viewer and fid the user to be followed.
        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" , ApiCommands.FOLLOW_USER);
        HashMap<String,Object> map = new HashMap<>() ;
        map.put("uid", AppUtils.getUid(getApplicationContext()));
        map.put("fid",fId);
        params.put("data",JsonUtils.toJson(map));
        FollowCallback followCallback = new FollowCallback() ;
        HttpClient.post(ApiUrls.FOLLOW_USER,params,followCallback);
    }

    /**
     * On success it broadcasts follow.filt and updata.zonerecommed so other screens can refresh.
     * On a non-zero code it shows the message, and applyFollowState(0) restores the not-followed
     * state.
     */
    class FollowCallback  extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            if (responseString != null){
                try {
                    JSONObject object = new JSONObject(responseString) ;
                    String code = object.optString("code") ;
                    String cmd = object.optString("cmd");
                    String message = object.optString("message") ;
                    if ("0".equals(code)){
                        Intent intent = new Intent() ;
                        intent.setAction("follow.filt");
                        sendBroadcast(intent);

                        Intent intent1 = new Intent() ;
                        intent1.setAction("updata.zonerecommed");
                        sendBroadcast(intent1);
                    }else{
                        Toast.makeText(getApplicationContext() ,message, Toast.LENGTH_SHORT).show();
                        applyFollowState(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, String message) {
            super.onFailure(throwable, message);
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }
    }

    /**
     * 取消关注
     */
    private void unfollowUser(String fId){

        MyTextRequestParams params =new MyTextRequestParams() ;
        params.put("cmd" , ApiCommands.UNFOLLOW_USER);
        HashMap<String,Object> map= new HashMap<>() ;
        map.put("uid",AppUtils.getUid(getApplicationContext()));
        map.put("fid",fId);
        params.put("data",JsonUtils.toJson(map));

        UnfollowCallback unfollowCallback = new UnfollowCallback() ;
        HttpClient.post(ApiUrls.UNFOLLOW_USER,params,unfollowCallback);
    }

    /**
     * Mirror of FollowCallback; a failed unfollow calls applyFollowState(1) to mark the user
     * followed again.
     */
    class UnfollowCallback  extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            if (responseString != null){
                try {
                    JSONObject object = new JSONObject(responseString) ;
                    String code = object.optString("code") ;
                    String cmd = object.optString("cmd");
                    String message = object.optString("message") ;
                    if ("0".equals(code)){
                        Intent intent = new Intent() ;
                        intent.setAction("follow.filt");
                        sendBroadcast(intent);

                        Intent intent1 = new Intent() ;
                        intent1.setAction("updata.zonerecommed");
                        sendBroadcast(intent1);
                    }else{
                        Toast.makeText(getApplicationContext() ,message, Toast.LENGTH_SHORT).show();
                        applyFollowState(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * 关注请求失败后恢复关注状态
     */
    private void applyFollowState(int result){

        // result 0 undoes a failed follow and result 1 a failed unfollow. Either way it rewrites
        // the followed flag on every loaded post and on personInfo, then clears
        // followItemPosition. Only onFollow and onUnfollow with a non-empty list set that
        // position, so a failure from the empty-list path leaves the earlier flag change in place.
        if (followItemPosition == -1){
            return ;
        }
        if (adapter != null) {
            ArrayList<RecommendData> recommendDataList = adapter.getData();
            if (result == 0) {
                for (int i = 0; i < recommendDataList.size(); i++) {
                    recommendDataList.get(i).setFollowed("0");
                }

                personInfo.setFollowed("0");

                adapter.notifyDataSetChanged();
                followItemPosition = -1;
            } else {
                for (int i = 0; i < recommendDataList.size(); i++) {
                    recommendDataList.get(i).setFollowed("1");
                }

                personInfo.setFollowed("1");

                adapter.notifyDataSetChanged();
                followItemPosition = -1;
            }
        }
    }


    /**
     * Sends the follow and marks the user followed at once. With posts loaded, the target uid
     * comes from the tapped post, and every loaded post is marked, not only that one. With no
     * posts, the uid comes from the adapter's PersonInfoBean.
     */
    @Override
    public void onFollow(int position) {
        ArrayList<RecommendData> recommendDataList = adapter.getData() ;
        PersonInfoBean bean = adapter.getPersonInfo() ;
        if (recommendDataList != null && recommendDataList.size() > 0) {
            dispatchFollow("0", recommendDataList.get(position).getUid());
            followItemPosition = position;
            for (int i = 0; i < recommendDataList.size(); i++) {
                recommendDataList.get(i).setFollowed("1");
            }

            if (personInfo != null) personInfo.setFollowed("1");
            adapter.notifyDataSetChanged();
        } else {
            dispatchFollow("0", bean.getUid());
            if (personInfo != null) personInfo.setFollowed("1");

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of onFollow: dispatchFollow with "1" sends an unfollow, and the followed flags drop
     * to "0" before the server answers.
     */
    @Override
    public void onUnfollow(int position) {
        ArrayList<RecommendData> recommendDataList = adapter.getData();
        PersonInfoBean bean = adapter.getPersonInfo();
        if (recommendDataList != null && recommendDataList.size() > 0){
            dispatchFollow("1", recommendDataList.get(position).getUid());
            followItemPosition = position;

            for (int i = 0 ; i < recommendDataList.size() ; i++){
                recommendDataList.get(i).setFollowed("0");
            }

            if (personInfo != null) personInfo.setFollowed("0");
            adapter.notifyDataSetChanged();
        }else{
            dispatchFollow("1" , bean.getUid());
            if (personInfo != null) personInfo.setFollowed("0");
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDeletePost(final int index, final String pid) {
        // Asks for confirmation. On OK the post leaves the list at once and the delete request
        // follows, so the row is gone before the server answers.
        DialogUtils.showDialog(PersonZoneCenterActivity.this,
                null,
                "删除此帖子?",
                getString(R.string.dialog_ok),
                null,
                getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.getData().remove(index);
                        adapter.notifyDataSetChanged();
                        deletePost(pid);
                    }
                },
                null,
                null);
    }

    /**
     * 删除帖子
     */
    private void deletePost(String pid){
        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" ,"user/droppost");
        HashMap<String,Object> map = new HashMap<>() ;
        String uid = AppUtils.getUid(getApplicationContext()) ;
        map.put("pid",pid);
        map.put("uid",uid);

        params.put("data", JsonUtils.toJson(map));
        DeletePostCallback deletePostCallback = new DeletePostCallback() ;
        HttpClient.post(ApiUrls.DROP_POST,params,deletePostCallback);
    }

    /**
     * On success it tells other screens via zone.filter and updata.zonerecommed. On a non-zero
     * code it reloads from page 1, so the locally removed post comes back from the server.
     */
    class DeletePostCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            try {
                JSONObject object = new JSONObject(responseString) ;

                String code = object.optString("code") ;
                if ("0".equals(code)){
                    Toast.makeText(getApplicationContext() ,"删除成功!", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent() ;
                    intent.setAction("zone.filter");
                    PersonZoneCenterActivity.this.sendBroadcast(intent);

                    Intent updata = new Intent() ;
                    updata.setAction("updata.zonerecommed");
                    PersonZoneCenterActivity.this.sendBroadcast(updata);

                    // Once the last visible post is deleted, a page-1 reload either brings in
                    // posts from later pages or shows the empty view.
                    if (adapter.getData().size() < 1){
                        pageNo = 1 ;
                        loadPosts();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                    pageNo = 1 ;
                    loadPosts();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    @Override
    public void onShareCoupon(String url, MyTextRequestParams params, String pid) {
        // Posts the caller-built request to the given url. Then, when logged in with the network
        // available, it asks the server to award share points for pid. The points request does not
        // wait for the first one.
        HttpClient.post(url, params, new ToastResultCallback());
        if (LoginManager.getInstance().isLoggedIn() && AppUtils.isNetworkAvailable(getApplicationContext())){
            addSharePoints(pid);
        }
    }

    /**
     * 获得分享积分
     */
    private void addSharePoints(String pid){
        MyTextRequestParams params = new MyTextRequestParams() ;
        params.put("cmd" ,"points/create");
        HashMap<String,Object> map =new HashMap<>() ;
        map.put("uid",AppUtils.getUid(getApplicationContext()));
        map.put("app_type","1");
        map.put("rule_action","share_post");
        // ext_rel_id ties the award to the shared post's pid.
        map.put("ext_rel_id",pid);
        params.put("data",JsonUtils.toJson(map));

        MessageResultCallback messageResultCallback = new MessageResultCallback() ;
        HttpClient.post(ApiUrls.CREATE_POINTS,params,messageResultCallback);
    }

    /**
     * Reads the text from the "message" key. A zero code toasts only a non-empty message; any
     * other code toasts whatever arrived.
     */
    class MessageResultCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            try {
                JSONObject object = new JSONObject(responseString) ;
                String code = object.optString("code") ;
                String message = object.optString("message") ;
                if ("0".equals(code)){
                    if (!StringUtils.isEmpty(message)){
                        Toast.makeText(getApplicationContext() ,message, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext() ,message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
    /**
     * Same handling as MessageResultCallback, except the text comes from the "msg" key.
     */
    class ToastResultCallback extends ResponseCallback{
        @Override
        public void onSuccess(String responseString) {
            super.onSuccess(responseString);
            try {
                JSONObject object = new JSONObject(responseString);
                String code = object.optString("code");
                String message = object.optString("msg");

                if ("0".equals(code)){
                    if (!StringUtils.isEmpty(message)){
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            super.onFailure(throwable);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Adds a 10dp gap, converted to pixels, below every item and no other padding.
     */
    class SpaceDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0,0,0,AppUtils.dip2px(getApplicationContext(),10.0F));
        }
    }
}
