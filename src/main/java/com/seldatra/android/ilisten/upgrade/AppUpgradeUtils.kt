/*
 * Entry point for upgrade checks. Each overload either asks UpgradeManager to check, or first
 * injects a known candidate into this instance's AppUpgradeApi so the check uses it instead of the
 * network. On first use, each instance lazily configures UpgradeManager.getInstance() with the
 * cache download directory, the default engine, its own api, CheckVersion and the upgrade layout.
 * A companion-level listener, attached at most once per process, writes download progress, success
 * and errors to UpgradeTraceLogger.
 */
package com.seldatra.android.ilisten.upgrade

import com.seldatra.android.AppRuntime
import com.seldatra.android.ilisten.upgrade.repo.UpdateInfoResult
import com.seldatra.android.upgrade.ApkInfo
import com.seldatra.android.upgrade.UpgradeConfig
import com.seldatra.android.upgrade.UpgradeManager
import com.seldatra.android.upgrade.download.DefaultDownloadEngine
import com.seldatra.android.upgrade.download.DownloadCallback
import com.seldatra.android.upgrade.net.UpgradeCallback

class AppUpgradeUtils {
    companion object {
        /**
         * Companion-wide, so several AppUpgradeUtils instances never register the trace listener
         * twice.
         */
        private var downloadTraceAttached = false
        /**
         * Last percent written to the trace, -1 meaning none yet. Success and error reset it so
         * the next download starts logging from zero.
         */
        private var lastLoggedDownloadPercent = -1

        private val downloadTraceListener = object : DownloadCallback {
            override fun onProgressUpdate(total: Long, current: Long) {
                // For example, current 512 of total 2048 gives 25. An unknown or zero total gives
                // -1.
                val percent = if (total > 0) ((current * 100) / total).toInt() else -1
                // Throttles logging to steps of at least 10 points: after 25 is logged, 26 to 34
                // are skipped and 35 is logged. An unknown total and 100 are always logged.
                if (percent < 0 || percent >= 100 || percent >= lastLoggedDownloadPercent + 10) {
                    lastLoggedDownloadPercent = percent
                    UpgradeTraceLogger.event(
                        "download_progress",
                        "current=$current; total=$total; percent=$percent"
                    )
                }
            }

            override fun onDownloadSuccess(path: String) {
                lastLoggedDownloadPercent = -1
                UpgradeTraceLogger.event("download_success", "path=$path")
            }

            override fun onDownloadError(code: Int, message: String?) {
                lastLoggedDownloadPercent = -1
                UpgradeTraceLogger.event("download_error", "code=$code; message=${message.orEmpty()}")
            }
        }

        /**
         * Synchronized so the check of downloadTraceAttached and setting it cannot race between
         * threads.
         */
        @Synchronized
        private fun attachDownloadTraceListener(manager: UpgradeManager) {
            if (downloadTraceAttached) {
                return
            }
            manager.addDownLoadListener(downloadTraceListener)
            downloadTraceAttached = true
            UpgradeTraceLogger.event("download_listener_attached")
        }
    }

    private val api: AppUpgradeApi by lazy {
        AppUpgradeApi()
    }

    private val upgradeManager: UpgradeManager by lazy {
        UpgradeManager.getInstance()
            .config(
                UpgradeConfig.Builder()
                    .setDownloadDir(
                        AppRuntime.storage.getCacheDir("upgrade").absolutePath
                    )
                    .setDownloadEngine(DefaultDownloadEngine())
                    .setUpgradeAPI(api)
                    .setCheckVersion(CheckVersion())
                    .setUpgradeLayout(R.layout.mine_upgrade_update_activity)
                    .builder()
            )

        // Returns the instance again after config, with the trace listener attached before any
        // check can start a download.
        UpgradeManager.getInstance().also(::attachDownloadTraceListener)
    }

    fun checkUpdate() {
        UpgradeTraceLogger.event("upgrade_manager_auto_check", "action=begin")
        upgradeManager.autoCheckUpdate()
    }

    /**
     * The injected candidate is picked up by AppUpgradeApi.loadUpgradeInfo on this check, so no
     * network request is made.
     */
    fun checkUpdate(updateInfo: UpdateInfoResult) {
        api.injectUpgradeInfo(updateInfo.toApkInfo())
        upgradeManager.autoCheckUpdate()
    }

    fun checkUpdate(apkInfo: ApkInfo) {
        api.injectUpgradeInfo(apkInfo)
        upgradeManager.autoCheckUpdate()
    }

    /**
     * Passes the caller's callback straight to the manager instead of using the automatic check
     * flow.
     */
    fun checkUpdate(callback: UpgradeCallback) {
        upgradeManager.checkUpdate(callback)
    }
}
