/*
 * Gives the screens one entry point per kind of share dialog, and each method only passes its
 * arguments to the static show method it inherits from ShareDialogs, which builds the dialog and
 * reports to the listener. The overloads differ by argument count: six give a plain dialog, seven
 * add the points and eight add the money with its description.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;

/**
 * The screens' names for the share dialogs of {@link ShareDialogs}: plain, with the points the user earns,
 * or with the money the friend gets.
 */
public class ShareHelper extends ShareDialogs {

    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             UMShareListener listener) {
        showShareDialog(activity, title, desc, imageUrl, shareUrl, listener);
    }

    /** With the points earned by sharing. */
    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             String points, UMShareListener listener) {
        showScoreShareDialog(activity, title, desc, imageUrl, shareUrl, points, listener);
    }

    /** With the money the friend gets and its description. */
    public static void share(Activity activity, String title, String desc, String imageUrl, String shareUrl,
                             String money, String moneyDesc, UMShareListener listener) {
        showMoneyShareDialog(activity, title, desc, imageUrl, shareUrl, money, moneyDesc, listener);
    }

    /**
     * Shows the same dialog as the eight-argument share, but takes the share address before the
     * image address. The call puts them back in the dialog's order, so callers must pass them in
     * this method's order.
     */
    public static void shareToPlatforms(Activity activity, String title, String desc, String shareUrl,
                                        String imageUrl, String money, String moneyDesc,
                                        UMShareListener listener) {
        showMoneyShareDialog(activity, title, desc, imageUrl, shareUrl, money, moneyDesc, listener);
    }
}
