/*
 * Shows the account holder's real name, certificate number and certification status for one trade.
 * Each onResume sends a CertifyStatusRequest keyed by the trade number from the intent, cancelling
 * any request still pending. Its response goes through updateCertifyStatus, which maps the status
 * to a label, fills the name and certificate number from the runtime cache, and writes the
 * returned user id back to that cache as "r_user_id". Tapping the status row opens CertifyActivity
 * when uncertified or failed, or shows a waiting dialog while under review. A result for request
 * code 13 with RESULT_OK shows a submission notice.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrafen.www.data.request.CertifyStatusRequest;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.MpayQueryCertifyStatusResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterBarItem;
import com.dorrafen.www.paymentcenter.payment.util.CertifyStatusChecker;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;

/**
 * 用户信息
 * 
 */
public class UserInfoActivity extends BaseActivity {

	private PaymentCenterBarItem realNameItem;
	private PaymentCenterBarItem certNoItem;
	private PaymentCenterBarItem certStatusItem;
	private TextView certStatusReasonText;

	private String tradeNo;
	/**
	 * Latest response, null until the first one arrives; the status-row click decides what to do
	 * from it.
	 */
	private MpayQueryCertifyStatusResponseModel certifyStatus;
	/**
	 * Kept so the next load can cancel it.
	 */
	private CertifyStatusRequest certifyRequest;

	public static void start(Context ctx, String tradeNo) {
		Intent intent = new Intent(ctx, UserInfoActivity.class);
		// CLEAR_TOP closes any activities above an existing UserInfoActivity in the task when it
		// is started again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tradeNo", tradeNo);
		ctx.startActivity(intent);
	}

	/**
	 * A null response still replaces certifyStatus with null but leaves every view unchanged. A
	 * status matching none of the four checks keeps the previous label.
	 */
	private void updateCertifyStatus(MpayQueryCertifyStatusResponseModel resp) {
		certifyStatus = resp;
		if (certifyStatus != null) {
			// 未认证不显示
			if (CertifyStatusChecker.isUncertified(certifyStatus)) {
				certStatusItem.setRightText("未认证");
				certStatusReasonText.setVisibility(View.GONE);
			} else if (CertifyStatusChecker.isCertifyFailed(certifyStatus)) {
				certStatusItem.setRightText("审核失败");
				// Failure is the only state that shows the reason text; this method sets
				// visibility only, never its content.
				certStatusReasonText.setVisibility(View.VISIBLE);
			} else if (CertifyStatusChecker.isCertifying(certifyStatus)) {
				certStatusItem.setRightText("认证中");
				certStatusReasonText.setVisibility(View.GONE);
			} else if (CertifyStatusChecker.isCertified(certifyStatus)) {
				certStatusItem.setRightText("已认证");
				certStatusReasonText.setVisibility(View.GONE);
			}

			// Name and certificate number come from the runtime cache, not the response, and are
			// re-read on every response.
			String certNo = (String) AppContext.getFromRuntimeCache("r_cert_no");
			certNoItem.setRightText(certNo);

			String realName = (String) AppContext.getFromRuntimeCache("r_real_name");
			realNameItem.setRightText(realName);

			// Other readers of the runtime cache can then get the user id under "r_user_id".
			AppContext.putRuntimeCache("r_user_id", certifyStatus.getUserId());
		}
	}

	/**
	 * Runs on every onResume, so coming back from CertifyActivity fetches the status again.
	 */
	private void loadCertifyStatus() {

		// 取消之前的请求
		if (certifyRequest != null) {
			certifyRequest.cancel();
			certifyRequest = null;
		}

		try {
			certifyRequest = CertifyStatusRequest.create(tradeNo, new Response.Listener<MpayQueryCertifyStatusResponseModel>() {
				@Override
				public void onResponse(MpayQueryCertifyStatusResponseModel response) {
					handleStatus(response);
				}

				// Only forwards to updateCertifyStatus.
				public void handleStatus(MpayQueryCertifyStatusResponseModel resp) {
					updateCertifyStatus(resp);
				}
			}, new RequestErrorListener(this));

			// Shows the loading state on the status row from start to finish of the request.
			certifyRequest.setOnStartListener(new OnStartListener() {
				@Override
				public void onStart() {
					certStatusItem.setLoading(true);
				}
			});

			certifyRequest.setOnFinishListener(new OnFinishListener() {
				@Override
				public void onFinish() {
					certStatusItem.setLoading(false);
				}
			});

			sendRequest(certifyRequest);
		} catch (RequestNetworkException e) {
			// If create throws, nothing is sent and the status row keeps its previous content.
			exceptionHandler.handle(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the extra is missing, tradeNo stays null and the request is still built with it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("tradeNo")) {
				tradeNo = bundle.getString("tradeNo");
			}
		}

		setContentView(R.layout.paymentcenter_payment_userinfo_activity);

		realNameItem = findView(R.id.paymentcenter_payment_userinfo_activity_realName_pcbi);
		certNoItem = findView(R.id.paymentcenter_payment_userinfo_activity_realName_certNo);
		certStatusItem = findView(R.id.paymentcenter_payment_userinfo_activity_certStatus_pcbi);
		certStatusReasonText = findView(R.id.paymentcenter_payment_userinfo_activity_certStatusReason_tv);

		certStatusItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uncertified and failed both go to certification with 13, the same code
				// onActivityResult checks. A certified status does nothing on tap.
				if (CertifyStatusChecker.isUncertified(certifyStatus) || CertifyStatusChecker.isCertifyFailed(certifyStatus)) {
					CertifyActivity.start(getActivityContext(), 13);
				} else if (CertifyStatusChecker.isCertifying(certifyStatus)) {
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
					builder.setTitle("温馨提示");
					builder.setMessage("您的证件正在审核中，请耐心等待一个工作日。。。");
					builder.setPositiveButton("确定", null);
					builder.create().show();
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		loadCertifyStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any other request code or result is passed to the base class.
		if (13 == requestCode && Activity.RESULT_OK == resultCode) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
			builder.setTitle("温馨提示");
			builder.setMessage("证件审核提交成功，我们将在一个工作日内审核通过，请耐心等待。您也可以前往订单详情>账户名称>账户详情中查看审核状态");
			builder.setPositiveButton("确定", null);
			builder.create().show();
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
