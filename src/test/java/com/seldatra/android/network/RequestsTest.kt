/*
 * Shared helpers and request-side tests for the network layer. Box blocks on a latch until one
 * callback arrives. Cb routes success, failure and not-modified into its Box, with a configurable
 * success code. withImpl swaps RequestManager's implementation for the length of a block and then
 * restores it. ServerTest gives each test a local MockWebServer. RequestsTest checks how Request
 * builders become paths, methods, headers and bodies through RequestManager and the Sync, K and
 * Live requesters.
 */
package com.seldatra.android.network

import android.net.Uri
import android.os.Looper
import com.google.gson.reflect.TypeToken
import com.seldatra.android.network.okhttp.OKhttpRequestImpl
import com.seldatra.android.network.okhttp.request.ContentUriRequestBody
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class Box<T> {
    /**
     * Latch of one: set records which callback ran and its result, then releases it. await fails
     * the test if nothing arrives within 10 s.
     */
    val l = CountDownLatch(1); var how = ""; var res: ResponseResult<T>? = null
    fun set(h: String, r: ResponseResult<T>) { how = h; res = r; l.countDown() }
    fun await() = apply { assertTrue(l.await(10, TimeUnit.SECONDS)) }
}

/**
 * asOK treats only the given code as success, 99 by default.
 */
open class Cb<T>(private val t: Type, private val ok: Int = 99) : RequestCallback<T>() {
    val b = Box<T>()
    override fun responseType() = t
    override fun asOK(iddCode: Int) = iddCode == ok
    override fun onSuccess(r: ResponseResult<T>) = b.set("ok", r)
    override fun onFailed(r: ResponseResult<T>) = b.set("fail", r)
    override fun onNotModified(r: ResponseResult<T>) = b.set("nm", r)
}

/**
 * An anonymous TypeToken subclass keeps the full generic type, such as ResponseResult<String>, at
 * runtime.
 */
inline fun <reified T> type(): Type = object : TypeToken<T>() {}.type

fun <R> withImpl(impl: IRequest, f: () -> R): R {
    val old = RequestManager.getIRequest()
    RequestManager.init(impl)
    // The previous implementation is restored even when the block throws.
    try { return f() } finally { RequestManager.init(old) }
}

abstract class ServerTest {
    val s = MockWebServer()
    val app get() = RuntimeEnvironment.getApplication()
    @Before fun up() = s.start(InetAddress.getByName("127.0.0.1"), 0)
    @After fun down() = s.shutdown()
    fun u(p: String) = "http://127.0.0.1:${s.port}$p"
    fun ok(body: String, code: Int = 200) = s.enqueue(MockResponse().setResponseCode(code).setBody(body))
}

@RunWith(RobolectricTestRunner::class)
class RequestsTest : ServerTest() {
    @Test fun getThroughRequestManager() {
        assertTrue(RequestManager.getIRequest() is OKhttpRequestImpl)
        ok("hi")
        val cb = Cb<String>(String::class.java)
        // The path is joined to the base with "/", the query already in it is kept, and params
        // follow it: "/api" with "v1?x=1" and y=2 gives "/api/v1?x=1&y=2".
        RequestManager.get(Request(u("/api"), "v1?x=1").param("y", 2).header("H", "v").tag("t"), cb)
        assertEquals("hi", cb.b.await().res!!.data)
        val r = s.takeRequest()
        assertEquals("/api/v1?x=1&y=2", r.path)
        assertEquals("v", r.getHeader("H"))
    }

