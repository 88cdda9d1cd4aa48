/*
 * Common operations both base activity classes provide: animated start and finish, a blocking
 * progress dialog, and toasts from text or resources.
 */
package com.fr.gather_1.comm.activity;

import android.content.Intent;

public interface BaseActivityContract {
    /**
     * 推出之前执行的动画
     */
    void finishWithAnim();

    /**
     * 显示等待进度条
     */
    void showProgress(String message);

    void dismissProgress();

    void showToast(CharSequence message, int duration);

    void startActivityWithAnim(Intent intent);

    void showToastRes(int message, int duration);
}
