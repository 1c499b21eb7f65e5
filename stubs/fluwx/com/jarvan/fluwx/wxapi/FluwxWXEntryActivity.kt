/*
 * Stand-in for the fluwx Flutter plugin's WeChat entry activity. The plugin is served by no
 * registry and WeChat's sign-in and pay SDK is not rebuilt here: this class only does the hand-off
 * that the app's wxapi activities rely on. When WeChat returns, it starts the app's launch activity
 * with the incoming extras and FLAG_PAYLOAD_FROM_WECHAT = true, then finishes.
 */
package com.jarvan.fluwx.wxapi

import android.app.Activity
import android.os.Bundle

open class FluwxWXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            it.putExtras(intent)
            it.putExtra("FLAG_PAYLOAD_FROM_WECHAT", true)
            startActivity(it)
        }
        finish()
    }
}