    @Test fun methodsAndBodies() {
        repeat(8) { ok("ok") }
        val f = File(app.cacheDir, "a.txt").apply { writeText("FILE") }
        val t = String::class.java
        // For HEAD the param goes into the URL; the expected path lists p=1 before the existing
        // q=0.
        SyncRequester.head<String>(Request(u("/h?q=0")).param("p", "1"), t)
        SyncRequester.delete<String>(Request(u("/d")).param("p", "1"), t)
        SyncRequester.put<String>(Request(u("/u")).postBody("[1]"), t)
        // With setSpliceUrl(true) the params appear both in the URL and in the form body, and a
        // repeated name is sent twice.
        SyncRequester.post<String>(Request(u("/f"), "s").param("p", "1").param("p", "2").setSpliceUrl(true), t)
        SyncRequester.post<String>(Request(u("/m")).param("p", "1").addFile("up", f), t)
        SyncRequester.post<String>(Request(u("/j")).postBody("{\"a\":1}"), t)
        SyncRequester.post<String>(Request(u("/b")).addBinary(f), t)
        // A null media type sends the body with no Content-Type header.
        assertEquals("ok", SyncRequester.post<String>(Request(u("/n")).postBody("x").setMediaType(null), t).data)
        // Requests are taken in the order they were sent.
        fun next(line: String, type: String?, body: String) = s.takeRequest().run {
            assertEquals(line, "$method $path")
            assertEquals(type, getHeader("Content-Type")?.substringBefore(';'))
            assertTrue(this.body.readUtf8().contains(body))
        }
        next("HEAD /h?p=1&q=0", null, "")
        next("DELETE /d", "application/x-www-form-urlencoded", "p=1")
        next("PUT /u", "application/json", "[1]")
        next("POST /f/s?p=1&p=2", "application/x-www-form-urlencoded", "p=1&p=2")
        next("POST /m", "multipart/form-data", "filename=\"a.txt\"\r\nContent-Type: text/plain\r\nContent-Length: 4\r\n\r\nFILE")
        next("POST /j", "application/json", "{\"a\":1}")
        next("POST /b", "application/octet-stream", "FILE")
        next("POST /n", null, "x")
        val denied = Uri.parse("content://other.app/secret")
        // The provider throws SecurityException on read, and writing the body is expected to
        // surface it as IOException.
        shadowOf(app.contentResolver).registerInputStreamSupplier(denied) { throw SecurityException("no read permission") }
        assertThrows(IOException::class.java) { ContentUriRequestBody.create(app.contentResolver, denied).writeTo(Buffer()) }
    }

    /**
     * Global params from the options are added to the GET query and appended after the POST's own
     * form fields. Global headers are sent alongside the request's own.
     */
    @Test fun globalParamsFromOptions() = withImpl(OKhttpRequestImpl(
        RequestOptions.Builder().globalParams(mapOf("g" to "1")).globalHeaders(mapOf("G" to "h")).build())) {
        ok(""); ok("")
        SyncRequester.get<String>(Request(u("/g")).header("H", "v"), String::class.java)
        SyncRequester.post<String>(Request(u("/p")).param("a", "2"), String::class.java)
        val g = s.takeRequest()
        assertEquals("/g?g=1", g.path)
        assertEquals(listOf("h", "v"), listOf(g.getHeader("G"), g.getHeader("H")))
        assertEquals("a=2&g=1", s.takeRequest().body.readUtf8())
    }

    @Test fun syncKotlinAndLiveRequesters() {
        repeat(3) { ok("{\"code\":0,\"data\":\"v\"}") }
        val t = type<ResponseResult<String>>()
        assertEquals("v", SyncRequester.get<String>(Request(u("/s")), t).data)
        assertEquals("v", runBlocking { KRequester.post<String>(Request(u("/k")), t) }.data)
        var got: ResponseResult<String>? = null
        // LiveData delivers on the main looper, so the test idles it until the value arrives or 10
        // s pass.
        LiveRequester.put<String>(Request(u("/l")), t).observeForever { got = it }
        val end = System.currentTimeMillis() + 10000
        while (got == null && System.currentTimeMillis() < end) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("v", got!!.data)
        assertEquals(listOf("GET", "POST", "PUT"), List(3) { s.takeRequest().method })
    }
}
