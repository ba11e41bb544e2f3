/* Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: one per app; shares report straight to their callback, so a returning activity result has nothing left to hand on. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Empty in this stub, where Umeng passes the result on to the platform handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
