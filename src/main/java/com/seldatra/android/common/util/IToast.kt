/*
 * Contract for showing a toast from either a string resource id or text.
 */
package com.seldatra.android.common.util

import android.content.Context

interface IToast {
    fun show(context: Context?, strResId: Int, duration: Int)
    fun show(context: Context?, text: CharSequence?, duration: Int)
}
