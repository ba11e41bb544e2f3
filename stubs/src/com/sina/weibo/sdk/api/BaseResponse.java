/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: the Weibo app's answer to a request. */
package com.sina.weibo.sdk.api;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
