/*
 * Unit conversions between dp, sp and pixels using the display metrics of the given context.
 */
package com.seldatra.android.common.util

import android.content.Context

/**
 * dp / sp / px 换算，按当前屏幕密度四舍五入
 */
object DisplayUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncation rounds to nearest: density 2.75 and 10dp give 27.5 + 0.5 =
        // 28 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(context: Context, px: Float): Int {
        return (px / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun px2sp(context: Context, px: Int): Float {
        // Unlike the others this one returns an unrounded float.
        return px / context.resources.displayMetrics.scaledDensity
    }

    @JvmStatic
    fun sp2px(context: Context, sp: Float): Int {
        return (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    }
}
