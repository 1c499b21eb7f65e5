/*
 * Covers the non-UI helpers: digests, Gson-based JSON, the SharedPreferences wrapper, storage
 * sizes, date parsing and server-time correction, and list helpers. Robolectric supplies the
 * application context, the StatFs shadow and the main looper clock. time() changes the default
 * time zone and TimeUtils' static server-time state, and puts both back in finally blocks so later
 * tests see neither change.
 */
package com.seldatra.android

import android.os.Environment
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.seldatra.android.common.util.*
import com.seldatra.android.common.util.TimeUtils as T
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A Gson model: the null s is left out of toJson, and whole doubles print without a fraction
     * ("a":2).
     */
    class P(val a: Double, val b: Double, val s: String?)

    /**
     * Handles only String: the writer prefixes the tag and the reader returns the raw string.
     * Other types get null, so Gson picks its own adapter for them.
     */
    abstract class Tag(private val tag: String) : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <X> create(gson: Gson, type: TypeToken<X>): TypeAdapter<X>? =
            if (type.rawType != String::class.java) null else object : TypeAdapter<String>() {
                override fun write(out: JsonWriter, value: String?) { out.value(tag + value) }
                override fun read(r: JsonReader) = r.nextString()
            } as TypeAdapter<X>
    }
    class TagA : Tag("a:")
    class TagB : Tag("b:")

    @Test
    fun digests() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"))
        /**
         * The byte values wrap as it * 7 grows past a byte. The same data is hashed from an array,
         * a file and a stream, and all three must equal the JDK's SHA-256.
         */
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val sha = DigestUtils("SHA-256")
        val want = MessageDigest.getInstance("SHA-256").digest(bytes)
        val file = File(app.cacheDir, "d.bin").apply { writeBytes(bytes) }
        assertArrayEquals(want, sha.digest(bytes))
        assertArrayEquals(want, sha.digest(file))
        assertArrayEquals(want, sha.digest(ByteArrayInputStream(bytes)))
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("中文".toByteArray()), MD5Utils.digest("中文"))
        /**
         * An unknown algorithm name has to surface as NoSuchAlgorithmException.
         */
        assertThrows(NoSuchAlgorithmException::class.java) { DigestUtils("NOPE").digest("x") }
    }

    @Test
    fun json() {
        assertEquals("""{"a":2,"b":-2.5}""", JSONUtils.toJson(P(2.0, -2.5, null)))
        val p = JSONUtils.fromJson("""{"a":3,"b":1.25,"s":"x"}""", P::class.java)!!
        assertEquals(listOf(3.0, 1.25, "x"), listOf(p.a, p.b, p.s))
        // Malformed JSON returns null and throws nothing, for both the Class and the Type
        // overloads.
        assertNull(JSONUtils.fromJson("{bad", P::class.java))
        val t = object : TypeToken<List<Int>>() {}.type
        assertEquals(listOf(1, 2), JSONUtils.fromJson<List<Int>>("[1,2]", t))
        assertNull(JSONUtils.fromJson<List<Int>>("[x}", t))
        val g = JSONUtils.newGson(TagA())
        assertEquals(listOf("\"a:x\"", "\"b:x\""), listOf(g.toJson("x"), JSONUtils.newGson(TagB()).toJson("x")))
        assertSame(g, JSONUtils.newGson(TagA()))
    }

    @Test
    fun sharedPreferences() {
        val sp = SPUtils.getInstance("common_test")
        assertSame(sp, SPUtils.getInstance("common_test"))
        // Starts from empty so values from earlier runs cannot satisfy the assertions.
        sp.clear(true)
        sp.setValue("s", "v"); sp.setValue("i", 3, true); sp.setValue("l", 4L); sp.setValue("f", 1.5f)
        sp.setValue("b", true); sp.setValue("set", setOf("a", "b"))
        val i: Any = 9
        val set: Any = setOf("x")
        sp.setValue("ai", i); sp.setValue("as", set)
        assertEquals(listOf("v", 3, 4L, 1.5f, true, setOf("a", "b"), 9),
            listOf(sp.getValue("s"), sp.getValue("i", 0), sp.getValue("l", 0L), sp.getValue("f", 0f),
                sp.getValue("b", false), sp.getStringSet("set"), sp.getValue("ai", 0)))
        assertFalse(sp.contains("as"))
        // A missing key returns the given default.
        assertEquals("d", sp.getValue("none", "d"))
        // A different name is a separate preferences file, so "s" is not visible there.
        assertFalse(SPUtils.getInstance("common_test2").contains("s"))
        sp.remove("s")
        assertFalse(sp.contains("s"))
        sp.clear()
        assertFalse(sp.contains("i"))
    }

    @Test
    fun storage() {
        // 1572864 is 1.5 × 1048576, so it prints "1.5MB". 2560 is 2.5 KB but prints "2KB",
        // dropping the fraction. 1023 stays in bytes.
        assertEquals(listOf("1.5MB", "2KB", "1023B"),
            listOf(1572864L, 2560L, 1023L).map { StorageUtils.formatFileSize(it) })
        val root = File(app.cacheDir, "tree")
        File(root, "a/b").mkdirs()
        File(root, "a/b/x.txt").writeText("x")
        // The whole nested tree is removed. Deleting the same path again returns false.
        assertTrue(StorageUtils.delete(root))
        assertEquals(listOf<String>(), app.cacheDir.list()!!.filter { it.startsWith("tree") })
        assertFalse(StorageUtils.delete(root))
        // The stats are registered on cacheDir only, yet a missing path under it gets them too.
        // With 4096-byte blocks: free is 1,000,000 × 4096, total is 2,000,000 × 4096 and available
        // is 100 × 4096.
        ShadowStatFs.registerStats(app.cacheDir, 2_000_000, 1_000_000, 100)
        val missing = File(app.cacheDir, "no/such").path
        assertEquals(4_096_000_000L, StorageUtils.getFreeSpace(missing))
        assertEquals(8_192_000_000L, StorageUtils.getTotalSize(missing))
        assertEquals(409_600L, StorageUtils.getAvailableSize(missing))
        assertFalse(StorageUtils.hasNoMoreFreeSpace(missing))
        // 2559 blocks of 4096 bytes is one block short of 10 MiB, and the test expects that to
        // count as no more free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000, 5000, 2559)
        assertEquals(2559 * 4096L, StorageUtils.availableStorage)
        assertTrue(StorageUtils.hasNoMoreFreeSpace())
    }

    @Test
    fun time() {
        val t = 1528338854000L // 2018-06-07T02:34:14Z
        // Each key is the same instant written in the pattern that checkDateFormat must detect.
        // Zoneless strings are read as UTC+8, which is why 10:34:14 in them equals 02:34:14Z.
        val s = mapOf("2018-06-07 10:34:14" to T.LONG_DATE_FORMAT_NO_MS,
            "Thu Jun 07 2018 10:34:14 GMT+8:00" to T.FORMAT_DATE_GMT_YYYY,
            "Thu Jun 07 10:34:14 GMT+8:00 2018" to T.FORMAT_DATE_GMT_ZONE, "Thu, 07 Jun 2018 02:34:14 GMT" to T.FORMAT_DATE_GMT,
            "2018-06-07T10:34:14.000+0800" to T.LONG_DATE_FORMAT_WITH_MS_ZONE,
            "2018-06-07T10:34:14+0800" to T.LONG_DATE_FORMAT_WITH_ZONE, "2018-06-07T10:34:14.000" to T.LONG_DATE_FORMAT_WITH_T,
            "2018-06-07T02:34:14Z" to T.LONG_DATE_FORMAT_WITH_T_Z)
        assertEquals(s.values.toList(), s.keys.map { T.checkDateFormat(it) })
        // An empty string falls back to LONG_DATE_FORMAT_WITH_T.
        assertEquals(T.LONG_DATE_FORMAT_WITH_T, T.checkDateFormat(""))
        assertEquals(s.map { t }, s.keys.map { T.cvtRemoteToLocal(it) })
        // An unparsable string gives -1 rather than throwing.
        assertEquals(-1L, T.cvtRemote2Local("garbage"))
        assertEquals("2018-06-07T10:34:14.000", T.cvtLocalToRemote(t))
        val c = Calendar.getInstance().apply { set(2020, 0, 1, 23, 50, 0) }.timeInMillis
        // 23:50 plus 20 minutes is 00:10 the next day, so diffDays counts calendar-day boundaries,
        // not 24-hour spans. Reversing the arguments gives -1.
        assertEquals(listOf(1L, -1L, 0L), listOf(T.diffDays(c, c + 1_200_000), T.diffDays(c + 1_200_000, c), T.diffDays(c, c)))
        val zone = TimeZone.getDefault()
        try { // 2026-03-07 noon to 2026-03-09 noon crosses New York's 23-hour spring-forward day
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            val d = Calendar.getInstance().apply { set(2026, 2, 7, 12, 0, 0) }.timeInMillis
            // 47 hours across the 23-hour day lands on noon two days later, so the result is 2.
            assertEquals(2L, T.diffDays(d, d + 47 * 3_600_000L))
        } finally { TimeZone.setDefault(zone) }
        try {
            // After syncing to 1,000,000 ms, 3 s of shadow clock pass. The later 0 and "garbage"
            // are ignored, so the corrected local time is 1,003,000.
            T.setServerTime(1_000_000L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            T.setServerTime(0L)
            T.setServerTime("garbage")
            assertEquals(1_003_000L, T.getCorrectedLocal())
            T.setServerTime("Thu, 07 Jun 2018 02:34:14 GMT")
            // The clock has not moved since the sync, so the corrected time equals t exactly.
            assertEquals(t, T.currentCorrectedTimeMillis())
            // 10:34:24 read as UTC+8 is 10 s after t. Under the custom pattern, 10:33:14 is 60 s
            // before t. "x" cannot be parsed and gives null.
            assertEquals(10_000L, T.computeTimeDiff("2018-06-07 10:34:24"))
            assertEquals(-60_000L, T.computeTimeDiff("2018/06/07 10:33:14", "yyyy/MM/dd HH:mm:ss"))
            assertNull(T.computeTimeDiff("x"))
        } finally { // back to "never synced"
            T::class.java.getDeclaredField("lastCheckedServerTime").apply { isAccessible = true }.set(null, -1L)
        }
    }

    @Test
    fun arrays() {
        val l = mutableListOf(1, 2, 1, 1, 3, 2)
        // Duplicates are removed in place and the first occurrence of each value keeps its order.
        assertEquals(3, ArrayUtils.distinctList(l))
        assertEquals(listOf(1, 2, 3), l)
        val abc = listOf("a", "b", "c")
        // A null separator falls back to a comma, and an empty list joins to "".
        assertEquals(listOf("a,b,c", "a;b;c", "a,b,c", ""),
            listOf(ArrayUtils.join(abc), ArrayUtils.join(abc, ';'), ArrayUtils.join(abc, null),
                ArrayUtils.join(listOf())))
        assertTrue(ArrayUtils.addDistinctEntry(l, 4))
        // A second add of 4 and an add to a null list both return false.
        assertFalse(ArrayUtils.addDistinctEntry(l, 4) || ArrayUtils.addDistinctEntry(null, 4))
        // From 5, 1, 6, 5 only 5 and 6 are new (1 is present and the second 5 is a repeat), so 2
        // entries are added.
        assertEquals(2, ArrayUtils.addDistinctList(l, listOf(5, 1, 6, 5)))
        // l is now 1 through 6, and invertList returns it reversed.
        assertEquals(listOf(6, 5, 4, 3, 2, 1), ArrayUtils.invertList(l))
    }
}
