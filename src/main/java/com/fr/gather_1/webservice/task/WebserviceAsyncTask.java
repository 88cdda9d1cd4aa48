/*
 * Runs a caller-supplied service call in the background, optionally after an app and configuration
 * version check, and reports the result on the main thread. Callback.produce runs in
 * doInBackground only when shouldProceed allows it; otherwise the result is null. A Timer started
 * in the background posts to a Handler. On timeout the Handler cancels the task and calls
 * handleResult(null) itself, because a cancelled AsyncTask skips onPostExecute. handleResult stops
 * the timer, passes the result to onResult, hides the progress, then shows an update or config
 * dialog if one is due, or else a toast with any error.
 */
package com.fr.gather_1.webservice.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivityContract;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 后台服务处理异步任务（包含版本的检查）
 *
 * @param <T> 后台服务逻辑请求返回类型
 */
public class WebserviceAsyncTask<T> extends AsyncTask<Void, Void, T>
{
    /** 处理事件的类型 */
    private int updateAction;

    /**
     * 后台服务逻辑的执行与结果处理
     */
    public interface Callback<T>
    {
        /**
         * Called on the background thread. A null return counts as a failed call and can trigger
         * the server-unconnected toast.
         */
        T produce();

        /**
         * Called on the main thread, either from onPostExecute or with null from the timeout
         * handler.
         */
        void onResult(T result);
    }

    /**
     * NONE skips the check, APP_VERSION_ONLY checks only the app version, and ALL also compares
     * the menu configuration version.
     */
    public enum VERSION_CHECK
    {
        NONE, APP_VERSION_ONLY, ALL
    };

    /** checking */
    private VERSION_CHECK versionCheck;

    /** activity */
    private Activity activity;

    /** callback */
    private Callback<T> callback;

    /** 畫面Progress進度 */
    private String progressMessage;

    /** timeout時間 */
    private int timeoutMillis;

    /**
     * Set from the reply's remark or, in handleResult, to the server-unconnected text, and shown
     * as a toast.
     */
    private String errorMessage;

    private AppUpdateChecker updateChecker;

    /**
     * Created with the task, so it binds to the looper of the constructing thread, which must have
     * one; timeout messages are handled on that thread.
     */
    private Handler handler = new TimeoutHandler(this);

    private Timer timeoutTimer;

    /**
     * timedOut is set only by the timeout handler. Setting showError to false suppresses the
     * default server-unconnected toast.
     */
    private boolean timedOut, showError = true;

    /**
     * True when no Activity was given, so the timeout handler still acts for such tasks.
     */
    private boolean detached = false;


    /**
     * 
     * @param versionCheck VERSION_CHECK
     * @param activity Activity
     * @param callback Callback<T>
     * @param progressMessage String
     * @param timeoutMillis int
     */
    public WebserviceAsyncTask(VERSION_CHECK versionCheck, Activity activity, Callback<T> callback,
        String progressMessage, int timeoutMillis)
    {
        this.versionCheck = versionCheck;
        this.activity = activity;
        this.callback = callback;
        this.progressMessage = progressMessage;
        this.timeoutMillis = timeoutMillis;
        if (activity == null)
        {
            detached = true;
        }
    }

    @Override
    protected void onPreExecute()
    {
        // A progress message requires the Activity to implement BaseActivityContract.
        if (progressMessage != null)
        {
            ((BaseActivityContract)activity).showProgress(progressMessage);
        }
    }

    @Override
    protected T doInBackground(Void... param)
    {
        // The timeout counts from the start of the background work, so it covers both the version
        // check and the call. Zero or a negative value disables it.
        if (timeoutMillis > 0)
        {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Message message = new Message();
                    // The value 1 matches the only case the TimeoutHandler acts on.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, timeoutMillis);
        }

        // A null result means either the version check stopped the call or produce returned null.
        return shouldProceed() ? callback.produce() : null;
    }

