/*
 * Robolectric check that application start-up wires the runtime and network layer, and that
 * MainActivity shows the app name as its only view.
 */
package com.ixvolin.myteachers

import android.widget.TextView
import com.seldatra.android.AppRuntime
import com.seldatra.android.network.RequestManager
import com.seldatra.android.network.okhttp.OKhttpRequestImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartSetsUpRuntimeAndNetworkAndShowsMainScreen() {
        // Set before MainActivity is built, whose onCreate starts an update check.
        System.setProperty("update.url", "http://127.0.0.1:1/api/home/upgrade")
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // Robolectric has already run MainApplication.onCreate, so AppRuntime holds this same
        // application.
        assertEquals(app, AppRuntime.app())
        assertEquals("myteachers", AppRuntime.caller)
        assertEquals("1.0.0", AppRuntime.getVersionName())
        assertEquals(100L, AppRuntime.getVersionCode())
        assertTrue(AppRuntime.deviceId.length >= 10)
        assertTrue(AppRuntime.storage.getCacheDir("upgrade").path.endsWith("upgrade"))
        assertTrue(RequestManager.getIRequest() is OKhttpRequestImpl)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first child of the content frame is the TextView MainActivity passed to
        // setContentView.
        val content = main.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals("我的老师", (content as TextView).text.toString())
    }
}
