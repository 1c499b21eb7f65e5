/*
 * Process and settings helpers built on platform services.
 */
package com.seldatra.android.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.seldatra.android.common.R

object AppUtils {
    /**
     * 当前 pid 对应的进程名
     */
    @JvmStatic
    fun getCurProcessName(context: Context): String? {
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Matches this process's pid against the running app processes; yields null if the service
        // is unavailable or no entry matches.
        return am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * 打开本应用的系统设置页，由用户授予 permission；无法打开时提示
     */
    @JvmStatic
    fun systemSettingPage(context: Context, permission: String) {
        try {
            PackageUtils.startInstalledAppDetails(context, context.packageName)
        } catch (e: Exception) {
            // Any failure to start the app-details page ends in the toast instead of a crash.
            ToastUtils.show(context, R.string.cmm_enter_system_setting_failed)
        }
    }
}
