/*
 * Looks up the platform's status_bar_height dimension by name; a null context or an id lookup
 * returning 0 gives 0 instead of a height.
 */
package com.seldatra.android.common.util

import android.annotation.SuppressLint
import android.content.Context

object StatusBarUtil {
    /**
     * 系统状态栏高度，未知时为 0
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
