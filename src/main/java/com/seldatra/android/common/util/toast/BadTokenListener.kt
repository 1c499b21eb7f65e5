/*
 * Declares a callback that receives the Toast for which a bad token was caught.
 */
package com.seldatra.android.common.util.toast

import android.widget.Toast

interface BadTokenListener {
    fun onBadTokenCaught(toast: Toast)
}
