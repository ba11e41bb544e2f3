/*
 * Shows one type of user message, chosen by the "ctype" intent extra, as a paged list fetched from
 * "user/messagelist". initViews wires the views and asks for the first page. ApiClient then calls
 * back onSuccess or onFailure, using messageType as the request code. parseResponse turns the JSON
 * into either MessageDetail items (types 0 to 3) or MessageSummary items (types 6 and 7) and hands
 * them to the adapter for that type, which is created on first data. The fields isFirstPage,
 * nextPage, curPage and totalPages are shared by the scroll listener, the callbacks and the status
 * views; together they decide whether to show the overlay or a toast, whether a page replaces or
 * appends, and which page to ask for next.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.MessageGroupAdapter;
import com.valvato.wzhouhui.model.mine.adapter.SystemMessageAdapter;
import com.valvato.wzhouhui.model.mine.adapter.OrderMessageAdapter;
import com.valvato.wzhouhui.model.mine.adapter.PromotionMessageAdapter;
import com.valvato.wzhouhui.model.mine.bean.MessageSummary;
import com.valvato.wzhouhui.model.mine.bean.MessageDetail;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageSecondActivity extends BaseActivity implements ResponseCallback{
	// 消息类型，来自 intent 的 ctype
	private int messageType ;
	/**
	 * Text for the title bar; when it is null or empty, the bar shows the message center string
	 * instead.
	 */
	private String title ;
	private CustomTitleBar titleBar;
	private RecyclerView recyclerView;
	private SystemMessageAdapter systemAdapter;
	private OrderMessageAdapter orderAdapter;
	private PromotionMessageAdapter promotionAdapter;
	private MessageGroupAdapter groupAdapter;
	private ArrayList<MessageDetail> messages;
	private ArrayList<MessageSummary> summaries;
	private LinearLayoutManager layoutManager;
	private final int pageSize = 100; // 每页的数字
	/**
	 * Page number the server reported in the last code-0 response; together with totalPages it
	 * gates scroll-triggered loads.
	 */
	private int curPage = 1;
	/**
	 * Page number sent with the next request: curPage+1 after a non-empty page, and back to 1 when
	 * showEmptyView ends paging.
	 */
	private int nextPage = 1;
	private int totalPages = 1;
	private final int defaultPageSize = 100; // 默认的每页最大显示条数
	/**
	 * Holds the server's pageSize from each code-0 response; it stays -1 until the first one
	 * arrives.
	 */
	private int responsePageSize = -1;
	/**
	 * Stays true until a non-empty page arrives. It chooses the loading overlay and status views
	 * over toasts, and whether setData replaces or appends.
	 */
	private boolean isFirstPage = true;
	private int lastVisiblePosition = -1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_message_second;
	}

	@Override
	protected void readIntentExtras() {
		// The default -1 matches none of the type cases, so such a screen would parse no list.
		messageType = getIntent().getIntExtra("ctype",-1);
		title = getIntent().getStringExtra("title");
	}

	@Override
	protected void initViews() {
		// setupListeners must run first because it assigns recyclerView, which the response
		// handlers and status views use.
		setupListeners();
		loadMessages();
	}

	private void setupListeners(){
		// The retry button re-requests nextPage; after a first-page failure that is still page 1.
		ActivityBinder.with(this).setOnRetryClickListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadMessages();
			}
		});
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter( TextUtils.isEmpty(title)?getString(R.string.message_center):title);
		titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		recyclerView=(RecyclerView)findViewById(R.id.recycle_message);
		layoutManager=new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// This is recomputed on every scroll state change, not only when scrolling stops.
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
				// Paging stops only once curPage exceeds totalPages, and nothing loads before an
				// adapter has been attached.
				if(curPage > totalPages || recyclerView.getAdapter()==null){
					return;
				}
				switch (messageType){
					case 0:
						// A load starts only when the last item is visible and no load is in
						// flight. Setting the loading flag first stops repeated state changes from
						// sending duplicate requests.
						if(lastVisiblePosition== systemAdapter.getItemCount()-1&&!systemAdapter.isLoadingMore()){
							systemAdapter.setLoadingMore(true);
							loadMessages();
						}
						break;
					// Types 1, 2 and 3 share the order adapter.
					case 1:
					case 2:
					case 3:
						if(lastVisiblePosition==orderAdapter.getItemCount()-1&&!orderAdapter.isLoadingMore()){
							orderAdapter.setLoadingMore(true);
							loadMessages();
						}
						break;
					case 6:
						if(lastVisiblePosition==groupAdapter.getItemCount()-1&&!groupAdapter.isLoadingMore()){
							groupAdapter.setLoadingMore(true);
							loadMessages();
						}
						break;
					case 7:
						if(lastVisiblePosition==promotionAdapter.getItemCount()-1&&!promotionAdapter.isLoadingMore()){
							promotionAdapter.setLoadingMore(true);
							loadMessages();
						}
						break;
				}

			}
		});
	}

	public int getCurPage() {
		return curPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * 加载消息
	 */
	private void loadMessages(){
		// Only the first page uses the full-screen overlay; later pages rely on the adapter's
		// loading flag.
		if(isFirstPage){
			ActivityBinder.with(this).showLoading();
		}
		HashMap<String, Object> param = new HashMap<>();
		param.put("ctype",messageType);
		param.put("page_size",100);
		param.put("page",nextPage);
		// messageType is the request code, so the callbacks and stopLoadMore can tell which
		// adapter a response belongs to.
		ApiClient.request(messageType, AppConfig.BASE_URL,"user/messagelist",param,this);
	}

	/**
	 * 标记消息已读
	 * @param msgId 消息的id
	 */
	public void markAsRead(String msgId){
		HashMap<String, Object> param = new HashMap<>();
		param.put("msg_id",msgId);
		// Request code 100 marks the call as a mark-read request, whose replies the callbacks
		// ignore.
		ApiClient.request(100, AppConfig.MARK_READ_URL,null,param,this);
	}

	private void parseResponse(String body){
		try {
			JSONObject httpResponse = new JSONObject(body);
			String message = httpResponse.optString("message");
			int code = httpResponse.optInt("code");
			// Code 0 means success; any other code shows the failure status with the server's
			// message.
			if(code==0){
				JSONObject jData = httpResponse.optJSONObject("data");
				curPage = jData.optInt("curPage");
				totalPages = jData.optInt("totalPages");
				responsePageSize = jData.optInt("pageSize");
				switch (messageType){
					case 0:
						parseMessages(jData);
						// The loading flag is cleared before the empty check, so a later scroll
						// can try again.
						if(!isFirstPage){
							systemAdapter.setLoadingMore(false);
						}
						// An empty first page shows the empty status. An empty later page only
						// shows a toast and leaves nextPage unchanged, so the next scroll to the
						// end asks for the same page again.
						if(messages==null||messages.size()==0){
							if(isFirstPage){
								showEmptyView(message,false);
							}else{
								ToastUtil.show(this,R.string.loadnodata);
							}
							return;
						}
						// The adapter is created and attached on the first non-empty page, which
						// also passes the scroll listener's null-adapter check.
						if(systemAdapter==null){
							systemAdapter = new SystemMessageAdapter(this);
							recyclerView.setAdapter(systemAdapter);
						}
						// The second argument is false for the first page (replace) and true
						// afterwards (append).
						systemAdapter.setData(messages,isFirstPage?false:true);
						recyclerView.setVisibility(View.VISIBLE);
						isFirstPage = false;
						// Example: if the server reports curPage 2, the next scroll-triggered
						// request asks for page 3.
						nextPage = curPage+1;
						break;
					case 1:
					case 2:
					case 3:
						parseMessages(jData);
						if(!isFirstPage){
							orderAdapter.setLoadingMore(false);
						}
						if(messages==null||messages.size()==0){
							if(isFirstPage){
								showEmptyView(message,false);
							}else{
								ToastUtil.show(this,R.string.loadnodata);
							}
							return;
						}
						if(orderAdapter==null){
							orderAdapter = new OrderMessageAdapter(this);
							recyclerView.setAdapter(orderAdapter);
						}
						orderAdapter.setData(messages,isFirstPage?false:true);
						recyclerView.setVisibility(View.VISIBLE);
						isFirstPage = false;
						nextPage = curPage+1;
						break;
					// Types 6 and 7 fill summaries instead of messages.
					case 6:
						parseMessageSummaries(jData);
						if(!isFirstPage){
							groupAdapter.setLoadingMore(false);
						}
						if(summaries==null||summaries.size()==0){
							if(isFirstPage){
								showEmptyView(message,false);
							}else{
								ToastUtil.show(this,R.string.loadnodata);
							}
							return;
						}
						if(groupAdapter==null){
							groupAdapter = new MessageGroupAdapter(this);
							recyclerView.setAdapter(groupAdapter);
						}
						groupAdapter.setData(summaries,isFirstPage?false:true);
						recyclerView.setVisibility(View.VISIBLE);
						isFirstPage = false;
						nextPage = curPage+1;
						break;
					case 7:
						parseMessageSummaries(jData);
						if(!isFirstPage){
							promotionAdapter.setLoadingMore(false);
						}
						if(summaries==null||summaries.size()==0){
							if(isFirstPage){
								showEmptyView(message,false);
							}else{
								ToastUtil.show(this,R.string.loadnodata);
							}
							return;
						}
						if(promotionAdapter==null){
							promotionAdapter = new PromotionMessageAdapter(this);
							recyclerView.setAdapter(promotionAdapter);
						}
						promotionAdapter.setData(summaries, isFirstPage ? false : true);
						recyclerView.setVisibility(View.VISIBLE);
						isFirstPage = false;
						nextPage = curPage+1;
						break;
				}
			}else{
				showEmptyView(message,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showEmptyView("",true);
		}
	}

	/**
	 * 解析 ctype 为 0,1,2,3 的消息
	 */
	private void parseMessages(JSONObject jData) {
		// The list is reused and cleared on each call, so it holds only the latest page. If
		// "messageList" is missing, the list stays empty and the caller treats that as no data.
		JSONArray jMessages = jData.optJSONArray("messageList");
		if(messages==null){
			messages = new ArrayList<MessageDetail>();
		}else{
			messages.clear();
		}
		// 没有 messageList 时按空列表处理
		if(jMessages==null){
			return;
		}
		MessageDetail message;
		JSONObject jMsg;
		for(int i=0;i<jMessages.length();i++){
			message = new MessageDetail();
			jMsg = jMessages.optJSONObject(i);
			message.setId(jMsg.optString("id"));
			message.setUserId(jMsg.optString("user_id"));
			message.setCtype(jMsg.optString("ctype"));
			message.setContent(jMsg.optString("content"));
			message.setRelUserId(jMsg.optString("rel_user_id"));
			message.setRelId(jMsg.optString("rel_id"));
			message.setSta(jMsg.optString("sta"));
			message.setNickname(jMsg.optString("nickname"));
			message.setUsername(jMsg.optString("username"));
			message.setAvatar(jMsg.optString("avatar"));
			message.setAddTimeFriendly(jMsg.optString("add_time_friendly"));
			message.setPid(jMsg.optString("pid"));
			message.setImage(jMsg.optString("image"));
			// hasLink is true only when link_type is 1; the raw link_type is stored as well, and
			// btype defaults to -1 when absent.
			message.setHasLink(jMsg.optInt("link_type")==1);
			message.setBtype(jMsg.optInt("btype",-1));
			message.setTitle(jMsg.optString("title"));
			message.setLinkType(jMsg.optInt("link_type"));
			message.setShippingName(jMsg.optString("shippingName"));
			message.setOrderId(jMsg.optString("orderId"));
			message.setMoney(jMsg.optString("money"));
			message.setType(jMsg.optInt("type"));
			message.setCodeId(jMsg.optString("codeId"));
			message.setGoodsId(jMsg.optString("goods_id"));
			messages.add(message);
		}
	}

	/**
	 * 解析 ctype 为 6,7 的消息
	 */
	private void parseMessageSummaries(JSONObject jData) {
		// Works like parseMessages but fills summaries. btype is kept as a string here, and
		// skip_type defaults to 0 when absent.
		JSONArray jMessages = jData.optJSONArray("messageList");
		if(summaries==null){
			summaries = new ArrayList<MessageSummary>();
		}else{
			summaries.clear();
		}
		// 没有 messageList 时按空列表处理
		if(jMessages==null){
			return;
		}
		MessageSummary messageSummary;
		JSONObject jMsg;
		for(int i=0;i<jMessages.length();i++){
			messageSummary = new MessageSummary();
			jMsg = jMessages.optJSONObject(i);
			messageSummary.setContent(jMsg.optString("content"));
			messageSummary.setAddTimeFriendly(jMsg.optString("add_time_friendly"));
			messageSummary.setAddTime(jMsg.optString("add_time"));
			messageSummary.setCtype(jMsg.optString("ctype"));
			messageSummary.setAvatar(jMsg.optString("avatar"));
			messageSummary.setId(jMsg.optString("id"));
			messageSummary.setBtype(jMsg.optString("btype"));
			messageSummary.setNickname(jMsg.optString("nickname"));
			messageSummary.setRelId(jMsg.optString("rel_id"));
			messageSummary.setRelUserId(jMsg.optString("rel_user_id"));
			messageSummary.setSta(jMsg.optString("sta"));
			messageSummary.setUserId(jMsg.optString("user_id"));
			messageSummary.setUsername(jMsg.optString("username"));
			messageSummary.setUrl(jMsg.optString("url"));
			messageSummary.setTitle(jMsg.optString("title"));
			messageSummary.setImage(jMsg.optString("image"));
			messageSummary.setSkipType(jMsg.optInt("skip_type"));
			summaries.add(messageSummary);
		}
	}

	/**
	 * type is a ctype value, or a request code equal to it; other values do nothing.
	 */
	private void stopLoadMore(int type){
		switch (type){
			case 0:
				systemAdapter.setLoadingMore(false);
				break;
			case 1:
			case 2:
			case 3:
				orderAdapter.setLoadingMore(false);
				break;
			case 6:
				groupAdapter.setLoadingMore(false);
				break;
			case 7:
				promotionAdapter.setLoadingMore(false);
				break;
		}
	}

	@Override
	public void onSuccess(int requestCode, Object tag, String body) {
		switch (requestCode){
			case 100: // 标记已读的回复忽略
				break;
			default:
				if(isFirstPage){
					ActivityBinder.with(this).hideLoading();
				}
				parseResponse(body);
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, Object tag) {
		switch (requestCode){
			case 100: // 标记已读的回复忽略
				break;
			default:
				if(isFirstPage){
					showNetworkErrorView("",true);
				}else{
					ToastUtil.show(this,R.string.requestfailed);
					stopLoadMore(requestCode);
				}
				break;
		}
	}

	@Override
	public void onCancel(int requestCode, Object tag) {

	}

	/**
	 * Puts paging back into first-page state, so a retry reloads page 1 with the overlay. While
	 * isFirstPage is still true, nextPage has not moved from 1, so only later pages need the
	 * reset. A failure (isFaild true) shows the failure icon, a retry button and the server
	 * message or a generic toast; otherwise the empty icon is shown without retry.
	 */
	private void showEmptyView(String message,boolean isFaild){
		if(!isFirstPage){
			stopLoadMore(messageType);
			nextPage = 1;
		}
		isFirstPage = true;
		recyclerView.setVisibility(View.GONE);
		if(isFaild){
			ActivityBinder.with(this).setStatusIcon(R.drawable.wzhouhui_faild_icon);
			ActivityBinder.with(this).setStatusText(getString(R.string.nodatafound));
			ActivityBinder.with(this).showRetryButton();
			ToastUtil.show(this, TextUtils.isEmpty(message)?getString(R.string.requestfailed):message);
		}else{
			ActivityBinder.with(this).setStatusIcon(R.drawable.message_icon);
			ActivityBinder.with(this).setStatusText(getString(R.string.emptynewgoods));
			ActivityBinder.with(this).hideRetryButton();
		}
		ActivityBinder.with(this).showStatusView();
	}
	/**
	 * Same layout as showEmptyView but with the network error text. It is called only while
	 * isFirstPage is true, so nextPage is still 1 and is not reset here.
	 */
	private void showNetworkErrorView(String message,boolean isFaild){
		isFirstPage = true;
		recyclerView.setVisibility(View.GONE);
		if(isFaild){
			ActivityBinder.with(this).setStatusIcon(R.drawable.wzhouhui_faild_icon);
			ActivityBinder.with(this).setStatusText(getString(R.string.tlib_network_error));
			ActivityBinder.with(this).showRetryButton();
			ToastUtil.show(this, TextUtils.isEmpty(message)?getString(R.string.requestfailed):message);
		}else{
			ActivityBinder.with(this).setStatusIcon(R.drawable.message_icon);
			ActivityBinder.with(this).setStatusText(getString(R.string.emptynewgoods));
			ActivityBinder.with(this).hideRetryButton();
		}
		ActivityBinder.with(this).showStatusView();
	}

}
