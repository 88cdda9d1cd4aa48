/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's OSSFile (not served). It uploads a local
 * file's bytes to the stand-in server's storage under the object key (HTTP PUT), on a background
 * thread, and reports progress and exactly one success or failure on the Looper of the thread
 * that started the upload. getMeta() asks the storage whether the object exists (HTTP HEAD).
 */
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

public class OSSFile {

    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private boolean checkMd5;
    private File uploadFile;
    private String contentType;

    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /** Sends the file's MD5 with the upload, so the storage can check what it received. */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.uploadFile = file;
        this.contentType = contentType;
    }

    /** The stored object's headers; OSSException when it is not there. */
    public Map<String, List<String>> getMeta() throws OSSException {
        try {
            HttpURLConnection conn = service.open("HEAD", bucket, objectKey, null, null);
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new OSSException("HEAD " + objectKey + ": " + code);
                }
                return conn.getHeaderFields();
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new OSSException("HEAD " + objectKey, e);
        }
    }

    public TaskHandler uploadInBackground(SaveCallback callback) {
        return ResumableUploadInBackground(callback);
    }

    /** The storage takes whole objects, so a resumed upload sends the file again under the same key. */
    public TaskHandler ResumableUploadInBackground(final SaveCallback callback) {
        final Handler handler = new Handler(Looper.myLooper());
        final TaskHandler taskHandler = new TaskHandler();
        final File file = uploadFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSException failure = null;
                try {
                    upload(file, taskHandler, handler, callback);
                } catch (IOException e) {
                    failure = new OSSException("upload " + objectKey, e);
                } catch (OSSException e) {
                    failure = e;
                }
                if (failure == null && taskHandler.isCancelled()) {
                    failure = new OSSException("upload " + objectKey + " cancelled");
                }
                final OSSException result = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onSuccess(objectKey);
                        } else {
                            callback.onFailure(objectKey, result);
                        }
                    }
                });
            }
        }, "oss-upload").start();
        return taskHandler;
    }

    private void upload(File file, final TaskHandler taskHandler, Handler handler,
                        final SaveCallback callback) throws IOException, OSSException {
        if (file == null) {
            throw new OSSException("no upload file set for " + objectKey);
        }
        final int total = (int) file.length();
        String md5 = checkMd5 ? md5Of(file) : null;
        HttpURLConnection conn = service.open("PUT", bucket, objectKey, md5, contentType);
        taskHandler.setConnection(conn);
        try {
            if (taskHandler.isCancelled()) {
                return;
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buf = new byte[16 * 1024];
                int sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (taskHandler.isCancelled()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    final int byteCount = sent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!taskHandler.isCancelled()) {
                                callback.onProgress(objectKey, byteCount, total);
                            }
                        }
                    });
                }
                out.close();
            } finally {
                in.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new OSSException("PUT " + objectKey + ": " + code);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String md5Of(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
