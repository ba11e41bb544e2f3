/*
 * Decodes raw response bytes from the async HTTP client into text in the configured charset and
 * fans each result out to optional hooks. Subclasses override only the hooks they need. On
 * success, onSuccessBody, onSuccessText and onContent run in that order with the same string. On
 * failure, onFailureBody, onFailureText and onError run in the same way.
 */
package com.valvato.wzhouhui.logic;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * 异步网络文本返回
 */
public abstract class TextResponseHandler extends AsyncHttpResponseHandler {

    public TextResponseHandler() {
        // The no-argument form decodes as UTF-8.
        this("UTF-8");
    }

    public TextResponseHandler(String charset) {
        setCharset(charset);
    }

    public void onSuccessBody(int httpstatus, Header[] headers, String body) {

    }

    public void onSuccessText(int httpstatus, String body) {

    }

    public void onFailureBody(int httpstatus, Header[] headers, String body, Throwable error) {

    }

    public void onContent(String text) {

    }

    public void onFailureText(Throwable error, String content) {

    }

    public void onError(Throwable error) {

    }

    @Override
    public void onSuccess(int httpstatus, Header[] headers, byte[] body) {
        // Every success hook receives the same decoded string, which is null when the body was
        // null.
        String content = decodeBytes(body, getCharset());
        onSuccessBody(httpstatus, headers, content);
        onSuccessText(httpstatus, content);
        onContent(content);
    }

    @Override
    public void onFailure(int httpstatus, Header[] headers, byte[] body, Throwable error) {
        String content = decodeBytes(body, getCharset());
        onFailureBody(httpstatus, headers, content, error);
        onFailureText(error, content);
        onError(error);
    }

    /**
     * Returns null for null bytes or an unknown charset name, and "" when decoding runs out of
     * memory. Otherwise it returns the text with one leading byte-order mark removed.
     */
    public static String decodeBytes(byte[] bytes, String charset) {
        String data = null;
        try {
            if (bytes != null) {
                data = new String(bytes, charset);
            }

            /**
             * 有些服务器返回的utf-8文本以BOM字符开头，去掉它
             */
            if (data != null && data.startsWith("\uFEFF")) {
                data = data.substring(1);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            data = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }
}
