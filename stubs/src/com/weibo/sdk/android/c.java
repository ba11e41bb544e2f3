/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: the authorize listener: a(Bundle) done, a(WeiboDialogError) error, a() cancel, a(WeiboException) exception. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a(WeiboDialogError e);

    void a();

    void a(WeiboException e);
}
