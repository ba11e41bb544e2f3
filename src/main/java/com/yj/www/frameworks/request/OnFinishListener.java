/*
 * Callback with no arguments for the finish step of a request.
 */
package com.yj.www.frameworks.request;

public interface OnFinishListener {
    void onFinish();
}
