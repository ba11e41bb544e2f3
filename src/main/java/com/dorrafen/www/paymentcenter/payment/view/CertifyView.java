package com.dorrafen.www.paymentcenter.payment.view;

public interface CertifyView {
    void showMessage(String msg);

    void finishWithResult();
}
