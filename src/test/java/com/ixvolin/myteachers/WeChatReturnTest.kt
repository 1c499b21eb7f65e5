/*
 * Checks that both WeChat callback activities, launched with a command-type extra, finish at once
 * and pass that extra on through ProtocolActivity to MainActivity without showing a dialog. Each
 * pass of the loop follows the chain by launching the intent that the previous activity started,
 * so the launch order matches what the host would do.
 */
package com.ixvolin.myteachers

import android.content.Intent
import com.ixvolin.myteachers.wxapi.WXEntryActivity
import com.ixvolin.myteachers.wxapi.WXPayEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WeChatReturnTest {
    @Test
    fun weChatReturnForwardsToMainWithExtrasAndNoDialog() {
        // Set before the first launch so the value is already in place when any of the activities
        // start.
        System.setProperty("update.url", "http://127.0.0.1:1/x")
        for (c in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val wx = launch(Intent(RuntimeEnvironment.getApplication(), c).putExtra("_wxapi_command_type", 5))
            assertTrue(wx.isFinishing)
            val back = shadowOf(wx).nextStartedActivity
            val p = launch(back)
            assertTrue(p is ProtocolActivity)
            val m = shadowOf(p).nextStartedActivity
            assertEquals(MainActivity::class.java.name, m.component!!.className)
            assertEquals(5, m.getIntExtra("_wxapi_command_type", 0))
            assertTrue(m.getBooleanExtra("FLAG_PAYLOAD_FROM_WECHAT", false))
            // Masking with f checks that both flags are set while still allowing other flags on
            // the intent.
            val f = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            assertEquals(f, m.flags and f)
            assertTrue(p.isFinishing)
            assertNull(ShadowDialog.getLatestDialog())
            assertTrue(launch(m) is MainActivity)
        }
    }
}
