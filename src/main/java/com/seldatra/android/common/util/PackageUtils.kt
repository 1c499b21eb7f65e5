/*
 * Reads the current app's package name, version and manifest meta-data, and opens system screens
 * to install an APK, uninstall a package or show app settings. Lookups that fail print the error
 * and fall back to defaults such as 0, "0.0.0" or "". The install and uninstall codes only report
 * whether an intent was started, not what the user or system then did.
 */
package com.seldatra.android.common.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.seldatra.android.AppRuntime
import java.io.File
import kotlin.jvm.JvmStatic

object PackageUtils {
    /**
     * The getter reads AppRuntime.app() on every access instead of holding a Context.
     */
    private val context: Context
        get() = AppRuntime.app()

    /**
     * 获得包名
     */
    @JvmStatic
    fun getPackageName(): String {
        return context.packageName
    }

    /**
     * 获得版本号
     */
    @JvmStatic
    val versionCode: Long
        get() {
            val packageManager: PackageManager = context.packageManager
            try {
                // 获取软件版本号
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                return packageInfo.longVersionCode
            } catch (e: Exception) {
                e.printStackTrace()
                // Returns 0 whenever the package lookup throws.
                return 0
            }
        }

    /**
     * 获得版本名
     */
    @JvmStatic
    fun getVersionName(): String {
        val packageManager: PackageManager = context.packageManager
        try {
            // 获取软件版本名
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // versionName is optional in the manifest, so a null falls back to "0.0.0".
            return packageInfo.versionName ?: "0.0.0"
        } catch (e: Exception) {
            e.printStackTrace()
            return "0.0.0"
        }
    }

    @JvmStatic
    fun getFullVersion(join: String = "."): String {
        val packageManager: PackageManager = context.packageManager
        try {
            // 获取软件版本名
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // With versionName "2.1.0", versionCode 45 and join "-", the result is "2.1.0-45".
            return packageInfo.versionName + join + packageInfo.longVersionCode
        } catch (e: Exception) {
            e.printStackTrace()
            return "0.0.0${join}0"
        }
    }

    @JvmStatic
    fun getMetaData(key: String): String {
        return getMetaData(context, key)
    }

    @JvmStatic
    fun getMetaData(context: Context, key: String): String {
        try {
            val ai = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data at all.
            if (ai.metaData == null) {
                return ""
            }

            // Bundle.get returns Any?. An integer entry such as 123 becomes "123". A missing key
            // gives null, and null.toString() yields the text "null", not "".
            val value = ai.metaData.get(key)
            return if (value is String) {
                value
            } else value.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun install(context: Context, file: File): Int {
        // The request code 0 matters only when context is an Activity.
        return if (installNormal(context, file, 0)) {
            INSTALL_SUCCEEDED
        } else INSTALL_FAILED_INVALID_URI
    }

    fun install(activity: Activity, file: File, requestCode: Int): Int {
        return if (installNormal(activity, file, requestCode)) {
            INSTALL_SUCCEEDED
        } else INSTALL_FAILED_INVALID_URI
    }

    @JvmStatic
    fun isAppInstalled(packageName: String): Boolean {
        val pm = AppRuntime.app().packageManager
        try {
            // This flag also matches packages that were uninstalled but kept their data. A missing
            // package throws NameNotFoundException and falls through to false.
            val info = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            if (info != null) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore
        }

        return false
    }

    private fun installNormal(context: Context, file: File, requestCode: Int): Boolean {
        val i = Intent(Intent.ACTION_VIEW)
        // Checked before the intent is used. A missing file, a directory or an empty file returns
        // false, which callers see as INSTALL_FAILED_INVALID_URI.
        if (!file.exists() || !file.isFile || file.length() <= 0) {
            return false
        }
        // setFlags replaces all flags, so it must come before addFlags, or it would clear
        // FLAG_ACTIVITY_NEW_TASK. The read grant lets the installer open the content URI.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = file.toFileProviderUri(context)
        i.setDataAndType(uri, "application/vnd.android.package-archive")
        // Starting from an Activity delivers the result to its onActivityResult with requestCode.
        // Any other Context needs FLAG_ACTIVITY_NEW_TASK, which is set above.
        if (context is Activity) {
            context.startActivityForResult(i, requestCode)
        } else {
            context.startActivity(i)
        }
        return true
    }

    /**
     * 1 and -3 only tell whether the installer screen was launched.
     */
    const val INSTALL_SUCCEEDED: Int = 1
    const val INSTALL_FAILED_INVALID_URI: Int = -3

    /**
     * 卸载App
     *
     * @return 是否跳转成功
     */
    @JvmStatic
    fun uninstall(context: Context, packageName: String): Int {
        return if (uninstallNormal(context, packageName, 0)) {
            DELETE_SUCCEEDED
        } else DELETE_FAILED_INVALID_PACKAGE
    }

    /**
     * 通过隐式意图调用系统安装程序卸载App
     *
     * @return 是否跳转成功
     */
    private fun uninstallNormal(context: Context, packageName: String, requestCode: Int): Boolean {
        // Only an empty name is rejected. A name that is not installed still launches the system
        // dialog and returns DELETE_SUCCEEDED.
        if (packageName.length == 0) {
            return false
        }
        // For a package "a.b", this builds the URI "package:a.b", which ACTION_DELETE expects.
        val intent = Intent(Intent.ACTION_DELETE, Uri.parse(StringBuilder(32).append("package:").append(packageName).toString()))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent)
        }
        return true
    }

    const val DELETE_SUCCEEDED: Int = 1
    const val DELETE_FAILED_INVALID_PACKAGE: Int = -3

    /**
     * 判断App是否是系统应用
     *
     * @return `true`: 是<br></br>`false`: 不是
     */
    @JvmStatic
    fun isSystemApplication(context: Context, packageName: String): Boolean {
        return isSystemApplication(context.packageManager, packageName)
    }

    /**
     * 判断App是否是系统应用
     *
     * @param packageManager PackageManager
     * @param packageName    包名
     * @return `true`: 是<br></br>`false`: 不是
     */
    private fun isSystemApplication(packageManager: PackageManager, packageName: String): Boolean {
        if (packageName.length == 0) {
            return false
        }
        try {
            val packageInfo = packageManager.getApplicationInfo(packageName, 0)
            // FLAG_SYSTEM is a single bit, so a masked value above zero means it is set.
            return packageInfo != null && (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 当前App是否在运行栈顶
     *
     * @return 返回null表示没法判断,<br></br> true表示在栈顶
     */
    @JvmStatic
    fun isTopActivity(context: Context, packageName: String): Boolean? {
        // null means no answer could be found, as opposed to false, which means another package is
        // on top.
        if (packageName.length == 0) return null

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most one task, the most recent. On newer Android versions this call reports
        // only the caller's own tasks.
        val taskInfo = am.getRunningTasks(1)
        if (ArrayUtils.isEmpty(taskInfo)) return null

        try {
            // A null topActivity makes the comparison false.
            return packageName == taskInfo[0].topActivity?.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic
    fun startInstalledAppDetails(context: Context, packageName: String) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Produces "package:<name>", the form the app details settings screen expects.
        val uri = Uri.fromParts("package", packageName, null)
        intent.setData(uri)
        // Lets the settings screen start from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
