/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's OSSService, which is not served.
 * Only the members the app calls. It talks plain HTTP to the stand-in server's storage:
 * <endpoint>/<bucket>/<objectKey> (PUT stores the body, HEAD answers 200 or 404).
 */
package com.alibaba.sdk.android.oss;

import android.util.Base64;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSService {

    private final String endpoint;
    private final String accessKeyId;
    private final String accessKeySecret;

    public OSSService(String endpoint, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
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

    /** Opens a signed request for bucket/objectKey. */
    public HttpURLConnection open(String method, OSSBucket bucket, String objectKey,
                                  String contentMd5, String contentType) throws java.io.IOException {
        String resource = "/" + bucket.getBucketName() + "/" + objectKey;
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + resource).openConnection();
        conn.setRequestMethod(method);
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = fmt.format(new Date());
        conn.setRequestProperty("Date", date);
        if (contentMd5 != null) {
            conn.setRequestProperty("Content-MD5", contentMd5);
        }
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }
        String toSign = method + "\n" + (contentMd5 == null ? "" : contentMd5) + "\n"
                + (contentType == null ? "" : contentType) + "\n" + date + "\n" + resource;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(accessKeySecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "OSS " + accessKeyId + ":" + signature);
        } catch (java.security.GeneralSecurityException e) {
            throw new java.io.IOException(e);
        }
        return conn;
    }
}
