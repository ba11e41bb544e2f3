/*
 * Each outcome runs down its own chain of default methods, each calling the next name until an
 * empty last one: onSuccess to onApiSuccess, onFailure to onLoadFailed, onFinish to
 * onLoadFinished, and onCancel to onCancelled; onRequestStart stands alone. A caller enters a
 * chain at its top, and an override anywhere in it stops the calls below it unless the override
 * calls the interface's default.
 */
package com.global.team.library.utils.http;

/**
 * Told on the main thread how a request made through the app's ApiClient went: the answer's text, a
 * failure, then the end, each with the caller's request code and extra object. The screens name these
 * steps in several ways; each name hands on to the next, so a screen overrides the one it uses.
 */
public interface ResponseCallback {

    /** The server answered; response is the text of the answer. */
    default void onSuccess(int requestCode, Object extra, String response) {
        // A screen that overrides both onResponse and onApiSuccess gets only onResponse called,
        // because its override replaces the call that led on to onApiSuccess.
        onRequestSuccess(requestCode, extra, response);
    }

    default void onRequestSuccess(int requestCode, Object extra, String response) {
        onResponse(requestCode, extra, response);
    }

    default void onResponse(int requestCode, Object extra, String response) {
        onHttpSuccess(requestCode, extra, response);
    }

    default void onHttpSuccess(int requestCode, Object extra, String response) {
        onDataSuccess(requestCode, extra, response);
    }

    default void onDataSuccess(int requestCode, Object extra, String response) {
        onDataLoaded(requestCode, extra, response);
    }

    default void onDataLoaded(int requestCode, Object extra, String response) {
        onApiSuccess(requestCode, extra, response);
    }

    /**
     * End of the success chain; an implementation that overrides no success name ignores the
     * answer.
     */
    default void onApiSuccess(int requestCode, Object extra, String response) {
    }

    /** The request failed: no answer, or an HTTP error. */
    default void onFailure(int requestCode, Object extra) {
        // Failures carry no response text or error detail, only the request code and extra.
        onError(requestCode, extra);
    }

    default void onError(int requestCode, Object extra) {
        onRequestError(requestCode, extra);
    }

    default void onRequestError(int requestCode, Object extra) {
        onRequestFailed(requestCode, extra);
    }

    default void onRequestFailed(int requestCode, Object extra) {
        onRequestFailure(requestCode, extra);
    }

    default void onRequestFailure(int requestCode, Object extra) {
        onHttpFail(requestCode, extra);
    }

    default void onHttpFail(int requestCode, Object extra) {
        onDataError(requestCode, extra);
    }

    default void onDataError(int requestCode, Object extra) {
        onApiError(requestCode, extra);
    }

    default void onApiError(int requestCode, Object extra) {
        onLoadFailed(requestCode, extra);
    }

    /**
     * End of the failure chain; an implementation that overrides no failure name stays silent on
     * failure.
     */
    default void onLoadFailed(int requestCode, Object extra) {
    }

    /** The request is over, after success or failure. */
    default void onFinish(int requestCode, Object extra) {
        // Both outcomes end up here, so code that must run once per request either way belongs in
        // this chain rather than in either outcome's.
        onRequestFinished(requestCode, extra);
    }

    default void onRequestFinished(int requestCode, Object extra) {
        onComplete(requestCode, extra);
    }

    default void onComplete(int requestCode, Object extra) {
        onRequestFinish(requestCode, extra);
    }

    default void onRequestFinish(int requestCode, Object extra) {
        onRequestComplete(requestCode, extra);
    }

    default void onRequestComplete(int requestCode, Object extra) {
        onHttpFinish(requestCode, extra);
    }

    default void onHttpFinish(int requestCode, Object extra) {
        onDataFinished(requestCode, extra);
    }

    default void onDataFinished(int requestCode, Object extra) {
        onApiCompleted(requestCode, extra);
    }

    default void onApiCompleted(int requestCode, Object extra) {
        onRequestEnd(requestCode, extra);
    }

    default void onRequestEnd(int requestCode, Object extra) {
        onLoadFinished(requestCode, extra);
    }

    default void onLoadFinished(int requestCode, Object extra) {
    }

    /** The request is about to be sent. */
    default void onRequestStart(int requestCode, Object extra) {
    }

    /** The request was cancelled before its answer came. */
    default void onCancel(int requestCode, Object extra) {
        // Cancelling has its own chain, and nothing in it leads into the finish chain, so finish
        // handlers are not reached from here.
        onRequestCancel(requestCode, extra);
    }

    default void onRequestCancel(int requestCode, Object extra) {
        onRequestCancelled(requestCode, extra);
    }

    default void onRequestCancelled(int requestCode, Object extra) {
        onCancelled(requestCode, extra);
    }

    default void onCancelled(int requestCode, Object extra) {
    }
}
