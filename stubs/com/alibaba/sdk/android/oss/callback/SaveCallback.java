/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's SaveCallback (not served): progress and
 * outcome of one upload, called on the Looper of the thread that started it.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

    void onSuccess(String objectKey);

    /** byteCount is the number of bytes sent so far. */
    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException e);
}
