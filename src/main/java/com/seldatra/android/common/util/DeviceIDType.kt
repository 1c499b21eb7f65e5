/*
 * Marks strings that name a device id type and lists the four allowed names. It has source
 * retention, so it is absent at runtime.
 */
package com.seldatra.android.common.util

/**
 * device id type
 */
@Target(
    AnnotationTarget.TYPE,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
public annotation class DeviceIDType {
    companion object {
        const val SD = "SD"
        const val SERIAL = "SERIAL"
        const val ANDROID_ID = "ANDROID_ID"
        //自定义
        const val CUSTOM = "CUSTOM"
    }
}
