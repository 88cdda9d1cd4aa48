/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's OSSBucket (not served): names the bucket
 * that OSSService's requests go to.
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
