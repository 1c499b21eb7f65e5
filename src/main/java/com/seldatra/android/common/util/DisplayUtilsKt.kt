/*
 * Context extension wrappers that forward to DisplayUtils unit conversions; @file:JvmName fixes
 * the Java-visible class name as DisplayUtilsKt.
 */
@file:JvmName("DisplayUtilsKt")

package com.seldatra.android.common.util

import android.content.Context

inline fun Context.dp2px(dp: Float): Int {
    return DisplayUtils.dp2px(this, dp)
}

inline fun Context.px2dp(px: Float): Int {
    return DisplayUtils.px2dp(this, px)
}

inline fun Context.px2sp(px: Int): Float {
    return DisplayUtils.px2sp(this, px)
}

inline fun Context.sp2px(sp: Float): Int {
    return DisplayUtils.sp2px(this, sp)
}
