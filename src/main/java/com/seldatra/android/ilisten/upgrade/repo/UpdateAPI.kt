/*
 * Requests upgrade info from the update endpoint and returns the parsed result, tracing the
 * request, the response or any exception through UpgradeTraceLogger. The endpoint is the
 * update.url system property when it is set, otherwise the built-in constant.
 */
package com.seldatra.android.ilisten.upgrade.repo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seldatra.android.ilisten.upgrade.UpgradeTraceLogger
import com.seldatra.android.network.KRequester
import com.seldatra.android.network.Request
import com.seldatra.android.network.ResponseResult

/**
 * 检查更新接口
 *
 */
class UpdateAPI  {
    private companion object {
        @Deprecated("后期 App 数据扩展可直接用 KRequester")
        const val UPDATE_URL = "https://upgrade.example/api/home/upgrade?client=android"
    }

    suspend fun getUpdateInfo(): ResponseResult<UpdateInfoResult?> {
        // 系统属性 update.url 可指向其他更新服务（如本机的 stubs/update-server）
        val url = System.getProperty("update.url", UPDATE_URL)
        val request = Request(url)
        request.param("__by", "upgrade")
        UpgradeTraceLogger.event(
            "api_request",
            "url=$url&__by=upgrade"
        )
        return try {
            // The anonymous TypeToken subclass keeps the full generic type at runtime, which type
            // erasure would otherwise drop.
            val type = object : TypeToken<ResponseResult<UpdateInfoResult>>() {}.type
            val result = KRequester.get<UpdateInfoResult>(request, type)
            UpgradeTraceLogger.event("api_response", Gson().toJson(result))
            result
        } catch (e: Exception) {
            UpgradeTraceLogger.event(
                "api_exception",
                "type=${e::class.java.simpleName}; message=${e.message.orEmpty()}"
            )
            // Rethrown after logging, so callers still see the failure; no fallback result is
            // returned.
            throw e
        }
    }
}
