/*
 * Checked exception for failed network requests; each of the four constructors passes its message
 * and cause straight to Exception, so callers must declare or catch it.
 */
package com.dorrafen.www.data.framework.exception;

public class RequestNetworkException extends Exception{

    public RequestNetworkException() {
    }

    public RequestNetworkException(String detailMessage) {
        super(detailMessage);
    }

    public RequestNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RequestNetworkException(Throwable throwable) {
        super(throwable);
    }


}
