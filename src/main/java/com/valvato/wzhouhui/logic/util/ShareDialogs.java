/*
 * Builds bottom share sheets and passes the chosen platform either to the Umeng share SDK or to a
 * separate Weibo path. Each public show method returns early for a null or finishing Activity. It
 * then inflates its own layout into a Dialog and wires one click listener across the platform
 * icons and any dismiss targets. Finally it shows the dialog and stretches its window to the
 * screen width. Every platform tap goes through shareToPlatform, which closes the sheet, shows a
 * loading indicator, downloads and shrinks the image on a worker thread, then returns to the UI
 * thread to share. The Weibo path keeps its bitmap and listener in static fields of
 * RequestMessageActivity, while the other platforms wrap the caller's listener in
 * LoggingShareListener.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.RequestMessageActivity;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;

/**
 * Holds only static helpers and no fields of its own. The state it relies on lives elsewhere: the
 * loading indicator in ProgressHelper, and the shareBitmap and shareListener statics on
 * RequestMessageActivity, which the Weibo path writes.
 */
@Instrumented
public class ShareDialogs {

    /**
     * 弹出分享选择窗口
     *
     * @param context   上下文
     * @param title     标题
     * @param desc      描述
     * @param imageUrl  图片
     * @param shareUrl  分享链接
     * @param listener  分享监听
     */
    public static void showShareDialog(Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final UMShareListener listener) {
        // Passing null for the cancel listener means a tap on the backdrop or the cancel text only
        // dismisses the dialog, and nobody is told.
        showShareDialogWithCancel(context, title, desc, imageUrl, shareUrl, listener, null);
    }

