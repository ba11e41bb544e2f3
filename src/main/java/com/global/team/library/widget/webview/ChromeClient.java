/*
 * Web chrome client that drives a progress bar, shows page alerts as native dialogs and opens a
 * system content chooser when a page asks for files. The file request callback is stored, and the
 * chooser is started from the context cast to Activity with REQ_IMAGE_CHOOSER. The host must
 * forward its onActivityResult here so the chosen Uri reaches the stored callback. Only one
 * pending callback is answered per result, the single-Uri one first, and each is cleared once
 * used.
 */
package com.global.team.library.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.global.team.library.R;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.AlertDialogBuilder;

public class ChromeClient extends WebChromeClient {
    /**
     * Request code the host Activity sees in onActivityResult for the chooser; results with other
     * codes are ignored here.
     */
    public static final int REQ_IMAGE_CHOOSER = 0x01;

    protected ValueCallback<Uri[]> fileUploadCallbackSecond;
    private ValueCallback uploadMessage;

    private ProgressBar progress;
    private Context context;

    public ChromeClient(Context context, ProgressBar progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar hides once loading reaches 100 and reappears for any later load.
        if (newProgress == 100) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        Logger.log("MyWebChromeClient openFileChooser 3.0");
        image(uploadMsg, "image/*");
    }

    // Android 3.0+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Logger.log("MyWebChromeClient openFileChooser 3.0+");
        image(uploadMsg, "*/*");
    }

    // Android 4.1
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        Logger.log("MyWebChromeClient openFileChooser 4.1");
        image(uploadMsg, "image/*");
    }

    // Android 5.x
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Logger.log("MyWebChromeClient openFileChooser 5.x");
        images(filePathCallback, "image/*");
        // Returning true tells WebView that the chooser is handled and that filePathCallback will
        // be answered later.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        if (!TextUtils.isEmpty(message)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.tlib_sure, null);
            builder.show();
        }
        // The alert is confirmed right away, so page script continues without waiting for the
        // dialog to close.
        if (result != null) {
            result.confirm();
        }
        return true;
    }


    /**
     * If the context is not an Activity the cast fails, the exception is printed and no chooser
     * opens, while the callback stays stored.
     */
    private void image(ValueCallback<Uri> uploadMsg, String type) {
        try {
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
            ((Activity) context).startActivityForResult(Intent.createChooser(intent,
                    context.getString(R.string.tlib_select_image)), REQ_IMAGE_CHOOSER);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void images(ValueCallback<Uri[]> filePathCallback, String type) {
        try {
            fileUploadCallbackSecond = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
            ((Activity) context).startActivityForResult(Intent.createChooser(intent,
                    context.getString(R.string.tlib_select_image)), REQ_IMAGE_CHOOSER);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result other than RESULT_OK, including a cancel, answers the pending callback with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_IMAGE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (uploadMessage != null) {
                        Uri result = data.getData();
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    } else if (fileUploadCallbackSecond != null) {
                        // Android 5.x
                        Uri[] results = null;
                        // If the result's data string cannot be parsed, the array callback
                        // receives null instead.
                        try {
                            results = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {

                        }
                        fileUploadCallbackSecond.onReceiveValue(results);
                        fileUploadCallbackSecond = null;
                    }
                }
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                } else if (fileUploadCallbackSecond != null) {
                    // Android 5.x
                    fileUploadCallbackSecond.onReceiveValue(null);
                    fileUploadCallbackSecond = null;
                }
            }
        }
    }
}
