/*
 * Stand-in for the old (1.x) Aliyun OSS Android SDK's TaskHandler (not served): the handle of a
 * background upload. cancel() stops the transfer; the upload then reports onFailure.
 */
package com.alibaba.sdk.android.oss.storage;

import java.net.HttpURLConnection;

public class TaskHandler {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
