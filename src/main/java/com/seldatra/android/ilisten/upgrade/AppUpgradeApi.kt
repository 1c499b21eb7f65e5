/*
 * Supplies upgrade candidates to the upgrade library. loadUpgradeInfo prefers an ApkInfo handed in
 * through injectUpgradeInfo and otherwise fetches one from UpdateAPI, mapping the response with
 * toApkInfo. The lookup runs in an IO coroutine and the result is reported on the main dispatcher
 * through onSuccess or onFailure. The volatile _info is shared between injecting callers and the
 * load coroutine, and a delivered injected value is cleared so the next load goes to the network.
 */
package com.seldatra.android.ilisten.upgrade

import com.seldatra.android.AppRuntime
import com.seldatra.android.ilisten.upgrade.repo.UpdateAPI
import com.seldatra.android.ilisten.upgrade.repo.UpdateInfoResult
import com.seldatra.android.upgrade.ApkInfo
import com.seldatra.android.upgrade.net.IUpgradeAPI
import com.seldatra.android.upgrade.net.UpgradeCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppUpgradeApi : IUpgradeAPI {

    @Volatile
    private var _info: ApkInfo? = null

    fun injectUpgradeInfo(info: ApkInfo) {
        _info = info
    }

    override fun loadUpgradeInfo(upgradeCallback: UpgradeCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            var responseCode = 0
            // The network result stays in this load, so info injected meanwhile is kept.
            var loaded = _info
            if (loaded != null) {
                UpgradeTraceLogger.event("load_upgrade_info", "source=injected")
            } else {
                UpgradeTraceLogger.event("load_upgrade_info", "source=network")
                val resp = UpdateAPI().getUpdateInfo()
                // An OK response with null data leaves loaded null, so the failure branch reports
                // responseCode 0.
                if (resp.isOK) {
                    loaded = resp.data?.toApkInfo()
                } else {
                    responseCode = resp.code
                    UpgradeTraceLogger.event("api_not_ok", "responseCode=$responseCode")
                }
            }
            withContext(Dispatchers.Main) {
                val info = loaded
                if (info != null) {
                    UpgradeTraceLogger.event(
                        "upgrade_candidate_delivered",
                        "versionName=${info.versionName}; versionCode=${info.versionCode}; " +
                            "force=${info.forceUpdate}; downloadUrl=${info.url}"
                    )
                    upgradeCallback.onSuccess(info)
                    // Identity check: the injected value is cleared only if it is the one just
                    // delivered, so an ApkInfo injected while the callback ran survives for the
                    // next load.
                    if (_info === info) _info = null
                } else {
                    UpgradeTraceLogger.event("upgrade_candidate_unavailable", "responseCode=$responseCode")
                    upgradeCallback.onFailure(
                        responseCode,
                        AppRuntime.app().getString(R.string.min_get_update_info_faild_tips)
                    )
                }
            }
        }
    }
}

/**
 * Maps the server result onto ApkInfo. Only status 2 marks a forced update, so status 1 gives
 * forceUpdate false. A null versionCode becomes -1.
 */
fun UpdateInfoResult.toApkInfo(): ApkInfo {
    UpgradeTraceLogger.event(
        "response_mapped",
        "status=$status; version=$version; versionCode=$versionCode; " +
            "downloadUrl=$downloadUrl; newFeature=$newFeature"
    )
    return ApkInfo().apply {
        content = newFeature
        forceUpdate = status == 2

        url = downloadUrl
        versionCode = this@toApkInfo.versionCode ?: -1
        versionName = version
        forceUpdate = this@toApkInfo.status == 2
    }
}
