/*
 * Shows the app name centered in a 20sp TextView as the whole screen, then starts an update check
 * each time the activity is created.
 */
package com.ixvolin.myteachers

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seldatra.android.ilisten.upgrade.AppUpgradeUtils

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.app_name)
            gravity = Gravity.CENTER
            textSize = 20f
        })
        // 检查更新
        AppUpgradeUtils().checkUpdate()
    }
}
