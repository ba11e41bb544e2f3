/*
 * Connects WebView page events to the hosting WebViewActivity. Page titles become the activity's
 * centre title and are remembered per URL in titleMap. Load progress drives the activity's
 * progressBar. File-picker requests from the page open a system content chooser, with request code
 * 1, after the page's callback is stored in a field of the activity. The activity's result
 * handling must then hand the chosen Uri back through that field.
 */
package com.valvato.wzhouhui.model.home.manager;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.global.team.library.utils.common.KeepMarker;
import com.global.team.library.utils.common.Logger;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.activity.WebViewActivity;

import java.util.HashMap;

/**
 * 处理网页标题、加载进度，以及调用原生相册选择文件
 */
public class ChromeClient extends WebChromeClient implements KeepMarker {

    private WebViewActivity webActivity;
    private HashMap<String, String> titleMap = new HashMap<>();

    public ChromeClient(WebViewActivity webActivity) {
        this.webActivity = webActivity;
    }

    public HashMap<String, String> getTitleMap() {
        return titleMap;
    }

    @Override
    public void onReceivedTitle(WebView view, String s) {
        super.onReceivedTitle(view, s);
        // Titles are applied only when the activity says it takes header information from the
        // HTML, and empty titles are skipped. The map is keyed by the view's current URL, so a
        // later title for the same URL replaces the earlier one.
        if (!TextUtils.isEmpty(s) && webActivity.getSupportHeadInfoFromHtml()) {
            // 获取web页面title信息
            webActivity.setCenterTitle(s);
            titleMap.put(view.getUrl(), s);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            webActivity.progressBar.setVisibility(View.GONE);
        } else {
            webActivity.progressBar.setVisibility(View.VISIBLE);
            webActivity.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    /**
     * The one-argument and three-argument forms ask for images and the two-argument form accepts
     * any type. Their extra string arguments are never read.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        Logger.log("MyWebChromeClient openFileChooser 3.0");
        image(valueCallback, "image/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String s) {
        Logger.log("MyWebChromeClient openFileChooser 3.0+");
        image(valueCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
        Logger.log("MyWebChromeClient openFileChooser 4.1");
        image(valueCallback, "image/*");
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Logger.log("MyWebChromeClient openFileChooser 5.x");
        images(filePathCallback, "image/*");
        return true;
    }

    public void image(ValueCallback<Uri> valueCallback, String type) {
        // Stored before the chooser starts so the activity's result handler can reach it; a newer
        // request overwrites an earlier callback.
        webActivity.filePathCallback = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        webActivity.startActivityForResult(Intent.createChooser(intent,
                webActivity.getString(R.string.choose_image)),
                1);
    }

    public void images(ValueCallback<Uri[]> filePathCallback, String type) {
        webActivity.filePathCallbackArray = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        webActivity.startActivityForResult(Intent.createChooser(intent,
                webActivity.getString(R.string.choose_image)),
                1);
    }
}
