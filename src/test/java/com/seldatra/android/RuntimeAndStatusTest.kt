/*
 * Tests AppRuntime as MainApplication sets it up, AppStatus activity tracking and listener
 * callbacks, the executors with Task and STask, logger formatting and injection, AbsCallback
 * dispatch, and mapping of Resource values. PlainActivity is both a real activity and a status
 * listener. HiddenActivity carries ICanNotAsTopActivity, so AppStatus never reports it as the top
 * activity. Tests that swap static state (listeners, the logger, NetLog.OPEN) restore it in
 * finally.
 */
package com.seldatra.android

import android.app.Activity
import android.app.ActivityManager
import android.os.Looper
import android.util.Log as ALog
import androidx.lifecycle.*
import com.seldatra.android.common.analyse.*
import com.seldatra.android.common.executor.*
import com.seldatra.android.framework.repository.Resource
import com.seldatra.android.framework.viewmodel.*
import com.seldatra.android.network.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.*

class PlainActivity : Activity(), IAppStatusListener {
    // Records background-state changes as booleans and activity emptiness as "empty", in the order
    // they arrive.
    val events = ArrayList<Any>()
    override fun onAppInBackgroundChanged(inBackground: Boolean) { events.add(inBackground) }
    override fun onActivityEmpty() { events.add("empty") }
}

class HiddenActivity : Activity(), ICanNotAsTopActivity

