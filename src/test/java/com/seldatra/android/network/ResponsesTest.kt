/*
 * Response-side tests. They check how a reply is converted by its declared type, routed to
 * success, failure or not-modified, and how transport errors map to exception types and messages.
 * The small types at the top exercise field mapping with @ResultMapping and a custom Gson adapter
 * named by @TypeAdapter. call queues one reply and sends a GET to /x with 500 ms timeouts, and the
 * tests read its result without await.
 */
package com.seldatra.android.network

import com.google.gson.Gson
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.seldatra.android.network.annotation.ResultMapping
import com.seldatra.android.network.annotation.TypeAdapter
import com.seldatra.android.network.exception.NetworkException
import com.seldatra.android.network.exception.NoNetworkPermissionException
import com.seldatra.android.network.exception.ParseException
import com.seldatra.android.network.exception.TimeOutException
import com.seldatra.android.network.okhttp.OKhttpRequestImpl
import com.seldatra.android.network.okhttp.convert.JsonConvert
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Type
import java.net.InetAddress
import java.net.ServerSocket

class Item { var name: String? = null }
/**
 * The reply's "c" field is taken as the response code and "m" as the message.
 */
class Mapped { @JvmField @ResultMapping("code") var c = 0; @JvmField @ResultMapping("message") var m: String? = null }
@TypeAdapter(Upper::class) class Shout(val s: String)
/**
 * Reads a JSON string into Shout upper-cased; write produces nothing.
 */
class Upper : TypeAdapterFactory {
    override fun <T> create(g: Gson, t: TypeToken<T>): com.google.gson.TypeAdapter<T> = object : com.google.gson.TypeAdapter<Any>() {
        override fun write(w: JsonWriter, v: Any?) {}
        override fun read(r: JsonReader) = Shout(r.nextString().uppercase())
    } as com.google.gson.TypeAdapter<T>
}

@RunWith(RobolectricTestRunner::class)
class ResponsesTest : ServerTest() {
    private fun <T> call(t: Type, body: String? = null, code: Int = 200, okCode: Int = 99,
                         mr: MockResponse = MockResponse().setResponseCode(code).setBody(body ?: "")): Box<T> {
        s.enqueue(mr)
        // The callers read the Box right away, which relies on the callback having run before get
        // returns.
        return Cb<T>(t, okCode).also { RequestManager.get(Request(u("/x"), true).timeout(500, 500, 500), it) }.b
    }

    @Test fun responseResultThroughRequestManager() {
        s.enqueue(MockResponse().setBody("{\"code\":0,\"message\":\"m\",\"data\":{\"name\":\"n\"}}").addHeader("X-A", "1"))
        val cb = Cb<Item>(type<ResponseResult<Item>>())
        RequestManager.get(Request(u("/r")), cb)
        val r = cb.b.await().res!!
        assertEquals("ok", cb.b.how)
        assertEquals("n", r.data.name)
        assertEquals("m", r.message)
        assertEquals(200, r.httpCode)
        // Response headers are exposed on the result.
        assertEquals("1", r.headers["X-A"])
    }

    @Test fun bodyKinds() {
        // Code 7 is not the default success code 99, so the reply fails; with okCode = 7 the same
        // shape succeeds.
        val m = call<Mapped>(Mapped::class.java, "{\"c\":7,\"m\":\"bad\"}")
        assertEquals(listOf("fail", 7, "bad"), listOf(m.how, m.res!!.code, m.res!!.message))
        assertEquals("ok", call<Mapped>(Mapped::class.java, "{\"c\":7}", okCode = 7).how)
        assertEquals("plain", call<String>(String::class.java, "plain").res!!.data)
        assertEquals(1, call<JSONObject>(JSONObject::class.java, "{\"a\":1}").res!!.data.getInt("a"))
        assertEquals(2, call<JSONArray>(JSONArray::class.java, "[1,2]").res!!.data.length())
        assertEquals("HI", call<Shout>(Shout::class.java, "\"hi\"").res!!.data.s)
        // With no "message", "err_msg" becomes the message, and a non-OK code goes to onFailed.
        val v = call<Void>(type<ResponseResult<Void>>(), "{\"code\":3,\"err_msg\":\"no\",\"data\":{\"a\":1}}")
        assertEquals(listOf("fail", 3, "no"), listOf(v.how, v.res!!.code, v.res!!.message))
        // HTTP 304 goes to onNotModified.
        assertEquals("nm", call<Item>(type<ResponseResult<Item>>(), code = 304).how)
        val plain = Response.Builder().request(okhttp3.Request.Builder().url(u("/")).build()).protocol(Protocol.HTTP_1_1)
            .code(200).message("OK").body(ResponseBody.create(null, "{\"name\":\"n\"}")).build()
        // JsonConvert can also parse a bare object from a hand-built Response, with no wrapper.
        assertEquals("n", JsonConvert<Item>(Item::class.java).convertResponse(plain)!!.name)
    }

    @Test fun failuresCarryExceptionAndText() {
        val t = type<ResponseResult<Item>>()
        val h = call<Item>(t, "{\"message\":\"boom\"}", 500).res!!
        // On HTTP 500 both code and httpCode are 500, and the message is taken from the body.
        assertEquals(listOf(500, 500, "boom"), listOf(h.code, h.httpCode, h.message))
        // A body that is not JSON yields a ParseException with a fixed message.
        val p = call<Item>(t, "<html>").res!!
        assertTrue(p.exception is ParseException)
        assertEquals("数据解析失败", p.message)
        // Binds a free port and closes it at once, so nothing listens there and the connection
        // fails.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val n = Cb<Item>(t).also { RequestManager.get(Request("http://127.0.0.1:$port/", true), it) }.b.res!!
        // The exception class must be exactly NetworkException, not a subclass, and the code is
        // -1.
        assertTrue(n.exception!!.javaClass == NetworkException::class.java && n.code == -1)
        assertEquals("网络不可用，请检查网络设置", n.exception!!.message)
        val start = System.currentTimeMillis()
        // The server stays silent, so the 500 ms timeouts fire well within the 5 s bound, and the
        // failure counts as a network exception.
        val o = call<Item>(t, mr = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)).res!!
        assertTrue(System.currentTimeMillis() - start < 5000 && o.exception is TimeOutException && o.isNetworkException)
        assertEquals("网络请求超时，请稍后重试", o.exception!!.message)
        // An interceptor throwing SecurityException stands for a missing INTERNET permission,
        // which maps to NoNetworkPermissionException.
        val deny = Interceptor { throw SecurityException("Permission denied (missing INTERNET permission?)") }
        val d = withImpl(OKhttpRequestImpl(RequestOptions.Builder().build(), deny)) { call<Item>(t, "").res!! }
        assertTrue(d.exception is NoNetworkPermissionException && d.code == -1)
        assertEquals("没有网络访问权限", d.exception!!.message)
    }

    @Test fun responseInterceptorRunsFirst() {
        val cb = Cb<Item>(type<ResponseResult<Item>>())
        val seen = mutableListOf<String>()
        // The interceptor records how as still "", proving it runs before the callback, and its
        // message change is what onSuccess receives.
        val opts = RequestOptions.Builder().responseInterceptor(IResponseInterceptor<Item> {
            seen += cb.b.how; it.message = "x" }).build()
        withImpl(OKhttpRequestImpl(opts)) {
            ok("{\"code\":0,\"message\":\"srv\"}")
            RequestManager.post(Request(u("/i")), cb)
            assertEquals("x", cb.b.await().res!!.message)
        }
        assertEquals(listOf(""), seen)
    }
}