    /**
     * 弹出分享选择窗口(带取消事件）
     *
     * @param context   上下文
     * @param title     标题
     * @param desc      描述
     * @param imageUrl  图片
     * @param shareUrl  分享链接
     * @param listener  分享监听
     */
    public static void showShareDialogWithCancel(final Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final UMShareListener listener, final DialogInterface.OnCancelListener cancelListener) {
        // Showing a dialog on an Activity that is finishing can fail, so nothing is built in that
        // case and the caller gets no callback at all.
        if(context == null || context.isFinishing()) {
            return;
        }

        // The view is inflated with no parent; setContentView below attaches it to the dialog
        // window before show() is called.
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        View sharedView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        View layoutDialog = sharedView.findViewById(R.id.layout_dialog);
        View layoutShare = sharedView.findViewById(R.id.layout_share);
        TextView tvCancel = (TextView) sharedView.findViewById(R.id.tv_share_cancel);
        View weixinView = sharedView.findViewById(R.id.layout_share_weixin);
        View weixinCircleView = sharedView.findViewById(R.id.layout_share_circle);
        View weiboView = sharedView.findViewById(R.id.layout_share_weibo);
        View qqView = sharedView.findViewById(R.id.layout_share_qq);

        // Registered on the dialog itself so that system cancels, such as the back key, also reach
        // the caller.
        if(cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        // One listener serves every wired view and routes by view id. Each branch reads the final
        // locals and parameters captured here, so the share data is fixed when the sheet opens.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.layout_dialog:
                        dialog.dismiss();
                        // dismiss() does not fire an OnCancelListener, so the caller is notified
                        // by hand; a tap here reaches cancelListener the same way a back-key
                        // cancel does.
                        if(cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        }
                        break;

                    // The four platform cases pass identical share data; only the SHARE_MEDIA
                    // value differs, and shareToPlatform closes the dialog itself.
                    case R.id.layout_share_weixin:
                        shareToPlatform(SHARE_MEDIA.WEIXIN, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_circle:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_weibo:
                        shareToPlatform(SHARE_MEDIA.SINA, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_qq:
                        shareToPlatform(SHARE_MEDIA.QQ, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.tv_share_cancel:
                        dialog.dismiss();
                        if(cancelListener != null) {
                            cancelListener.onCancel(dialog);
                        }
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        layoutDialog.setOnClickListener(onClickListener);
        // layout_share is given the listener, but its id matches no case, so a tap on it runs no
        // action. Only layout_dialog and tv_share_cancel close the sheet without sharing.
        layoutShare.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        weixinView.setOnClickListener(onClickListener);
        weixinCircleView.setOnClickListener(onClickListener);
        weiboView.setOnClickListener(onClickListener);
        qqView.setOnClickListener(onClickListener);

        dialog.setContentView(sharedView);
        dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
        dialog.show();
        //Set dialog width
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window width is replaced with the value from DisplayUtils.getScreenWidth after
        // show(); every other window attribute is written back as it was read.
        params.width = DisplayUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 弹出支持html格式的分享选择框
     *
     * @param context   上下文
     * @param channal   渠道  ""或者null--显示所有, wechat--微信, moments--朋友圈，sina--微博，qq--QQ
     * @param title     标题
     * @param desc      描述
     * @param imageUrl  图片
     * @param shareUrl  分享链接
     * @param html      要显示的html内容
     * @param listener  分享成功与否回调监听
     */
    public static void showHtmlShareDialog(Activity context, final String channal, final String title, final String desc, final String imageUrl, final String shareUrl, String html, final UMShareListener listener) {
        if(context == null || context.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.customDialog);
        // Uses a layout that adds a WebView header above the same four platform icons.
        View sharedView = LayoutInflater.from(context).inflate(R.layout.dialog_sharewithhtmlhead, null);

        View layoutDialog = sharedView.findViewById(R.id.layout_dialog);
        WebView webview = (WebView) sharedView.findViewById(R.id.webview);
        View layoutShare = sharedView.findViewById(R.id.layout_share);
        View weixinView = sharedView.findViewById(R.id.layout_share_weixin);
        View weixinCircleView = sharedView.findViewById(R.id.layout_share_circle);
        View weiboView = sharedView.findViewById(R.id.layout_share_weibo);
        View qqView = sharedView.findViewById(R.id.layout_share_qq);

        //检查channal开关
        boolean isWeixinCouldShow = true, isWeixinCircleCouldShow = true, isWeiboCouldShow = true, isQqCouldCouldShow = true;
        // Matching is by substring, so separators don't matter. For example, "wechat,qq" shows
        // only WeChat and QQ, and "qq sina" shows Weibo and QQ. A null channal skips this block
        // and leaves all four icons visible.
        if(channal != null) {
            isWeixinCouldShow = channal.contains("wechat");
            isWeixinCircleCouldShow = channal.contains("moments");
            isWeiboCouldShow = channal.contains("sina");
            isQqCouldCouldShow = channal.contains("qq");

            // A non-null value that matches none of the four keys, such as "" or "weibo", would
            // otherwise hide every icon; instead all four are made visible again.
            if(!isWeixinCouldShow && !isWeixinCircleCouldShow && !isWeiboCouldShow && !isQqCouldCouldShow) {
                isWeixinCouldShow = isWeixinCircleCouldShow = isWeiboCouldShow = isQqCouldCouldShow = true;
            }
        }

        weixinView.setVisibility(isWeixinCouldShow ? View.VISIBLE : View.GONE);
        weixinCircleView.setVisibility(isWeixinCircleCouldShow ? View.VISIBLE : View.GONE);
        weiboView.setVisibility(isWeiboCouldShow ? View.VISIBLE : View.GONE);
        qqView.setVisibility(isQqCouldCouldShow ? View.VISIBLE : View.GONE);

        // A null or empty html hides the WebView, so only the icon row is shown.
        if(TextUtils.isEmpty(html)) {
            webview.setVisibility(View.GONE);
        } else {
            webview.setVisibility(View.VISIBLE);
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	//设置内容自适应屏幕
            webview.getSettings().setBuiltInZoomControls(false);		//不启用内置缩放控件
            webview.getSettings().setSupportZoom(false);				//不支持缩放

            // Any string that begins with "http", including "https" links, is loaded as a URL
            // rather than rendered as markup.
            if(html.startsWith("http")) {
                WebviewInstrumentation.loadUrl(webview, html);
            } else {
                //格式化html内容
                String content = html;
                // A fragment with neither "<html" nor "<HTML" is wrapped in a page with a
                // device-width viewport and unescaped; a full document is passed through as is.
                // For example, "&lt;p&gt;a&amp;b&lt;br /&gt;" becomes "<p>ab" inside the body.
                // Either way the result is loaded as UTF-8 text/html with a null base URL.
                if(!(content.contains("<html") || (content.contains("<HTML")))) {
                    // The order of replacements matters. The escaped "<br />" is removed before
                    // &lt; and &gt; are decoded; otherwise it would turn into a real tag. "&amp;"
                    // is deleted rather than decoded, so "&amp;lt;" becomes "lt;".
                    content = "<html><head><meta name='viewport' content='width=device-width,user-scalable=yes  initial-scale=1.0, maximum-scale=3.0'></head><body>" + content.replaceAll("&amp;", "").replaceAll("&quot;", "\"").replaceAll("&lt;br /&gt;", "").replaceAll("&lt;", "<").replaceAll("&gt;", ">") + "</body></html>";
                }
                //加载html数据到webview
                WebviewInstrumentation.loadDataWithBaseURL(webview, null, content, "text/html", "utf-8", null);
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.layout_dialog:
                        // This sheet has no cancel listener, so closing it by the backdrop tells
                        // the caller nothing.
                        dialog.dismiss();
                        break;

                    case R.id.layout_share_weixin:
                        shareToPlatform(SHARE_MEDIA.WEIXIN, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_circle:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_weibo:
                        shareToPlatform(SHARE_MEDIA.SINA, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_qq:
                        shareToPlatform(SHARE_MEDIA.QQ, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        layoutDialog.setOnClickListener(onClickListener);
        // The WebView and layout_share are given the listener, but neither id has a case, so taps
        // on them run no action.
        webview.setOnClickListener(onClickListener);
        layoutShare.setOnClickListener(onClickListener);
        weixinView.setOnClickListener(onClickListener);
        weixinCircleView.setOnClickListener(onClickListener);
        weiboView.setOnClickListener(onClickListener);
        qqView.setOnClickListener(onClickListener);

        dialog.setContentView(sharedView);
        dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
        dialog.show();
        //Set dialog width
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 弹出拼团分享选择窗口
     *
     * @param context       上下文
     * @param title         标题
     * @param desc          描述
     * @param imageUrl      图片
     * @param shareUrl      分享链接
     * @param secretText    口令
     * @param listener      分享成功与否回调监听
     * @param mode          分享方式: 0--小伙伴分享 其他--团长分享
     */
    public static void showTuanShareDialog(Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final String secretText, final UMShareListener listener, int mode) {
        if(context == null || context.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.customDialog);
        // Uses a tuan layout with a header icon, a title, a secret-text block and a bottom hint
        // above the platform icons.
        View sharedView = LayoutInflater.from(context).inflate(R.layout.view_three_person_tuan_share, null);

        View layoutDialog = sharedView.findViewById(R.id.layout_dialog);
        View layoutShare = sharedView.findViewById(R.id.layout_share);

        ImageView topIcon = (ImageView) sharedView.findViewById(R.id.top_icon);
        TextView topText = (TextView) sharedView.findViewById(R.id.top_text);

        TextView tuanzhangText = (TextView) sharedView.findViewById(R.id.tuanzhang_textview);
        TextView secretTextView = (TextView) sharedView.findViewById(R.id.secret_text);
        TextView bottomText = (TextView) sharedView.findViewById(R.id.botton_text);

        // secretText appears twice: on its own, and inside the bottom sentence. Java string
        // concatenation turns a null value into the text "null" in that sentence.
        secretTextView.setText(secretText);
        bottomText.setText("您还可以用任何其它方式将本口令" + secretText + "告诉您的小伙伴");

        // mode 0 shows the top icon and hides tuanzhang_textview; any other value, negative ones
        // included, hides the icon and shows that text with a different title.
        if(mode == 0) {
            //小伙伴分享
            topIcon.setVisibility(View.VISIBLE);
            topText.setText("分享给小伙伴");
            tuanzhangText.setVisibility(View.GONE);
        } else {
            //团长分享
            topIcon.setVisibility(View.GONE);
            topText.setText("恭喜组团成功");
            tuanzhangText.setVisibility(View.VISIBLE);
        }

        View weixinView = sharedView.findViewById(R.id.layout_share_weixin);
        View weixinCircleView = sharedView.findViewById(R.id.layout_share_circle);
        View weiboView = sharedView.findViewById(R.id.layout_share_weibo);
        View qqView = sharedView.findViewById(R.id.layout_share_qq);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.layout_dialog:
                        dialog.dismiss();
                        break;

                    case R.id.layout_share_weixin:
                        shareToPlatform(SHARE_MEDIA.WEIXIN, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_circle:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_weibo:
                        shareToPlatform(SHARE_MEDIA.SINA, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_qq:
                        shareToPlatform(SHARE_MEDIA.QQ, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.tv_share_cancel:
                        dialog.dismiss();
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        // In this sheet, layout_dialog is the only wired view that closes it without sharing.
        // layout_share matches no case and does nothing.
        layoutDialog.setOnClickListener(onClickListener);
        layoutShare.setOnClickListener(onClickListener);
        weixinView.setOnClickListener(onClickListener);
        weixinCircleView.setOnClickListener(onClickListener);
        weiboView.setOnClickListener(onClickListener);
        qqView.setOnClickListener(onClickListener);

        dialog.setContentView(sharedView);
        dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
        dialog.show();
        //Set dialog width
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 弹出分享选择窗口(带积分显示)
     *
     * @param context   上下文
     * @param title     标题
     * @param desc      描述
     * @param imageUrl  图片
     * @param shareUrl  分享链接
     * @param score     赚积分的分数
     * @param listener  分享监听
     */
    public static void showScoreShareDialog(Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final String score, final UMShareListener listener) {
        if(context == null || context.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.customDialog);
        // Uses a layout with a head section that shows the score above the platform icons.
        View sharedView = LayoutInflater.from(context).inflate(R.layout.dialog_sharewithscore, null);

        View layoutDialog = sharedView.findViewById(R.id.layout_dialog);
        View layoutShare = sharedView.findViewById(R.id.layout_share);
        View layoutHead = sharedView.findViewById(R.id.layout_head);    //赚积分的展示view

        TextView scoreTextView = (TextView) sharedView.findViewById(R.id.tv_share_score);
        TextView tvCancel = (TextView) sharedView.findViewById(R.id.tv_share_cancel);
        View weixinView = sharedView.findViewById(R.id.layout_share_weixin);
        View weixinCircleView = sharedView.findViewById(R.id.layout_share_circle);
        View weiboView = sharedView.findViewById(R.id.layout_share_weibo);
        View qqView = sharedView.findViewById(R.id.layout_share_qq);

        // For example, score "10" gives "赚10积分". A null or empty score hides the head view on the
        // next line, so whatever text is built here is not seen.
        scoreTextView.setText("赚" + score + "积分");   //设置赚积分分数
        layoutHead.setVisibility(TextUtils.isEmpty(score) ? View.GONE : View.VISIBLE);  //有分数才显示

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.layout_dialog:
                        dialog.dismiss();
                        break;

                    case R.id.layout_share_weixin:
                        shareToPlatform(SHARE_MEDIA.WEIXIN, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_circle:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_weibo:
                        shareToPlatform(SHARE_MEDIA.SINA, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_qq:
                        shareToPlatform(SHARE_MEDIA.QQ, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.tv_share_cancel:
                        dialog.dismiss();
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        layoutDialog.setOnClickListener(onClickListener);
        layoutShare.setOnClickListener(onClickListener);
        // Here the cancel text is wired and closes the sheet just like the backdrop; neither path
        // notifies the caller.
        tvCancel.setOnClickListener(onClickListener);
        weixinView.setOnClickListener(onClickListener);
        weixinCircleView.setOnClickListener(onClickListener);
        weiboView.setOnClickListener(onClickListener);
        qqView.setOnClickListener(onClickListener);

        dialog.setContentView(sharedView);
        dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
        dialog.show();
        //Set dialog width
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 弹出分享选择框（显示奖励金额的）
     *
     * @param context       上下文
     * @param title         标题
     * @param desc          描述
     * @param imageUrl      图片
     * @param shareUrl      分享链接
     * @param money         奖励金额
     * @param moneyDesc     奖励文字描述
     * @param listener      分享监听
     */
    public static void showMoneyShareDialog(Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final String money, final String moneyDesc, final UMShareListener listener) {
        if(context == null || context.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.customDialog);
        // Reuses the tv_share_score and tv_share_score_info ids, but fills them with the money
        // amount and its description.
        View sharedView = LayoutInflater.from(context).inflate(R.layout.dialog_sharewithmoney, null);

        View layoutDialog = sharedView.findViewById(R.id.layout_dialog);
        View layoutShare = sharedView.findViewById(R.id.layout_share);

        TextView moneyTextView = (TextView) sharedView.findViewById(R.id.tv_share_score);
        TextView moneyDescTextView = (TextView) sharedView.findViewById(R.id.tv_share_score_info);

        View weixinView = sharedView.findViewById(R.id.layout_share_weixin);
        View weixinCircleView = sharedView.findViewById(R.id.layout_share_circle);
        View weiboView = sharedView.findViewById(R.id.layout_share_weibo);
        View qqView = sharedView.findViewById(R.id.layout_share_qq);

        // money is shown verbatim. moneyDesc is parsed with Html.fromHtml, so basic tags in it
        // style the text. An empty or null moneyDesc clears the view instead of leaving whatever
        // text the layout held.
        moneyTextView.setText(money);
        if(!TextUtils.isEmpty(moneyDesc)) {
            moneyDescTextView.setText(Html.fromHtml(moneyDesc));
        } else {
            moneyDescTextView.setText("");
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                switch (v.getId()) {
                    case R.id.layout_dialog:
                        dialog.dismiss();
                        break;

                    case R.id.layout_share_weixin:
                        shareToPlatform(SHARE_MEDIA.WEIXIN, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_circle:
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_weibo:
                        shareToPlatform(SHARE_MEDIA.SINA, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;

                    case R.id.layout_share_qq:
                        shareToPlatform(SHARE_MEDIA.QQ, dialog, context, title, desc, imageUrl, shareUrl, listener);
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        // No cancel text is wired in this sheet, so layout_dialog is the one way to close it
        // without picking a platform.
        layoutDialog.setOnClickListener(onClickListener);
        layoutShare.setOnClickListener(onClickListener);
        weixinView.setOnClickListener(onClickListener);
        weixinCircleView.setOnClickListener(onClickListener);
        weiboView.setOnClickListener(onClickListener);
        qqView.setOnClickListener(onClickListener);

        dialog.setContentView(sharedView);
        dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
        dialog.show();
        //Set dialog width
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(context);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 分享到第三方平台
     *
     * @param platform  第三方平台
     * @param dialog    分享弹窗
     * @param context   上下文
     * @param title     标题
     * @param desc      描述
     * @param imageUrl  图片
     * @param shareUrl  分享链接
     * @param listener  分享成功与否监听
     */
    private static void shareToPlatform(final SHARE_MEDIA platform, final Dialog dialog, final Activity context, final String title, final String desc, final String imageUrl, final String shareUrl, final UMShareListener listener) {
        // Checked again because this runs from a click after the dialog was shown, by which time
        // the Activity may be finishing.
        if(context == null || context.isFinishing()) {
            return;
        }

        // All four inputs are logged before any work, which helps trace what a platform actually
        // received.
        ShareLog.log("sharemanager title:" + title);
        ShareLog.log("sharemanager desc:" + desc);
        ShareLog.log("sharemanager imageUrl:" + imageUrl);
        ShareLog.log("sharemanager shareUrl:" + shareUrl);

        // The sheet is closed before the work starts, so the loading indicator shown next replaces
        // it on screen.
        dialog.dismiss();

        // Weibo goes through WeiboShare with only text and a link, and caps the PNG at 32768
        // bytes. Every other platform uses Umeng's ShareAction with a cap of 7340032 bytes, which
        // is 7 × 1024 × 1024.
        if(platform == SHARE_MEDIA.SINA) {//微博单独处理，图片大小上限不同
            // Shown on the UI thread before the worker starts; the worker's UI callback goes on
            // only while this indicator is still showing.
            ProgressHelper.showMessageResId(context, R.string.loading, true);
            // The download and the repeated compression run on a plain worker thread, and the
            // result is brought back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream baos = null;
                    //先回收旧图片，再下载新图片
                    BitmapRecycler.recycle(RequestMessageActivity.shareBitmap);
                    RequestMessageActivity.shareBitmap = DisplayUtils.downloadBitmap(imageUrl);
                    // A failed download leaves the field null and skips scaling, but the Weibo
                    // share below still runs, because it does not use the bitmap.
                    if (RequestMessageActivity.shareBitmap != null && !RequestMessageActivity.shareBitmap.isRecycled()) {
                        try {
                            RequestMessageActivity.shareBitmap = BitmapLoader.scaleToHeight(RequestMessageActivity.shareBitmap, 160, true);
                            baos = new ByteArrayOutputStream();
                            RequestMessageActivity.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            //超过32K则每次将高度缩小15像素后重新压缩
                            while (baos.toByteArray().length > 32768) {
                                baos.close();
                                // Each pass drops the height by 15 pixels (160, 145, 130, and so
                                // on) and compresses again, until the PNG is 32768 bytes or less.
                                // Each pass replaces the static field with the smaller copy.
                                RequestMessageActivity.shareBitmap = BitmapLoader.scaleToHeight(RequestMessageActivity.shareBitmap, RequestMessageActivity.shareBitmap.getHeight() - 15, true);
                                baos = new ByteArrayOutputStream();
                                RequestMessageActivity.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                            // Any failure here, including OutOfMemoryError, clears the static
                            // bitmap; the Weibo share is still attempted afterwards.
                            RequestMessageActivity.shareBitmap = null;
                        } finally {
                            // Closes the last stream; the earlier ones were closed inside the loop
                            // before being replaced.
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Nothing is posted to the UI thread once the Activity is finishing, so the
                    // indicator and the caller's listener are left as they are.
                    if (!context.isFinishing()) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the indicator was dismissed while the worker ran, the share
                                // is dropped and the listener never hears back.
                                if (ProgressHelper.isShowing()) {
                                    ProgressHelper.dismiss();
                                    // Stored in a static field and passed as is, not wrapped in
                                    // LoggingShareListener, so code outside this method can
                                    // deliver the Weibo result to it.
                                    RequestMessageActivity.shareListener = listener;
                                    WeiboShare shareHelp = new WeiboShare(context);
                                    // When checkWeiboSupport fails, nothing is shared and the
                                    // listener gets no callback from this method.
                                    if (shareHelp.checkWeiboSupport()) {
                                        String shareContent = "";
                                        // The text rules are: an equal title and desc give the
                                        // title once; both present give "title desc", so "Sale"
                                        // and "50% off" become "Sale 50% off"; if only one is
                                        // present, that one is used; if both are null, the share
                                        // is skipped.
                                        if (title != null || desc != null) {
                                            if (title != null && title.equals(desc)) {
                                                shareContent = title;
                                            } else if (title != null && desc != null) {
                                                shareContent = new StringBuffer(title).append(" ").append(desc).toString();
                                            } else if (title != null) {
                                                shareContent = title;
                                            } else if (desc != null) {
                                                shareContent = desc;
                                            }

                                            // The scaled bitmap stays in
                                            // RequestMessageActivity.shareBitmap; startShare
                                            // receives only the built text and shareUrl.
                                            shareHelp.startShare(context, shareContent, shareUrl);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Same indicator gate as the Weibo path: the UI-thread step shares only if this is
            // still showing.
            ProgressHelper.showMessageResId(context, R.string.loading, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //下载图片
                    byte[] bytes = null;
                    // If downloading, scaling or compressing throws, the catch below leaves bytes
                    // null and the share falls back to the image URL.
                    Bitmap bitmap = DisplayUtils.downloadBitmap(imageUrl);
                    ByteArrayOutputStream baos = null;
                    try {
                        //调整图片大小，先缩放到160高度
                        bitmap = BitmapLoader.scaleToHeight(bitmap, 160, true);

                        baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        //超过上限则每次将高度缩小15像素后重新压缩
                        while (baos.toByteArray().length > 7340032) {
                            baos.close();
                            // Shrinks the image by 15 pixels of height per pass, starting from
                            // 160, until the PNG is 7340032 bytes or less.
                            bitmap = BitmapLoader.scaleToHeight(bitmap, bitmap.getHeight() - 15, true);
                            baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        }

                        // The bytes are copied out before the finally block recycles the bitmap,
                        // so the array outlives it.
                        bytes = baos.toByteArray();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if(baos != null) {
                            try {
                                baos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs on success and on failure alike; the local bitmap is not needed
                        // after its bytes have been taken.
                        BitmapRecycler.recycle(bitmap);
                    }

                    if (!context.isFinishing()) {
                        // bytes is reassigned inside the try block, so this final copy is what the
                        // anonymous Runnable can capture.
                        final byte[] bytesTemp = bytes;

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A dismissed indicator means no share and no callback, just as on
                                // the Weibo path.
                                if(ProgressHelper.isShowing()) {
                                    ProgressHelper.dismiss();

                                    //分享监听
                                    LoggingShareListener shareListener = new LoggingShareListener(listener);

                                    //分享处理：有压缩后的图片数据则优先使用，否则使用图片地址
                                    UMImage umImage = null;
                                    // The compressed bytes are used first; a null or empty array
                                    // makes UMImage fall back to the image URL.
                                    if(bytesTemp != null && bytesTemp.length > 0) {
                                        ShareLog.log("sharemanager UMImage use bytes");
                                        umImage = new UMImage(context, bytesTemp);
                                    } else {
                                        ShareLog.log("sharemanager UMImage use imageUrl");
                                        umImage = new UMImage(context, imageUrl);
                                    }

                                    // Umeng receives the platform, the wrapped listener, the
                                    // title, desc as the text, the target URL and the image; its
                                    // results come back through LoggingShareListener.
                                    new ShareAction(context).setPlatform(platform)
                                            .setCallback(shareListener)
                                            .withTitle(title)
                                            .withText(desc)
                                            .withTargetUrl(shareUrl)
                                            .withMedia(umImage)
                                            .share();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    //监听分享事件
    private static class LoggingShareListener implements UMShareListener {
        /**
         * The caller's listener, passed straight through; when it is null, events are only logged.
         */
        private UMShareListener listener;

        public LoggingShareListener(UMShareListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Logs first, then forwards the same platform value to the wrapped listener if there
            // is one.
            ShareLog.log("ShareListener onResult");
            if(listener != null) {
                listener.onResult(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The original Throwable is forwarded unchanged, so the caller sees the SDK's own
            // error.
            ShareLog.log("ShareListener onError");
            if(listener != null) {
                listener.onError(platform, t);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A user cancel in the platform's app arrives here. It is separate from the sheet's
            // own dismiss handling, which never passes through this class.
            ShareLog.log("ShareListener onCancel");
            if(listener != null) {
                listener.onCancel(platform);
            }
        }
    }
}
