/*
 * Shows toasts through ToastCompat on AppExecutors.mainThread(), using AppRuntime.app() when the
 * caller passes no context.
 */
package com.seldatra.android.common.util

import android.content.Context
import com.seldatra.android.AppExecutors
import com.seldatra.android.AppRuntime
import com.seldatra.android.common.util.toast.ToastCompat

class DefaultToast: IToast {
    override fun show(context: Context?, text: CharSequence?, duration: Int) {
        AppExecutors.mainThread().execute {
            var ctx = context
            if (ctx == null) ctx = AppRuntime.app()
            // A null text shows no toast at all.
            if (text != null) ToastCompat.makeText(ctx, text, duration).show()
        }
    }

    override fun show(context: Context?, strResId: Int, duration: Int) {
        var ctx = context
        if (ctx == null) ctx = AppRuntime.app()
        // Kept as a val so the lambda captures a fixed non-null context. The string resource is
        // then resolved on the main thread.
        val ctx2 = ctx
        AppExecutors.mainThread().execute {
            val s = ctx2.getString(strResId)
            ToastCompat.makeText(ctx2, s, duration).show()
        }
    }
}
