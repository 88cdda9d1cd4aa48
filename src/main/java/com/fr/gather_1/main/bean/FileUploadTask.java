/*
 * Tracks the progress of one file upload: a status, the bytes sent against the total, and the OSS
 * TaskHandler of the running transfer. A new task starts as NOT_UPLOAD with both byte counts at
 * zero, and callers update each field through the setters.
 */
package com.fr.gather_1.main.bean;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

public class FileUploadTask {

    private FileUploadTask.STATUS status;
    private long bytesUploaded;
    private long totalBytes;
    /**
     * Stays null until the caller sets it.
     */
    private TaskHandler taskHandler;

    /**
     * UploadJob.notifyResult counts only SUCCESS and FAIL as finished. A task still NOT_UPLOAD or
     * UPLOADING makes the job incomplete.
     */
    public enum STATUS {
        NOT_UPLOAD,
        UPLOADING,
        SUCCESS,
        FAIL
    }

    public FileUploadTask() {
        status = STATUS.NOT_UPLOAD;
        bytesUploaded = 0;
        totalBytes = 0;
    }

    public FileUploadTask.STATUS getStatus() {
        return status;
    }

    public void setStatus(FileUploadTask.STATUS status) {
        this.status = status;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public TaskHandler getTaskHandler() {
        return taskHandler;
    }

    public void setTaskHandler(TaskHandler handler) {
        this.taskHandler = handler;
    }

}
