/*
 * Holds the length limits, pad character and enabled id types. copy() shares the same supportTypes
 * list, so removeType and setAllTypes also affect copies.
 */
package com.seldatra.android.common.util

data class DeviceRule(
    /**
     * 最小长度
     */
    val minLen: Int = 10,

    /**
     * 最大长度
     */
    val maxLen: Int = -1,

    /**
     * 补位符
     */
    val padChar: Char = '0',

    /**
     * 支持的 类型配置
     */
    val supportTypes: ArrayList<@DeviceIDType String> = arrayListOf(
        DeviceIDType.SD, DeviceIDType.SERIAL, DeviceIDType.ANDROID_ID, DeviceIDType.CUSTOM
    )
) {
    /**
     * 移除 type 配置 - 不使用该生成规则
     */
    fun removeType(@DeviceIDType type: String) {
        supportTypes.remove(type)
    }

    /**
     * 相当于重新赋值
     */
    fun setAllTypes(@DeviceIDType vararg types: String) {
        supportTypes.clear()
        // Passing no types leaves the list empty.
        supportTypes.addAll(types)
    }
}
