/* Stand-in for the Tencent QQ sign-in SDK, which no registry serves: the request code of a QQ sign-in. */
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
