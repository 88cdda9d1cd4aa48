/*
 * Holds the upload state of one Gather: the request bean, a map of file tasks keyed by Integer, a
 * byte total, and uploading, finished and cancelled flags. reset clears everything except the
 * gather, so the job can be reused for the same record. notifyResult checks the status of every
 * task and reports exactly one outcome to an UploadCallback.
 */
package com.fr.gather_1.main.bean;

import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;

import java.util.Map;

public class UploadJob {

    private Gather gather;
    private UploadBusinessInputBean inputBean;
    /**
     * Stays null until setTasks is called and again after reset. notifyResult needs it non-null.
     */
    private Map<Integer, FileUploadTask> tasks;
    private long totalBytes;
    private boolean uploading;
    private boolean finished;
    private boolean cancelled;

    public Gather getGather() {
        return gather;
    }

    public void setGather(Gather gather) {
        this.gather = gather;
    }

    public UploadBusinessInputBean getInputBean() {
        return inputBean;
    }

    public void setInputBean(UploadBusinessInputBean inputBean) {
        this.inputBean = inputBean;
    }

    public Map<Integer, FileUploadTask> getTasks() {
        return tasks;
    }

    public void setTasks(Map<Integer, FileUploadTask> tasks) {
        this.tasks = tasks;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** 用户取消了上传 */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Leaves the gather in place. Byte counts go back to zero and all three flags go back to
     * false.
     */
    public void reset() {
        setInputBean(null);
        setTasks(null);
        setTotalBytes(0L);
        setUploading(false);
        setFinished(false);
        setCancelled(false);
    }

    /**
     * Tasks neither SUCCESS nor FAIL stop the job from counting as done. With three tasks: 2
     * SUCCESS and 1 FAIL gives onSomeFailed, 2 SUCCESS and 1 UPLOADING gives onIncomplete, and 3
     * SUCCESS gives onAllSucceeded. An empty map gives 0 + 0 == 0, which is also onAllSucceeded.
     */
    public void notifyResult(UploadCallback callback) {
        int successCount = 0;
        int failedCount = 0;
        for (FileUploadTask task : tasks.values()) {
            if (task.getStatus() == FileUploadTask.STATUS.SUCCESS) {
                successCount++;
            } else if (task.getStatus() == FileUploadTask.STATUS.FAIL) {
                failedCount++;
            }
        }
        if (successCount + failedCount == tasks.size()) {
            if (failedCount == 0) {
                callback.onAllSucceeded();
            } else {
                callback.onSomeFailed();
            }
        } else {
            callback.onIncomplete();
        }
    }

    /**
     * notifyResult calls exactly one of these methods each time it runs.
     */
    public interface UploadCallback {

        void onAllSucceeded();

        void onSomeFailed();

        void onIncomplete();

    }

}
