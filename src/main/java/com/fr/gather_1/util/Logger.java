/*
 * Sends all app logging to android.util.Log under one tag: error and info use those levels, and
 * debug and every log overload use DEBUG.
 */
package com.fr.gather_1.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "gather_1";

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable e) {
        Log.d(TAG, msg, e);
    }

    /**
     * 输出信息及其值
     */
    public static void log(String msg, String value) {
        // The message and value are joined with no separator; a null value prints as "null".
        Log.d(TAG, msg + value);
    }
}
