/*
 * Logs every exception passed to handle. Only for a RequestNetworkException does it also show a
 * toast through the UiMessenger given at construction.
 */
package com.dorrafen.www.paymentcenter.frameworks.app;

import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.yj.www.frameworks.app.UiMessenger;
import com.yj.www.frameworks.util.Logger;

/**
 * 记录页面里捕获的异常；网络不可用时提示用户
 */
public class ExceptionHandler {
    private static Logger logger = new Logger(ExceptionHandler.class);
    private final UiMessenger messenger;

    public ExceptionHandler(UiMessenger messenger) {
        this.messenger = messenger;
    }

    public void handle(Exception e) {
        // Logging comes first, so exceptions that show no message are still recorded.
        logger.logException(e);
        if (e instanceof RequestNetworkException) {
            messenger.showToast("网络连接失败，请检查网络");
        }
    }
}
