/*
 * Static shortcuts that forward straight to the share dialogs of ShareDialogs, adjusting only the
 * argument order or adding a default.
 */
package com.valvato.wzhouhui.support;

import android.app.Activity;

import com.valvato.wzhouhui.logic.util.ShareDialogs;
import com.umeng.socialize.UMShareListener;

/**
 * The share dialogs of {@link ShareDialogs} as the newer screens call them: plain, with a page head and
 * chosen channels, for a group buy with its secret, or with the money the friend gets.
 */
public class ShareHelper extends ShareDialogs {

    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             UMShareListener listener) {
        showShareDialog(activity, title, desc, imageUrl, shareUrl, listener);
    }

    /** Only the given channels (e.g. "wechat,moments"), with the html as the dialog's head. */
    public static void share(Activity activity, String channels, String title, String desc, String imageUrl,
                             String shareUrl, String html, UMShareListener listener) {
        showHtmlShareDialog(activity, channels, title, desc, imageUrl, shareUrl, html, listener);
    }

    /** A group buy, with the secret the friend joins by. */
    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             String secret, UMShareListener listener) {
        // The group-buy dialog with mode 0.
        showTuanShareDialog(activity, title, desc, imageUrl, shareUrl, secret, listener, 0);
    }

    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             String secret, UMShareListener listener, int mode) {
        // mode is passed on unchanged.
        showTuanShareDialog(activity, title, desc, imageUrl, shareUrl, secret, listener, mode);
    }

    public static void shareWithListener(Activity activity, String title, String desc, String shareUrl,
                                         String imageUrl, String money, String moneyDesc,
                                         UMShareListener listener) {
        // This method takes shareUrl before imageUrl, but the dialog receives them in the order
        // imageUrl, then shareUrl.
        showMoneyShareDialog(activity, title, desc, imageUrl, shareUrl, money, moneyDesc, listener);
    }
}
