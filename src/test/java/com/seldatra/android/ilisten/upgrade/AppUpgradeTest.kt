/*
 * End-to-end Robolectric tests of the upgrade flow against a local MockWebServer. The update.url
 * property points the check at the server, and JSON replies are queued per check. A check counts
 * as finished once the trace file records an "upgrade_candidate_" event. The tests cover when the
 * upgrade screen is started and how alerts are counted in shared preferences under a strategy key.
 * They also cover manual checks with callbacks, downloading, renaming and installing the APK, and
 * failures. UpgradeManager is a singleton, so setUp resets it and the stored count before every
 * test, and tests call markIdle again after checks that opened the screen.
 */
package com.seldatra.android.ilisten.upgrade

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixvolin.myteachers.MainActivity
import com.seldatra.android.AppRuntime
import com.seldatra.android.clearFileProviderRoots
import com.seldatra.android.common.util.SPUtils
import com.seldatra.android.ilisten.upgrade.repo.UpdateInfoResult
import com.seldatra.android.upgrade.ApkInfo
import com.seldatra.android.upgrade.UpgradeActivity
import com.seldatra.android.upgrade.UpgradeManager
import com.seldatra.android.upgrade.download.DownloadCallback
import com.seldatra.android.upgrade.net.UpgradeCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class AppUpgradeTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own server.
     */
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The upgrade flow appends event lines here, formatted with the event name between "| " and "
     * |", which the tests search for.
     */
    private val trace get() = File(AppRuntime.storage.getFileDir(""), "upgrade_trace.txt")
    /**
     * Stored as "<versionName>_<versionCode>,<strategy>,<8 digits>,<2-digit count>", for example
     * "1.2.0_120,DAY_1_1,<8 digits>,01" after the first alert.
     */
    private val times get() = SPUtils.getInstance().getValue("idd_upgrade_times")

    @Before
    fun setUp() {
        clearFileProviderRoots()
        UpgradeManager.getInstance().markIdle()
        SPUtils.getInstance().remove("idd_upgrade_times", true)
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("update.url", server.url("/api/home/upgrade?client=android").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A null code writes "version_code":null, so versions are compared by name. Status 1 is a
     * normal update and status 2 a forced one, and download_url points back at this server.
     */
    private fun reply(code: Int? = 120, status: Int = 1, name: String = "1.2.0") = server.enqueue(MockResponse().setBody(
        """{"code":0,"data":{"status":$status,"version":"$name","version_code":$code,""" +
            """"new_feature":"修复若干问题","download_url":"${server.url("/app.apk")}"}}"""))

    /**
     * Builds the update info locally, so a check given it makes no API request.
     */
    private fun apk(name: String = "1.2.0", code: Long = 120) = ApkInfo().apply {
        versionName = name; versionCode = code; url = server.url("/app.apk").toString()
    }

    /**
     * Idles the main looper before each test of the condition, so posted callbacks have run. It
     * fails after 10 s.
     */
    private fun until(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ok()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Runs one check to its delivery on main; returns the activity it started, if any. */
    private fun check(block: () -> Unit): Intent? {
        // Deleting the trace first means the wait matches only the event written by this check.
        trace.delete()
        block()
        until { trace.exists() && trace.readText().contains("upgrade_candidate_") }
        // Returns and removes the next recorded intent, or null when the check started nothing.
        return shadowOf(app).nextStartedActivity
    }

    private fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!

    private fun started(): Intent {
        // Peeking leaves the intent in place, and the next line then takes it.
        until { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * onSuccess returns handled. manualCheck shows true keeps the upgrade screen from opening and
     * false lets it open. onFailure always returns true after recording the code and message.
     */
    private class Cb(var handled: Boolean = true) : UpgradeCallback {
        var ok: ApkInfo? = null
        var fail: Pair<Int, String>? = null
        override fun onSuccess(apkInfo: ApkInfo) = handled.also { ok = apkInfo }
        override fun onFailure(code: Int, msg: String) = true.also { fail = code to msg }
    }

    /**
     * Keeps only the latest progress values, the success path and the error code.
     */
    private class Rec : DownloadCallback {
        var total = 0L; var done = 0L; var path: String? = null; var err: Int? = null
        override fun onProgressUpdate(totalSize: Long, finishedSize: Long) { total = totalSize; done = finishedSize }
        override fun onDownloadSuccess(p: String) { path = p }
        override fun onDownloadError(code: Int, message: String?) { err = code }
    }

    @Test
    fun newerVersionFromMainActivityOpensUpgradeScreenCountedAndTraced() {
        reply()
        // Starting MainActivity runs an update check by itself; started() waits for the intent it
        // produces.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = started()
        assertEquals(UpgradeActivity::class.java.name, intent.component!!.className)
        assertEquals(120L, (intent.getSerializableExtra("apk_info") as ApkInfo).versionCode)
        val screen = Robolectric.buildActivity(UpgradeActivity::class.java, intent).setup()
        val act = screen.get()
        assertEquals("发现新版本 1.2.0", act.v<TextView>(R.id.idd_upg_txt_version).text.toString())
        assertEquals("修复若干问题", act.v<TextView>(R.id.idd_upg_txt_content).text.toString())
        assertTrue(times, times!!.matches(Regex("1\\.2\\.0_120,DAY_1_1,\\d{8},01")))
        // The request path carries an extra "__by=upgrade" query parameter on top of the
        // configured URL.
        assertTrue(server.takeRequest().path!!.contains("__by=upgrade"))
        val lines = trace.readLines()
        for (e in listOf("api_request", "api_response", "version_compared", "alert_decision", "upgrade_candidate_delivered"))
            assertTrue(e, lines.any { it.contains("| $e |") })
        screen.destroy() // leaving the screen ends this check

        // Alerted once under DAY_1_1: the same version shows nothing and is not counted again
        reply()
        assertNull(check { AppUpgradeUtils().checkUpdate() })
        assertTrue(trace.readText().contains("shouldAlert=false"))
        // The count stays 01 because nothing was shown.
        assertTrue(times!!.endsWith(",01"))
        // ... but a forced update (status 2) is always shown
        reply(status = 2)
        assertNotNull(check { AppUpgradeUtils().checkUpdate() })
    }

    @Test
    fun sameVersionOtherStrategyAndFailedRequests() {
        // equal version: nothing shown, nothing counted
        reply(code = 100)
        assertNull(check { AppUpgradeUtils().checkUpdate() })
        assertNull(times)
        // without version_code the names are compared
        reply(code = null, name = "1.0.0")
        assertNull(check { AppUpgradeUtils().checkUpdate() })
        reply(code = null, name = "1.0.10")
        assertNotNull(check { AppUpgradeUtils().checkUpdate() })
        UpgradeManager.getInstance().markIdle()
        // counted under another strategy key: alerted again, now counted under DAY_1_1
        SPUtils.getInstance().setValue("idd_upgrade_times", "1.2.0_120,DAY_7_3,20200101,03", true)
        reply()
        assertNotNull(check { AppUpgradeUtils().checkUpdate() })
        assertTrue(times!!.matches(Regex("1\\.2\\.0_120,DAY_1_1,\\d{8},01")))

        // HTTP 500: nothing shown, the check ends (the next one runs)
        UpgradeManager.getInstance().markIdle()
        server.enqueue(MockResponse().setResponseCode(500).setBody("oops"))
        assertNull(check { AppUpgradeUtils().checkUpdate() })
        // The trace records the HTTP status of the failed request.
        assertTrue(trace.readText().contains("upgrade_candidate_unavailable | responseCode=500"))
        server.enqueue(MockResponse().setResponseCode(500))
        val cb = Cb()
        assertNull(check { AppUpgradeUtils().checkUpdate(cb) })
        // A callback receives the HTTP status with a fixed failure message.
        assertEquals(500 to "获取更新信息失败", cb.fail)
        // refused connection
        System.setProperty("update.url", "http://127.0.0.1:1/api/home/upgrade")
        assertNull(check { AppUpgradeUtils().checkUpdate(cb) })
        assertEquals("获取更新信息失败", cb.fail!!.second)
        assertNull(cb.ok)
    }

    @Test
    fun buttonDownloadsRenamesInstallsAndReusesCompleteFile() {
        // Files of an older version, including a partial ".dl" file, that a successful download is
        // expected to delete.
        val dir = AppRuntime.storage.getCacheDir("upgrade").apply { mkdirs() }
        // The next statement only creates the screen with the intent the check returns; the check
        // itself makes no API request because apk() is handed in.
        val stale = listOf("v-1.1.0.110.apk", "v-1.1.0.110.apk.dl").map { File(dir, it).apply { writeText("x") } }
        val screen = Robolectric.buildActivity(UpgradeActivity::class.java,
            check { AppUpgradeUtils().checkUpdate(apk()) }).setup()
        val rec = Rec()
        UpgradeManager.getInstance().addDownLoadListener(rec)
        try {
            // 1,100,000 bytes pass here, while failedDownloadToastsAndSmallFileIsRefused shows a
            // 1,048,576-byte body rejected with ERR_ILLEGAL_FILE.
            server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(1_100_000))))
            val button = screen.get().v<View>(R.id.idd_upg_btn_bg)
            button.performClick()
            // The install intent views the file through the app's file provider with read
            // permission granted. Its name is "v-<versionName>.<versionCode>.apk".
            val install = started()
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertNotEquals(0, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            assertEquals("content://com.ixvolin.myteachers.file.provider", install.data.toString().substringBeforeLast('/').substringBeforeLast('/'))
            assertTrue(install.data.toString().endsWith("/v-1.2.0.120.apk"))
            val apkFile = File(dir, "v-1.2.0.120.apk")
            assertEquals(1_100_000L, apkFile.length())
            // The download goes to a ".dl" file that is renamed once complete, so only the ".apk"
            // is left.
            assertFalse(File(dir, "v-1.2.0.120.apk.dl").exists())
            // The listener call and the stale-file cleanup can finish after the install intent, so
            // the test waits for both.
            until { rec.path != null && stale.none { it.exists() } }
            assertEquals(apkFile.absolutePath, rec.path)
            assertEquals(1_100_000L to 1_100_000L, rec.total to rec.done)
            assertEquals(100, screen.get().v<ProgressBar>(R.id.idd_upg_progress).progress)
            assertTrue(button.isEnabled)
            assertEquals("/app.apk", server.takeRequest().path)
            val lines = trace.readLines()
            val progress = lines.filter { it.contains("| download_progress |") }
            // More than two progress events are traced, each carrying the 1,100,000-byte total.
            assertTrue(progress.size > 2 && progress.all { it.contains("; total=1100000; percent=") })
            assertTrue(progress.last().endsWith("current=1100000; total=1100000; percent=100"))
            assertTrue(lines.any { it.contains("download_success | path=${apkFile.absolutePath}") })

            // the complete file is installed again without a request
            button.performClick()
            assertTrue(started().data.toString().endsWith("/v-1.2.0.120.apk"))
            // Still one request, the first download, because the check itself used apk() and the
            // second click reused the file.
            assertEquals(1, server.requestCount)
        } finally {
            UpgradeManager.getInstance().removeDownLoadListener(rec)
            screen.destroy()
        }
    }

    @Test
    fun failedDownloadToastsAndSmallFileIsRefused() {
        val screen = Robolectric.buildActivity(UpgradeActivity::class.java,
            check { AppUpgradeUtils().checkUpdate(apk("1.2.1", 121)) }).setup()
        val rec = Rec()
        UpgradeManager.getInstance().addDownLoadListener(rec)
        try {
            val button = screen.get().v<View>(R.id.idd_upg_btn_bg)
            server.enqueue(MockResponse().setResponseCode(500))
            button.performClick()
            until { rec.err != null && ShadowToast.getTextOfLatestToast() != null }
            assertEquals(500, rec.err)
            assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast())
            // After a failed download the progress bar is hidden and the button can be pressed
            // again.
            assertEquals(View.GONE, screen.get().v<View>(R.id.idd_upg_progress).visibility)
            assertTrue(button.isEnabled)

            // Reset so the next wait sees only the error from the second download.
            rec.err = null
            server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(1 shl 20))))
            button.performClick()
            until { rec.err != null }
            assertEquals(UpgradeManager.ERR_ILLEGAL_FILE, rec.err)
            assertNull(rec.path)
            assertTrue(button.isEnabled)
            // A refused file produces no install intent.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            UpgradeManager.getInstance().removeDownLoadListener(rec)
            screen.destroy()
        }
    }

    @Test
    fun manualCheck() {
        val u = AppUpgradeUtils()
        // handled = true means the callback consumes the result and no screen is opened.
        val cb = Cb(handled = true)
        reply()
        assertNull(check { u.checkUpdate(cb) })
        assertEquals(120L, cb.ok!!.versionCode)
        assertNull(times) // a manual check is not counted

        cb.handled = false
        reply()
        assertEquals(UpgradeActivity::class.java.name, check { u.checkUpdate(cb) }!!.component!!.className)
        UpgradeManager.getInstance().markIdle()

        reply(code = 100)
        cb.ok = null
        assertNull(check { u.checkUpdate(cb) })
        // An up-to-date version reaches onFailure with code 10000.
        assertEquals(10000 to "当前已经是最新版本", cb.fail)
        assertNull(cb.ok)

        val second = Cb()
        reply()
        // The second check starts while the first is still running, and it fails with code -1.
        check { u.checkUpdate(Cb()); u.checkUpdate(second) }
        assertEquals(-1, second.fail!!.first)
    }

    @Test
    fun handedInInfoReplacesOneRequest() {
        val u = AppUpgradeUtils()
        // Update info handed in directly is used in place of the API reply.
        val result = UpdateInfoResult().apply {
            status = 1; version = "1.2.0"; versionCode = 120; newFeature = "新功能"
            downloadUrl = server.url("/app.apk").toString()
        }
        val shown = check { u.checkUpdate(result) }!!.getSerializableExtra("apk_info") as ApkInfo
        assertEquals("1.2.0" to "新功能", shown.versionName to shown.content)
        assertEquals(0, server.requestCount)
        UpgradeManager.getInstance().markIdle()

        reply(code = 130)
        assertNotNull(check { u.checkUpdate() })
        // A plain check afterwards makes exactly one request.
        assertEquals(1, server.requestCount)
        UpgradeManager.getInstance().markIdle()

        // Handing in an ApkInfo skips the request as well.
        assertNotNull(check { u.checkUpdate(apk("1.4.0", 140)) })
        assertEquals(1, server.requestCount)
    }
}
