/*
 * Callback with no arguments for the start step of a request.
 */
package com.yj.www.frameworks.request;

public interface OnStartListener {
    void onStart();
}