@RunWith(RobolectricTestRunner::class)
class RuntimeAndStatusTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

    @Test
    fun runtimeAsSetUpByMainApplication() {
        assertSame(app, AppRuntime.app())
        assertEquals(listOf("ixvolin", "apsandroid", 100L), listOf(AppRuntime.hirer, AppRuntime.channel, AppRuntime.getVersionCode()))
        // The expected user agent ends with the app name, version 1.0.0 and the channel.
        assertEquals(" (/ilisten_android_myteachers_1.0.0_apsandroid)", AppRuntime.getUserAgent())
        val cache = app.externalCacheDir ?: app.cacheDir
        assertEquals(File(cache, "upgrade"), AppRuntime.storage.getCacheDir("upgrade"))
        assertEquals(cache.parentFile, AppRuntime.storage.getStoragePath())
        assertTrue(AppRuntime.storage.getFileDir("f").path.endsWith("f"))
        // The explicit version code and name replace the package's values, and the channel "a_b_c"
        // is stored with its underscores removed as "abc".
        AppRuntime.preInit(app, "c", "h", "a_b_c", 7L, "7.1") // explicit versions win
        assertEquals(listOf(7L, "7.1", "abc"), listOf(AppRuntime.getVersionCode(), AppRuntime.getVersionName(), AppRuntime.channel))
    }

    @Test
    fun appStatus() {
        // as in a fresh process: no activities left alive by other tests
        (AppStatus::class.java.getDeclaredField("activityLinkedList").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val l = PlainActivity()
        AppStatus.registerAppStatusListener(l)
        AppStatus.registerAppStatusListener(l)
        try {
            val a = Robolectric.buildActivity(PlainActivity::class.java).setup()
            AppStatus.registerAppStatusListener(a.get())
            // Discards anything recorded during setup so only the changes below are counted.
            l.events.clear()
            assertSame(a.get(), AppStatus.topActivity())
            assertFalse(AppStatus.isInBackground)
            a.pause()
            val h = Robolectric.buildActivity(HiddenActivity::class.java).setup()
            a.stop()
            // HiddenActivity is the only activity in front, and it cannot be top, so topActivity
            // is null. No background event fires because it is still started.
            assertNull(AppStatus.topActivity())
            assertEquals(listOf<Any>(), l.events)
            h.pause().stop()
            // With both activities stopped, the app counts as in the background.
            assertTrue(AppStatus.isInBackground)
            h.destroy() // a stopped activity is still alive
            assertFalse(AppStatus.hasNoActivity)
            // Resuming a brings the app back to the foreground, which fires the false event.
            a.restart().resume()
            assertSame(a.get(), AppStatus.topActivity())
            assertFalse(AppStatus.hasNoActivity)
            // closeApp finishes the remaining activity; its lifecycle is then driven by hand
            // below.
            AppStatus.closeApp()
            assertTrue(a.get().isFinishing)
            a.pause().stop().destroy()
            assertNull(AppStatus.topActivity())
            assertTrue(AppStatus.hasNoActivity)
            // true when both were stopped, false on resume, true when a stopped after closing,
            // then "empty" once a was destroyed.
            assertEquals(listOf<Any>(true, false, true, "empty"), l.events)
            // the destroyed activity was dropped as a listener before onActivityEmpty
            assertEquals(listOf<Any>(true, false, true), a.get().events)
        } finally {
            AppStatus.unregisterAppStatusListener(l)
        }
        assertFalse(AppStatus.isLowMemory(app))
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        // Low memory comes from ActivityManager.MemoryInfo, and the Robolectric process counts as
        // the main process.
        assertTrue(AppStatus.isLowMemory(app) && AppStatus.isMainProcess())
    }

    @Test
    fun executorsAndTasks() {
        val ran = ArrayList<Any?>()
        // The main-thread executor posts the task instead of running it inline, so it runs only
        // once the looper idles.
        AppExecutors.mainThread().execute { ran.add(onMain()) }
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), ran)
        val latch = CountDownLatch(3)
        val off = ArrayList<Boolean>()
        // The three background executors must each run off the main thread. The latch waits up to
        // 5 s for all of them.
        for (e in listOf(AppExecutors.workerThread(), AppExecutors.networkIO(), AppExecutors.diskIO()))
            e.execute { synchronized(off) { off.add(onMain()) }; latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(false, false, false), off)
        val res = ArrayList<String>()
        // The 4 given to the constructor reaches onDoInBackground, giving "8:false", and the
        // main-thread post adds ":true".
        val task = object : Task<Int, String>(4) {
            override fun onDoInBackground(param: Int?) = "${param!! * 2}:${onMain()}"
            override fun onPostExecuteForeground(result: String?) { res.add("$result:${onMain()}") }
        }
        val sTask = object : STask<String>() {
            override fun onDoInBackground() = "s:${onMain()}"
            override fun onPostExecuteForeground(result: String?) { res.add("$result:${onMain()}") }
        }
        AppExecutors.runInWorkerThread(task)
        AppExecutors.runInNetworkIO(sTask)
        // The same STask instance is submitted twice, and both runs deliver, giving two
        // "s:false:true" entries.
        AppExecutors.runInDiskIO(sTask)
        var n = 0
        // Idles the main looper repeatedly so that results posted by the workers get delivered,
        // for about 5 s at most.
        while (res.size < 3 && n++ < 500) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        // Sorted because the executors finish in no fixed order.
        assertEquals(listOf("8:false:true", "s:false:true", "s:false:true"), res.sorted())
    }

    @Test
    fun loggerFormatsInjectsAndNetLogGate() {
        Log.d("T", "{0} of {1}", 2, 5)
        Log.i("T", "{0} it''s")
        Log.w("T", "it''s {0}", "x")
        Log.e("T", "{bad} {0}", 1)
        Log.e("T", RuntimeException("boom"))
        Log.post("why")
        val t = ShadowLog.getLogsForTag("T")
        // With arguments, {n} is replaced and '' becomes '. Without arguments the text is left as
        // it is, '' included. A bad pattern is logged raw. An exception is logged by its message.
        assertEquals(listOf("2 of 5", "{0} it''s", "it's x", "{bad} {0}", "boom"), t.map { it.msg })
        assertEquals(listOf(ALog.DEBUG, ALog.INFO, ALog.WARN, ALog.ERROR, ALog.ERROR), t.map { it.type })
        // Log.post writes under the SimpleLogger tag with a "POST: " prefix.
        assertEquals("POST: why", ShadowLog.getLogsForTag("SimpleLogger").single().msg)
        val open = NetLog.OPEN
        try {
            // Injecting null, or a SimpleLogger built with false, silences logging, so nothing is
            // written under tag Q.
            Log.inject(null)
            Log.d("Q", "silent")
            Log.inject(SimpleLogger(false))
            Log.e("Q", "closed {0}", 1)
            assertTrue(ShadowLog.getLogsForTag("Q").isEmpty())
            Log.inject(SimpleLogger())
            // NetLog writes under IDD_HTTP only while OPEN is true, so only "on 3" appears.
            NetLog.OPEN = false
            NetLog.e("off")
            NetLog.OPEN = true
            NetLog.d("on {0}", 3)
            assertEquals(listOf("on 3"), ShadowLog.getLogsForTag("IDD_HTTP").map { it.msg })
        } finally {
            NetLog.OPEN = open
            Log.inject(SimpleLogger())
        }
    }

    @Test
    fun absCallbackStatus() {
        val got = ArrayList<String?>()
        val cb: Callback<String> = object : AbsCallback<String>() {
            override fun onSucc(res: String?) { got.add("ok $res") }
            override fun onFail(res: String?) { got.add("fail $res") }
        }
        cb.run(Callback.RES_SUC, "a")
        cb.run(Callback.RES_ERR, "b")
        cb.run(0)
        cb.run(2, "c")
        // RES_SUC calls onSucc. RES_ERR, 0 and 2 all call onFail, and run(0) without a result
        // passes null.
        assertEquals(listOf("ok a", "fail b", "fail null", "fail c"), got)
    }

    @Test
    fun resourceTransformations() {
        val src = MutableLiveData<Resource<Int>>()
        val seen = ArrayList<Resource<String>>()
        fun <T> LiveData<T>.watch(to: MutableList<T>) = observeForever { to.add(it) }
        src.mapResource { x, s -> "$x$s" }.watch(seen)
        val orNull = ArrayList<Resource<String>>()
        src.mapResourceOrNull { x, s -> "$x/$s" }.watch(orNull)
        src.value = Resource.success(2, "m")
        src.value = Resource.failed(5, "bad", null)
        src.value = Resource.loading(3)
        shadowOf(Looper.getMainLooper()).idle()
        // mapResource gives the mapper the data and the status name. A failure skips the mapper,
        // leaving data null while keeping error 5 and message "bad". Loading keeps its data 3.
        assertEquals(listOf(listOf("2SUCCESS", 0, "m"), listOf(null, 5, "bad"), listOf("3LOADING", 0, null)),
            seen.map { listOf(it.data, it.error, it.message) })
        // mapResourceOrNull calls the mapper even on failure, with null data, and keeps the FAILED
        // status.
        assertEquals(listOf("2/SUCCESS", "null/FAILED", "3/LOADING"), orNull.map { it.data })
        assertEquals(Resource.Status.FAILED, orNull[1].status)
        // On a single Resource the mapper gets the status and then the data, and runs even when
        // failed: failed("x", 1) maps to "FAILED1".
        assertEquals("FAILED1", Resource.failed("x", 1).mapResource { s, d -> "$s$d" }.data)
        val ok = ResponseResult<Int>().apply { data = 7 }
        val ko = ResponseResult<Int>(9, "no").apply { data = 1 }
        val f = ko.toResource { s, d -> "$s$d" }
        assertEquals(listOf(true, 7, "true7"), listOf(ok.toResource().isOK, ok.toResource().data, ok.toResource { s, d -> "$s$d" }.data))
        // A ResponseResult built with (9, "no") maps to a failed Resource with error 9 and message
        // "no". The mapper receives false and the data 1, and plain toResource still keeps data 1.
        assertEquals(listOf(true, 9, "no", "false1", 1), listOf(f.isFailed, f.error, f.message, f.data, ko.toResource().data))
    }
}
