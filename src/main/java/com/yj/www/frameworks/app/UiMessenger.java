/*
 * Contract for showing a toast, showing a loading message and hiding it again; UiMessengerImpl
 * implements it on an activity.
 */
package com.yj.www.frameworks.app;

public interface UiMessenger {
    void showToast(String msg);

    void showLoading(String msg);

    void hideLoading();
}
