package com.seldatra.android.common.util

import android.content.Context

/**
 * Hooks for deriving a device id: validation, pre-handling of the stored id, custom types and a
 * final step.
 */
interface DeviceHandler {
    val deviceRule: DeviceRule

    /**
     * 判断 deviceId 是否有效
     */
    fun isValidDeviceId(deviceId: String?): Boolean

    /**
     * 预先处理
     *
     * @param context context
     * @param curDeviceId 当前记录的 deviceId;
     * @return 处理后的 deviceId
     */
    fun onPreHandle(context: Context, curDeviceId: String?): String?

    /**
     * 自定义处理
     *
     * @param context context
     * @param type 当前处理的类型;
     */
    fun onCustomHandle(context: Context, type: String): String?

    /**
     * 最后处理
     */
    fun onLastHandle(deviceId: String?, type: String)
}
