/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: the authorize listener: onComplete(Bundle) done, onError(WeiboDialogError) error, onCancel() cancel, onWeiboException(WeiboException) exception. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
