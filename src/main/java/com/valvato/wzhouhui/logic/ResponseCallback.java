/*
 * Bridges TextResponseHandler's hooks to overloads a subclass may override. Every overload is
 * empty here, so a subclass overrides only the ones it needs.
 */
package com.valvato.wzhouhui.logic;

/**
 * Text callback of a request made through HttpClient. Runs on the thread that made the request (the main
 * thread): onStart, then onSuccess or onFailure/onError with the response text, then onFinish.
 */
public abstract class ResponseCallback extends TextResponseHandler {

    public ResponseCallback() {
        super();
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onError(Throwable error, String content) {
    }

    @Override
    public void onSuccessText(int httpstatus, String body) {
        // Passes the HTTP status along with the body; the one-argument onSuccess is not called
        // from here.
        onSuccess(httpstatus, body);
    }

    @Override
    public void onContent(String text) {
        onSuccess(text);
    }

    @Override
    public void onFailureText(Throwable error, String content) {
        // A text failure reaches both onFailure(error, content) and onError(error, content), in
        // that order, so a subclass that overrides both handles it twice.
        onFailure(error, content);
        onError(error, content);
    }

    @Override
    public void onError(Throwable error) {
        // A failure without text goes to the one-argument onFailure only.
        onFailure(error);
    }
}
