/*
 * Finds the name of the running process by trying three sources in turn:
 * Application.getProcessName on API 28 and newer, the hidden ActivityThread.currentProcessName
 * read by reflection, then AppUtils.getCurProcessName. The first non-empty answer is returned.
 */
package com.seldatra.android.common.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils

/**
 * 获取当前进程名称
 */
class ProcessUtil {
    fun getCurrentProcessName(context: Context): String? {
        var processName = getCurrentProcessNameByApplication()
        // TextUtils.isEmpty treats both null and "" as missing, so either one moves on to the next
        // source.
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        processName = getCurrentProcessNameByActivityThread()
        // The last source's result is returned as it is, even if it is null or empty.
        return if (!TextUtils.isEmpty(processName)) processName else AppUtils.getCurProcessName(context)
    }

    /**
     * 通过 Application 新增的方法获取进程名称
     */
    private fun getCurrentProcessNameByApplication(): String? {
        // Requires API 28 or newer; older devices go on to the other sources.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
    }

    /**
     * 反射 ActivityThread 获取进程名称
     */
    private fun getCurrentProcessNameByActivityThread(): String? {
        var processName: String? = null
        try {
            // Passing false loads the class without running its static initializers.
            @SuppressLint("PrivateApi") val declaredMethod = Class.forName(
                "android.app.ActivityThread", false, Application::class.java.classLoader
            ).getDeclaredMethod("currentProcessName")
            declaredMethod.isAccessible = true
            // The method is static, so invoke takes a null receiver.
            val result = declaredMethod.invoke(null)
            // Only a String result is kept. Any other result, or any exception below, leaves
            // processName null.
            if (result is String) {
                processName = result
            }
        } catch (e: Throwable) {
        }
        return processName
    }
}
