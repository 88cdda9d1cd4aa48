/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's OSSService, which is not served.
 * Only the members the app calls. It talks plain HTTP to the stand-in server's storage:
 * <endpoint>/<bucket>/<objectKey> (PUT stores the body, HEAD answers 200 or 404).
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.net.HttpURLConnection;
import java.net.URL;

public class OSSService {

    private final String endpoint;

    /** The stand-in storage checks no signature, so the access key is not used. */
    public OSSService(String endpoint, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    /** The returned object's getMeta() fails with OSSException when the object is not stored. */
    public OSSFile getOssMeta(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    /** Opens a request for bucket/objectKey. */
    public HttpURLConnection open(String method, OSSBucket bucket, String objectKey,
                                  String contentMd5, String contentType) throws java.io.IOException {
        String resource = "/" + bucket.getBucketName() + "/" + objectKey;
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + resource).openConnection();
        conn.setRequestMethod(method);
        if (contentMd5 != null) {
            conn.setRequestProperty("Content-MD5", contentMd5);
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }
}
