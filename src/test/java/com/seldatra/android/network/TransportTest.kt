package com.seldatra.android.network

import android.Manifest
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.seldatra.android.common.util.TimeUtils
import com.seldatra.android.network.callback.BitmapRequestCallback
import com.seldatra.android.network.callback.FileRequestCallback
import com.seldatra.android.network.exception.NetworkException
import com.seldatra.android.network.okhttp.OKhttpRequestImpl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TransportTest : ServerTest() {
    private fun download(path: String, off: Long, req: Request): Pair<Box<File>, List<Pair<Long, Long>>> {
        val b = Box<File>(); val prog = mutableListOf<Pair<Long, Long>>()
        RequestManager.get(req, object : FileRequestCallback(path, off) {
            override fun onProgress(state: Int, progress: Long, size: Long) { prog += progress to size }
            override fun onSuccess(r: ResponseResult<File>) = b.set("ok", r)
            override fun onFailed(r: ResponseResult<File>) = b.set("fail", r)
        })
        return b.await() to prog
    }

    @Test fun fileDownloadWithProgressAndResume() {
        val f = File(app.cacheDir, "dl/f.bin")
        ok("x".repeat(5000))
        val (b, prog) = download(f.path, 0, Request(u("/f")).param("v", 1))
        assertEquals(f, b.res!!.data)
        assertEquals(5000L, f.length())
        assertEquals(5000L to 5000L, prog.last())
        assertEquals("/f?v=1", s.takeRequest().path)
        f.writeText("abc"); ok("def")
        val (_, p2) = download(f.path, 3, Request(u("/f")).header("Range", "bytes=3-"))
        assertEquals("abcdef", f.readText())
        assertEquals(6L to 6L, p2.last())
        assertEquals("bytes=3-", s.takeRequest().getHeader("Range"))
    }

    @Test fun bitmapDecodedWithinMaxSize() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        s.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        val b = Box<Bitmap>()
        RequestManager.get(Request(u("/i.png")), object : BitmapRequestCallback(30, 30) {
            override fun onSuccess(r: ResponseResult<Bitmap>) = b.set("ok", r)
            override fun onFailed(r: ResponseResult<Bitmap>) = b.set("fail", r)
        })
        val bm = b.await().res!!.data
        assertTrue(bm.width in 15..30 && bm.width == 2 * bm.height)
    }

    @Test fun timeoutHeaderDateCorrectionAndCancelByTag() {
        s.enqueue(MockResponse().setBody("a").addHeader("Date", "Sun, 06 Nov 1994 08:49:37 GMT"))
        val c = Cb<String>(String::class.java)
        RequestManager.get(Request(u("/t")).timeout(3000, 3000, 3000), c)
        c.b.await()
        val f = TimeUtils::class.java.getDeclaredField("lastCheckedServerTime").apply { isAccessible = true }
        try {
            assertEquals(784111777000.0, TimeUtils.getCorrectedLocal().toDouble(), 60000.0)
        } finally { f.setLong(null, -1L) }
        assertEquals(null, s.takeRequest().getHeader("_idd_timeout"))
        repeat(2) { s.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)) }
        val a = Cb<String>(String::class.java); val z = Cb<String>(String::class.java)
        RequestManager.get(Request(u("/a")).tag("a"), a)
        RequestManager.get(Request(u("/z")).tag("z"), z)
        RequestManager.cancel("a")
        assertTrue(a.b.await().res!!.exception is NetworkException)
        assertFalse(z.b.l.await(300, TimeUnit.MILLISECONDS))
        RequestManager.cancelAll()
        assertEquals("fail", z.b.await().how)
    }

    private fun net(type: Int?) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })
        NetworkMonitor.check()
    }

    @Test fun cachePolicies() = withImpl(OKhttpRequestImpl(RequestOptions.Builder().cache(File(app.cacheDir, "http"), 1f).build())) {
        fun get(p: Int, path: String = "/c") = Cb<String>(String::class.java).also {
            RequestManager.get(Request(u(path), true).cache(p, 60), it) }.b
        s.enqueue(MockResponse().setBody("v0").addHeader("Cache-Control", "max-age=60"))
        ok("v1")
        s.enqueue(MockResponse().setBody("v2").addHeader("ETag", "e").addHeader("Cache-Control", "max-age=0"))
        s.enqueue(MockResponse().setResponseCode(304))
        assertEquals("v0", get(Request.CACHE_DEFAULT).res!!.data)
        assertEquals("v0", get(Request.CACHE_READ_CACHE).res!!.data)
        assertEquals("v1", get(Request.CACHE_FORCE_NETWORK).res!!.data)
        assertEquals("v2", get(Request.CACHE_DEFAULT, "/e").res!!.data)
        val nm = get(Request.CACHE_DEFAULT, "/e")
        assertEquals(listOf("nm", "v2", 304), listOf(nm.how, nm.res!!.data, nm.res!!.httpCode))
        assertEquals(4, s.requestCount)
        try {
            net(null)
            assertEquals("v2", get(Request.CACHE_READ_CACHE_WHEN_NO_NETWORK, "/e").res!!.data)
            assertEquals("fail", get(Request.CACHE_READ_CACHE_WHEN_NO_NETWORK, "/none").how)
            assertEquals(4, s.requestCount)
        } finally { net(ConnectivityManager.TYPE_WIFI) }
    }

    @Test fun networkMonitorAvailabilityAndType() {
        net(ConnectivityManager.TYPE_WIFI)
        assertTrue(NetworkMonitor.isWIFI())
        assertEquals("WIFI", NetworkMonitor.convertTypeName())
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        net(ConnectivityManager.TYPE_MOBILE)
        assertEquals("4G", NetworkMonitor.convertTypeName())
        assertFalse(NetworkMonitor.isWIFI())
        net(null)
        assertEquals("未知", NetworkMonitor.convertTypeName())
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(listOf(false, false, true), List(3) { NetworkMonitor.available() })
    }

    @Test fun absHostEnvironments() {
        val h = object : AbsHost() {
            override fun dev() = "d"; override fun pro() = "p"; override fun qa() = "q"; override fun yz() = "y"
        }
        try {
            assertEquals(listOf("p", "y", "q", "d", "p", "p"), listOf(0, 1, 2, 3, 9, -5).map { AbsHost.inject(it); h.host })
            assertEquals(0, AbsHost.env())
            AbsHost.inject(2)
            assertEquals("q/a/b", h.api("a", "", null, "b"))
        } finally { AbsHost.inject(0) }
    }
}
