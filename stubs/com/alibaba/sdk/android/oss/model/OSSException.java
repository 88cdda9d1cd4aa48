/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's OSSException (not served): a failed
 * storage request, or a missing object.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private static final long serialVersionUID = 1L;

    public OSSException(String message) {
        super(message);
    }

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
