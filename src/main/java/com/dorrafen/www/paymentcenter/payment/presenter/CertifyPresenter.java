package com.dorrafen.www.paymentcenter.payment.presenter;

import android.content.Context;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.request.CertifyRequest;
import com.dorrafen.www.paymentcenter.frameworks.listener.LoadingListener;
import com.dorrafen.www.paymentcenter.payment.view.CertifyView;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.request.RequestManager;

/**
 * 提交实名认证资料（证件有效期和证件照片）
 */
public class CertifyPresenter {
    private final Context context;
    private final CertifyView view;
    private final LoadingListener loadingListener;

    public CertifyPresenter(Context context, CertifyView view, LoadingListener loadingListener) {
        this.context = context;
        this.view = view;
        this.loadingListener = loadingListener;
    }

    public void certify(String userId, String validTime, String frontPicUrl, String backPicUrl) {
        try {
            CertifyRequest request = CertifyRequest.create(userId, validTime, frontPicUrl, backPicUrl,
                    new Response.Listener<BaseResponseModel>() {
                        @Override
                        public void onResponse(BaseResponseModel response) {
                            if (response != null
                                    && ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
                                view.finishWithResult();
                            } else {
                                view.showMessage(response == null ? "提交认证失败" : response.getResultMessage());
                            }
                        }
                    }, new RequestErrorListener(context));
            request.setOnStartListener(new OnStartListener() {
                @Override
                public void onStart() {
                    loadingListener.onLoadStart();
                }
            });
            request.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish() {
                    loadingListener.onLoadFinish();
                }
            });
            RequestManager.add(request, context);
        } catch (RequestNetworkException e) {
            view.showMessage("网络连接失败，请检查网络");
        }
    }
}
