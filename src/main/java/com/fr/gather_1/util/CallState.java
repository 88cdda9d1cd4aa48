/*
 * Decides when the app has come back from the background and, if a gesture password is set and a
 * user is logged in, shows the gesture-lock check. Each activity's start and stop must be reported
 * through onActivityStart and onActivityStop so that startedCount tracks how many activities are
 * visible. The public flags are raised elsewhere before leaving the app on purpose, and the next
 * return consumes them.
 */
package com.fr.gather_1.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.main.activity.GestureLockVerifyActivity;

/**
 * 记录应用是否在前台。应用从后台回到前台时，若已设置手势密码且有用户登录，显示手势锁校验界面。
 * 拨打电话、等待其他应用返回结果、安装新版本时离开应用不算，相应的标志用过一次即清除。
 */
public class CallState {

    // 正在拨打电话
    public static boolean dialing = false;

    // 正在等待其他应用（选择、查看文件）返回
    public static boolean pendingResult = false;

    // 已开始安装新版本
    public static boolean installStarted = false;

    // 已开始（可见）的页面数
    private static int startedCount = 0;

    // 应用已进入后台
    private static boolean inBackground = false;

    /**
     * Application seen by the last start; a different one means a new process, so the counters
     * restart.
     */
    private static Application application;

    public static void onActivityStart(Activity activity) {
        // 新进程（新的Application）从头计数
        if (activity.getApplication() != application) {
            application = activity.getApplication();
            startedCount = 0;
            inBackground = false;
        }

        startedCount++;
        // When moving between activities, the next one starts before the previous one stops (count
        // 1→2→1), so only a real return from the background makes the count go from 0 to 1.
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            // All three flags are cleared together, so each excused trip out of the app skips the
            // lock only once.
            if (dialing || pendingResult || installStarted) {
                dialing = false;
                pendingResult = false;
                installStarted = false;
            } else if (MyApplication.getInstance().getUserPrefs().getGestureLockPwd().length() > 0
                    && ScreenUtils.isLoggedIn()) {
                // If the verify screen itself is the one coming back, it is reset instead of
                // opening a second copy.
                if (activity instanceof GestureLockVerifyActivity) {
                    ((GestureLockVerifyActivity) activity).resetVerify();
                } else {
                    Intent intent = new Intent(activity, GestureLockVerifyActivity.class);
                    intent.putExtra("verifyIntent", 3);
                    activity.startActivity(intent);
                }
            }
        }
    }

    public static void onActivityStop(Activity activity) {
        // Keeps the count from going below zero when stops outnumber starts, for example after a
        // reset in a new process.
        if (startedCount > 0) {
            startedCount--;
        }
        // 最后一个页面停止且不是在关闭时，应用进入后台
        if (startedCount == 0) {
            // A last activity that is finishing means the app is closing, not being hidden, so no
            // lock is shown on the next start.
            inBackground = !activity.isFinishing();
        }
    }
}
