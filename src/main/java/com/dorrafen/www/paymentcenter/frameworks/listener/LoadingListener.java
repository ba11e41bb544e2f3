/*
 * Paired callbacks that a screen implements to show and hide a loading indicator around a request.
 */
package com.dorrafen.www.paymentcenter.frameworks.listener;

public interface LoadingListener {
    void onLoadStart();

    void onLoadFinish();
}
