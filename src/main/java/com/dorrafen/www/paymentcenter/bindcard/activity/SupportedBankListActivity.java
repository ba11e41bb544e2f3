/*
 * Shows the banks supported for card binding, split into debit and credit lists, with a radio
 * group choosing which list a SupportedBankListFragment displays. On creation it reads both lists
 * from the AppContext runtime cache when both keys exist; otherwise it starts the fragment with no
 * banks. onResume then queries the server whenever either key is missing. A successful query goes
 * through showBanks, which rebuilds both lists, writes them back to the cache and hands the list
 * matching the checked button to the fragment, so later visits skip the network call.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.QuerySupportBankResponseModel;
import com.dorrafen.www.data.model.SupportedBank;
import com.dorrafen.www.data.request.QuerySupportBankRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.fragment.SupportedBankListFragment;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表
 */
public class SupportedBankListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set from the cache in onCreate or rebuilt by showBanks; until then it is null, and
	 * onCheckedChanged passes it to the fragment as is.
	 */
	private List<SupportedBank> debitBanks; // 储蓄卡
	private List<SupportedBank> creditBanks; // 信用卡
	private QuerySupportBankRequest bankListRequest;
	private SupportedBankListFragment bankListFragment;

	RadioGroup cardTypeGroup;
	RadioButton debitTypeButton;
	RadioButton creditTypeButton;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and clears the activities
	 * above it instead of stacking a second list screen.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SupportedBankListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcenter_bindcard_supportedbanklist_activity);
		cardTypeGroup = (RadioGroup) findView(R.id.paymentcenter_bindcard_supportedbanklist_activity_cardType_rg);
		debitTypeButton = (RadioButton) findView(R.id.paymentcenter_bindcard_supportedbanklist_activity_debitType_rb);
		creditTypeButton = (RadioButton) findView(R.id.paymentcenter_bindcard_supportedbanklist_activity_creditType_rb);

		cardTypeGroup.setOnCheckedChangeListener(this);
		
		
		// Both keys must be present; if only one is cached, the fragment starts empty and onResume
		// refetches both lists.
		if (AppContext
				.containsRuntimeCache("r_supported_banks_credit") && AppContext
						.containsRuntimeCache("r_supported_banks_debit")) {
			creditBanks = (List<SupportedBank>) AppContext
					.getFromRuntimeCache("r_supported_banks_credit");
			debitBanks = (List<SupportedBank>) AppContext
					.getFromRuntimeCache("r_supported_banks_debit");
			// The debit list is shown first; the credit list appears only after the radio group
			// changes or when showBanks finds the credit button checked.
			bankListFragment = SupportedBankListFragment
					.newInstance((ArrayList<SupportedBank>) debitBanks);
		}else{
			bankListFragment = SupportedBankListFragment
					.newInstance((ArrayList<SupportedBank>) null);
		}
		

		// replace rather than add, so the container never holds more than this one list fragment.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction
				.replace(
						R.id.paymentcenter_bindcard_supportedbanklist_activity_listContainer_fl,
						bankListFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so a failed or empty fetch is retried each time the screen
		// returns to the foreground until both lists are cached.
		if (!AppContext
				.containsRuntimeCache("r_supported_banks_credit") || !AppContext
						.containsRuntimeCache("r_supported_banks_debit")) {
			requestBankList();
		}
	}

	public void showBanks(List<SupportedBank> banks) {
		// A null or empty response leaves the current lists and the fragment untouched and only
		// logs.
		if (banks != null && !banks.isEmpty()) {
			if (creditBanks != null) {
				creditBanks.clear();
			} else {
				creditBanks = new ArrayList<>();
			}
			if (debitBanks != null) {
				debitBanks.clear();
			} else {
				debitBanks = new ArrayList<>();
			}
			// Only the exact string "CREDIT_CARD" goes to the credit list; any other card type,
			// including null, counts as debit, and null entries are dropped. For example, types
			// CREDIT_CARD, DEBIT_CARD and null give one credit and two debit banks.
			for (SupportedBank b : banks) {
				if (b != null) {
					if ("CREDIT_CARD".equals(b.getCardType())) {
						creditBanks.add(b);
					} else {
						debitBanks.add(b);
					}
				}
			}
			AppContext.putRuntimeCache("r_supported_banks_credit",
					creditBanks);
			AppContext.putRuntimeCache("r_supported_banks_debit",
					debitBanks);
			// The list is chosen from the button checked when the response arrives, so the
			// fragment matches the tab the user is on.
			if (this.creditTypeButton.isChecked()) {
				bankListFragment.setBanks(creditBanks);
			} else {
				bankListFragment.setBanks(debitBanks);
			}
		} else {
			logger.log("没有银行卡列表");
		}
	}

	public void requestBankList() {
		// Cancelling the earlier query first keeps at most one bank-list request pending from this
		// screen.
		if (bankListRequest != null) {
			bankListRequest.cancel();
			bankListRequest = null;
		}
		try {
			bankListRequest = QuerySupportBankRequest.create(
					null,
					"1",
					new Response.Listener<QuerySupportBankResponseModel>() {
						@Override
						public void onResponse(
								QuerySupportBankResponseModel response) {
							handleBankListResponse(response);
						}

						public void handleBankListResponse(
								QuerySupportBankResponseModel response) {
							// Only a result code equal to SUCCESS as a string counts; any other
							// code shows the server's message, and a null response shows a fixed
							// failure text.
							if (response != null
									&& ResultCodeEnum.SUCCESS
											.toString()
											.equals(response.getResultCode())) {
								showBanks(response.getBanks());
							} else {
								showToast(response == null
										? "查询绑卡列表失败"
										: response.getResultMessage());
							}
						}
					}, new RequestErrorListener(this));
			bankListRequest.setOnStartListener(new DefaultStartListener(this));
			bankListRequest.setOnFinishListener(new DefaultFinishListener(this));
			sendRequest(bankListRequest);

		} catch (RequestNetworkException e) {
			// A failure while creating the request is only logged; no message is shown, and the
			// next resume tries again.
			logger.log((Exception) e);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the debit button's shows the credit list.
		if (checkedId== debitTypeButton.getId()) {
			bankListFragment.setBanks(debitBanks);
		} else {
			bankListFragment.setBanks(creditBanks);
		}
	}
}
