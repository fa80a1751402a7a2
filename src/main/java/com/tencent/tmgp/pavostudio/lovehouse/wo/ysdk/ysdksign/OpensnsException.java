package com.tencent.tmgp.pavostudio.lovehouse.wo.ysdk.ysdksign;

/**
 * Raised where an OpenAPI request can't be prepared, for example when its signature can't be made.
 */
public class OpensnsException extends Exception {
    private final int errorCode;

    public OpensnsException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
