/*
 * Receives one of four outcomes from PaymentController's certification check.
 */
package com.dorrafen.www.paymentcenter.payment.callback;

/**
 * 付款前检查的结果：可以付款，或需要先处理实名认证
 */
public interface TradeInfoCallback {
    void gotoPayment();

    void showReviewing();

    void showCertifyUpload();

    void showCertifyFailed();
}
