/*
 * Customizes the library's default version check. The update and alert decisions come unchanged
 * from DefaultCheckVersion and are only recorded in the trace log with the local and remote
 * versions. The class also formats the version name for display through a string resource and
 * supplies the alert strategy.
 */
package com.seldatra.android.ilisten.upgrade

import com.seldatra.android.AppRuntime
import com.seldatra.android.upgrade.ApkInfo
import com.seldatra.android.upgrade.check.AlertStrategy
import com.seldatra.android.upgrade.check.DefaultCheckVersion

class CheckVersion: DefaultCheckVersion() {
    override fun shouldUpdateApp(apkInfo: ApkInfo): Boolean {
        val shouldUpdate = super.shouldUpdateApp(apkInfo)
        UpgradeTraceLogger.event(
            "version_compared",
            "localVersion=${UpgradeTraceLogger.localVersion()}; " +
                "remoteVersion=${apkInfo.versionName}(${apkInfo.versionCode}); " +
                "shouldUpdate=$shouldUpdate"
        )
        return shouldUpdate
    }

    override fun whetherAlertNow(apkInfo: ApkInfo): Boolean {
        val shouldAlert = super.whetherAlertNow(apkInfo)
        UpgradeTraceLogger.event(
            "alert_decision",
            "remoteVersion=${apkInfo.versionName}(${apkInfo.versionCode}); " +
                "force=${apkInfo.forceUpdate}; shouldAlert=$shouldAlert"
        )
        return shouldAlert
    }

    override fun formatShownVersionName(versionName: String?): String {
        // A null versionName is formatted as an empty string rather than the text "null".
        return AppRuntime.app().getString(R.string.min_version_name, versionName ?: "")
    }

    override fun getAlertStrategy(): AlertStrategy {
        // A new strategy is built on each call. What DAY, frequency 1 and maxTimes 1 allow is
        // decided by the library.
        return AlertStrategy().apply {
            type = AlertStrategy.Type.DAY
            frequency = 1
            maxTimes = 1
        }
    }
}