    /**
     * 检查版本，判断是否继续执行后台服务逻辑
     * @return boolean
     */
    private boolean shouldProceed()
    {
        // Returns false to skip the call; updateAction records whether a dialog is due, 1 for the
        // app and 2 for the config.
        if (VERSION_CHECK.NONE.equals(versionCheck))
        {
            return true;
        }
        else
        {
            // ① 取得版本信息
            updateChecker = new AppUpdateChecker(activity);
            AppVersionOutputBean versionBean = updateChecker.requestVersion();
            // A missing reply or a cancelled task stops here without setting errorMessage.
            if (versionBean == null || (isCancelled()))
            {
                return false;
            }
            else if (!versionBean.isResult())
            {
                // The server's remark becomes the toast text.
                errorMessage = versionBean.getRemark();
                return false;
            }
            else
            {
                // 保存配置版本号
                String configVersion = null;
                if (null != versionBean.getVersionInfo())
                {
                    configVersion = versionBean.getVersionInfo().getConfigVersionNo();
                }
                // The config version is cached even when it is null, and before any update
                // decision is made.
                MyApplication.getInstance().getDataCache().setConfigVersion(configVersion);
                // ②条件版本更新
                if (updateChecker.isNewerVersion())
                {
                    // 此处的版本更新
                    updateAction = 1;
                    return false;
                }// ③任务数据检查和业务处理
                else if (VERSION_CHECK.APP_VERSION_ONLY.equals(versionCheck))
                {
                    // APP_VERSION_ONLY proceeds once the app is current, skipping the config
                    // comparison.
                    return true;
                }
                else if (updateChecker.isConfigOutdated())
                {
                    // 配置版本更新
                    updateAction = 2;
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
    }

    @Override
    protected void onPostExecute(T result)
    {
        // Not called after cancel(true), so a timed-out task reaches handleResult only through the
        // handler.
        handleResult(result);
    }

    @Override
    protected void onCancelled()
    {
        // 取消超时计时
        if (timeoutTimer != null)
        {
            // Only stops the timer and does not call onResult, so a cancel from outside without a
            // timeout gives the callback nothing.
            timeoutTimer.cancel();
        }
    }

    private void handleResult(T result)
    {
        // 取消超时计时
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        // The callback sees the result before the progress is hidden and before any dialog or
        // toast.
        callback.onResult(result);
        if (progressMessage != null)
        {
            ((BaseActivityContract)activity).dismissProgress();
        }

        // 画面版本的检查
        if (updateAction > 0)
        {
            if (updateAction == 1)
            {
                // 版本更新
                updateChecker.showUpdateDialog();
            }
            else if (updateAction == 2)
            {
                // 本地菜单更新
                updateChecker.showConfigDialog();
            }
        }
        else
        {
            // 无错误信息且无结果时，设置服务器未连接信息
            if (activity != null && errorMessage == null && showError && result == null && timedOut == isCancelled())
            {
                // The condition holds when the task is neither timed out nor cancelled (a normal
                // end with a null result) or both (a timeout). For example, a timeout gives true
                // == true, so this text is used unless showError is false.
                errorMessage = activity.getString(R.string.comm_msg_server_unconnected);
            }
            if (activity != null && errorMessage != null)
            {
                ((BaseActivityContract)activity).showToast(errorMessage, Toast.LENGTH_SHORT);
            }
        }
    }

    public void setShowError(boolean showError)
    {
        // Takes effect only if called before the result is handled.
        this.showError = showError;
    }

    /**
     * Handler方法的具体的处理
     * 
     *
     */
    private static class TimeoutHandler extends Handler
    {
        /**
         * Weak, so a pending timeout message does not keep the task alive.
         */
        private final WeakReference<WebserviceAsyncTask> taskRef;
        
        public TimeoutHandler(WebserviceAsyncTask task) 
        {
            taskRef = new WeakReference<WebserviceAsyncTask>(task);
        }

        @Override
        public void handleMessage(Message msg)
        {
            WebserviceAsyncTask<?> task = taskRef.get();
            // Acts only for a task that still has an Activity or was created without one.
            if (task != null && (task.activity != null ||task.detached)) 
            {
                switch (msg.what)
                {
                    case 1:
                        // 超时时 (a task that was cancelled or has already handled its result
                        // reports nothing more)
                        if (!task.isCancelled() && task.getStatus() != Status.FINISHED)
                        {
                            task.timedOut = true;
                            // Cancelling first makes isCancelled true inside handleResult, which
                            // then matches timedOut in the error check.
                            task.cancel(true);
                            task.handleResult(null);
                        }
                        break;
                    default:
                        break;
                }
            }            
        }
    }
}
