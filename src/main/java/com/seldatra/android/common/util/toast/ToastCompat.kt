/*
 * Passes straight through to Toast.makeText and returns the Toast unshown; callers still call
 * show.
 */
package com.seldatra.android.common.util.toast

import android.content.Context
import android.widget.Toast

object ToastCompat {
    @JvmStatic
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
        return Toast.makeText(context, text, duration)
    }
}
