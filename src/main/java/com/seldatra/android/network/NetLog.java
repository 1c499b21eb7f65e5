/*
 * Static logging gate that forwards to the analyse Log under one tag. Every method returns
 * immediately while OPEN is false, so nothing is logged or posted until OPEN is set to true.
 */
package com.seldatra.android.network;

import com.seldatra.android.common.analyse.Log;

public class NetLog {
    /**
     * Public and mutable, so changing it retags every later message.
     */
    public static String TAG = "IDD_HTTP";
    /**
     * Defaults to false, which silences every method in this class.
     */
    public static boolean OPEN = false;

    /**
     * 调试信息
     *
     * @param message 信息
     */
    public static void d(String message, Object... args) {
        if (!OPEN) return;
        Log.d(TAG, message, args);
    }

    /**
     * 有用信息
     *
     * @param message 信息
     */
    public static void i(String message, Object... args) {
        if (!OPEN) return;
        Log.i(TAG, message, args);
    }

    /**
     * 警告信息
     *
     * @param message 信息
     */
    public static void w(String message, Object... args) {
        if (!OPEN) return;
        Log.w(TAG, message, args);
    }

    /**
     * 错误信息
     *
     * @param message 信息
     */
    public static void e(String message, Object... args) {
        if (!OPEN) return;
        Log.e(TAG, message, args);
    }

    public static void e(Throwable t) {
        if (!OPEN) return;
        Log.e(TAG, t);
    }

    /**
     * Also gated by OPEN, and no tag is passed.
     */
    public static void post(String message) {
        if (!OPEN) return;
        Log.post(message);
    }

    public static void post(Throwable t) {
        if (!OPEN) return;
        Log.post(t);
    }
}
