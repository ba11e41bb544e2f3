/*
 * Shows flash-sale goods in up to four time-slot tabs, each backed by a CountdownUtils fragment.
 * onCreate wires the views and posts a list request. TimeListCallback parses the reply into
 * timeList and, on success, sends message 1 to uiHandler, which labels the tabs and opens one
 * through showTab. All fragments share timeList and differ only by a zero-based slot index. Fewer
 * than four slots counts as empty: no fragment is shown and a dialog offers to close the page.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.fragment.CountdownUtils;
import com.valvato.wzhouhui.bean.MiaoShaBean;
import com.valvato.wzhouhui.bean.MiaoShaTimeBean;
import com.valvato.wzhouhui.bean.MiaoShaTimeListBean;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 秒杀商品列表页
 */
@SuppressLint("NewApi")
public class SeckillGoods extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Static so getElapsedTime works without an instance. It is set in onCreate and reset on each
	 * successful load, so elapsed time counts from the latest data.
	 */
	private static long pageStartTime;

	/**
	 * tabs
	 */
	private RelativeLayout tabOneLayout;

	private RelativeLayout tabTwoLayout;

	private RelativeLayout tabThreeLayout;

	private RelativeLayout tabFourLayout;

	private CountdownUtils fragmentOne;

	private CountdownUtils fragmentTwo;

	private CountdownUtils fragmentThree;

	private CountdownUtils fragmentFour;

	private TextView timeOneText;

	private TextView timeTwoText;

	private TextView timeThreeText;

	private TextView timeFourText;

	/**
	 * Replaced wholesale by the parsed reply. Each fragment keeps the reference it was built with.
	 */
	private MiaoShaTimeListBean timeList = new MiaoShaTimeListBean();

	/**
	 * Ui处理handler
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loop stops at the shorter of the slot list and the four labels. Six slots
				// set all four labels; two slots leave labels 3 and 4 as the layout had them.
				TextView[] labelViews=new TextView[]{timeOneText,timeTwoText,timeThreeText,timeFourText};
				for(int i=0;timeList.getSales()!=null&&i<timeList.getSales().size()&&i<labelViews.length;i++)
				{
					labelViews[i].setText(timeList.getSales().get(i).getName());
				}
				try {
					// Opens the first tab whose first data item has an end time other than "0", or
					// tab 1 if there is none. If the sales list is null, or a tab has a null or
					// empty data list, the exception falls back to tab 1.
					boolean shown=false;
					for (int i=0;i<timeList.getSales().size();i++) {
						if(!("0".equals((timeList.getSales().get(i).getData().get(0)).getSy_end_time())))
						{
							showTab(i+1);
							shown=true;
							break;
						}
					}
					if(!shown){
						showTab(1);
					}
				} catch (Exception e) {
					showTab(1);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Milliseconds since pageStartTime. For example, a start of 1,000,000 and a current time of
	 * 1,005,000 give 5000.
	 */
	public static long getElapsedTime(){
		return System.currentTimeMillis()-pageStartTime;
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skill_goods);
		initViews();
		loadSeckillData();
		pageStartTime=System.currentTimeMillis();
	}

	private void showLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.GONE);
	}

	/**
	 * 加载秒杀数据
	 */
	public void loadSeckillData() {
		// Hidden again in both onSuccess and onFailure of TimeListCallback.
		showLoading();
		MyTextRequestParams params = new MyTextRequestParams();
		params.put("cmd", ApiCommands.SECKILL_CMD);
		// The "data" parameter carries a JSON string of a one-key map holding the user id, sent
		// next to "cmd".
		Map<String, Object> dataObj = new HashMap<String, Object>();
		dataObj.put("uid", AppUtils.getUid(this));
		String data = JsonUtils.toJson(dataObj);
		params.put("data", data);
		TimeListCallback callback = new TimeListCallback();
		HttpClient.post(ApiUrls.SECKILL_LIST, params,callback);
	}

	private boolean isSalesEmpty() {
		// Four tabs each expect a slot, so three slots count as empty, the same as a null list or
		// a null bean.
		return timeList == null || timeList.getSales()==null  || timeList.getSales().size()<4;
	}

	private void showEmptyDialog() {
		// The isFinishing check keeps the dialog off a closing activity. Its OK button finishes
		// the page.
		if (isSalesEmpty() && !isFinishing()) {
			DialogUtils.showDialog(SeckillGoods.this, "温馨提示", "暂未获取到秒杀商品信息", getString(R.string.dialog_ok), null, null, new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeckillGoods.this.finish();
				}
			}, null, null);
		}
	}

	private void initViews() {
		findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView centerTitle=(TextView) findViewById(R.id.center_title);
		centerTitle.setText(R.string.sellintime);
		tabOneLayout = (RelativeLayout) findViewById(R.id.miaosha_one);
		tabTwoLayout = (RelativeLayout) findViewById(R.id.miaosha_two);
		tabThreeLayout = (RelativeLayout) findViewById(R.id.miaosha_three);
		tabFourLayout = (RelativeLayout) findViewById(R.id.miaosha_four);

		timeOneText=(TextView) findViewById(R.id.textView1);
		timeTwoText=(TextView) findViewById(R.id.textView2);
		timeThreeText=(TextView) findViewById(R.id.textView3);
		timeFourText=(TextView) findViewById(R.id.textView4);

		tabOneLayout.setOnClickListener(this);
		tabTwoLayout.setOnClickListener(this);
		tabThreeLayout.setOnClickListener(this);
		tabFourLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.miaosha_one:
			showTab(1);
			break;
		case R.id.miaosha_two:
			showTab(2);
			break;
		case R.id.miaosha_three:
			showTab(3);
			break;
		case R.id.miaosha_four:
			showTab(4);
			break;
		default:
			break;
		}
	}

	/**
	 * The tab number is 1-based; the fragment gets slot i-1.
	 */
	public void showTab(int i) {
		showFragment(i);
		highlightTab(i);
	}

	private void showFragment(int index) {
		// Returns before touching fragments while data is missing, but highlightTab still runs
		// afterwards, so a tab can look selected with no content.
		if(isFinishing()||isSalesEmpty()){
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Every existing fragment is hidden first so only the chosen one is visible after commit.
		// Fragments are kept rather than replaced, so each tab keeps its state across switches.
		if (fragmentOne != null) {
			transaction.hide(fragmentOne);
		}
		if (fragmentTwo != null) {
			transaction.hide(fragmentTwo);
		}
		if (fragmentThree != null) {
			transaction.hide(fragmentThree);
		}
		if (fragmentFour != null) {
			transaction.hide(fragmentFour);
		}
		switch (index) {
		case 1:
			if (fragmentOne == null) {
				// Built lazily on the first visit and added to the container only once; later
				// visits just show it.
				fragmentOne = new CountdownUtils(timeList,0);
				transaction.add(R.id.fragment_container, fragmentOne);
				
			}
			transaction.show(fragmentOne);
			break;
		case 2:
			if (fragmentTwo == null) {
				fragmentTwo = new CountdownUtils(timeList,1);
				transaction.add(R.id.fragment_container, fragmentTwo);
			}
			transaction.show(fragmentTwo);
			break;
		case 3:
			if (fragmentThree == null) {
				fragmentThree = new CountdownUtils(timeList,2);
				transaction.add(R.id.fragment_container,fragmentThree);
			}
			transaction.show(fragmentThree);
			break;
		case 4:
			if (fragmentFour == null) {
				fragmentFour = new CountdownUtils(timeList,3);
				transaction.add(R.id.fragment_container,fragmentFour);
			}
			transaction.show(fragmentFour);
			break;
		// Any number outside 1-4 shows slot 0, though highlightTab then selects no tab.
		default:
			if (fragmentOne == null) {
				fragmentOne = new CountdownUtils(timeList,0);
				transaction.add(R.id.fragment_container, fragmentOne);
				
			}
			transaction.show(fragmentOne);
			break;
		}
		// Lets the transaction commit even after the state was saved, for example when the reply
		// arrives while paused. Such a change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void highlightTab(int index) {
		// Clearing all four first leaves exactly one tab selected for 1-4 and none otherwise.
		clearTabSelection();
		switch (index) {
		case 1:
			tabOneLayout.setSelected(true);
			break;
		case 2:
			tabTwoLayout.setSelected(true);
			break;
		case 3:
			tabThreeLayout.setSelected(true);
			break;
		case 4:
			tabFourLayout.setSelected(true);
			break;
		default:
			break;
		}
	}
	private void clearTabSelection() {
		tabOneLayout.setSelected(false);
		tabTwoLayout.setSelected(false);
		tabThreeLayout.setSelected(false);
		tabFourLayout.setSelected(false);
	}

	class TimeListCallback extends ResponseCallback {
		@Override
		public void onSuccess(String response) {
			// Hidden before parsing so the indicator goes away even if parsing throws.
			hideLoading();
			super.onSuccess(response);
			if (response != null) {
				try {
					// A body of "null" or "" skips parsing. Code "0" leads to parsing of "data",
					// and success "1" triggers the UI message. Any exception is swallowed and
					// control falls through to showEmptyDialog.
					if (!response.equals("null") && !response.equals("")) {
						JSONObject jsonObj = new JSONObject(response);
						String code = jsonObj.optString("code");
						if (code.equals("0")) {
							String valueStr = jsonObj.optString("data");
							Gson gson = new Gson();
							// optString gives "" when "data" is missing, and Gson returns null for
							// an empty string. isSalesEmpty then treats the null timeList as
							// empty.
							timeList = gson.fromJson(valueStr, MiaoShaTimeListBean.class);
							// A null success field throws here and is caught below, so the tabs
							// stay unset.
							if (timeList != null && timeList.getSuccess().equals("1")) {
								Message msg = new Message();
								msg.what = 1;
								// The handler was created on the activity's thread, so tab labels
								// and fragments are changed there.
								uiHandler.sendMessage(msg);
								pageStartTime = System.currentTimeMillis();
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Reached on every success path, but the dialog appears only when isSalesEmpty holds.
			showEmptyDialog();
		}

		@Override
		public void onFailure(Throwable error, String resp) {
			super.onFailure(error, resp);
			showEmptyDialog();
			hideLoading();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
}
