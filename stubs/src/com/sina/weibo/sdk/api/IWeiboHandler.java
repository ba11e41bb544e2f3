/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: the answer handler the app implements. */
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
