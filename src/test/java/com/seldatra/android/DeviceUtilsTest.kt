/*
 * Checks device id generation, device names and feature checks. The id is cached in the static
 * sDeviceId and saved in SharedPreferences under common_device_id. The second test clears that
 * cache and installs a fresh handler before each generation, then puts back the default handler
 * and the original cached value in finally.
 */
package com.seldatra.android

import android.content.Context
import android.provider.Settings
import com.seldatra.android.common.util.DeviceRule
import com.seldatra.android.common.util.DeviceUtils
import com.seldatra.android.common.util.SPUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns canned values for custom source types, records which types it was asked for in
     * asked, and records which source produced the final id in last.
     */
    class H(private val rule: DeviceRule, private val ids: Map<String, String?>) : DeviceUtils.DefaultDeviceHandler() {
        val asked = ArrayList<String>()
        var last = ""
        override val deviceRule get() = rule
        override fun onCustomHandle(context: Context, type: String): String? = ids[type].also { asked.add(type) }
        override fun onLastHandle(deviceId: String?, type: String) { last = type }
    }

    @Test
    fun deviceIdNameAndFeatures() {
        val id = DeviceUtils.getDeviceId()
        assertEquals(AppRuntime.deviceId, id)
        assertTrue(id.length >= 10)
        ShadowBuild.setManufacturer("ABC")
        ShadowBuild.setModel("ABC X1")
        // The manufacturer is added only when the model does not already start with it: "ABC X1"
        // stays as it is and "X1" becomes "ABC X1".
        assertEquals("ABC X1", DeviceUtils.getDeviceName())
        ShadowBuild.setModel("X1")
        assertEquals("ABC X1", DeviceUtils.getDeviceName())
        assertTrue(DeviceUtils.haveGPS(app) && DeviceUtils.haveGravity(app) && DeviceUtils.haveWifi(app))
        assertTrue(DeviceUtils.haveBluetooth(app))
        // With a null context, every feature check reports false.
        assertFalse(DeviceUtils.haveGPS(null) || DeviceUtils.haveGravity(null) || DeviceUtils.haveWifi(null))
    }

    @Test
    fun sourcesValidityPaddingAndStoredId() {
        val cache = DeviceUtils::class.java.getDeclaredField("sDeviceId").apply { isAccessible = true }
        val orig = cache.get(null)
        val sp = SPUtils.getInstance()
        fun gen(h: H): String {
            cache.set(null, "")
            DeviceUtils.setDeviceHandler(h)
            val id = DeviceUtils.getDeviceId()
            var n = 0 // saved for the next start, on its own thread
            while (sp.getValue("common_device_id", "") != id && n++ < 500) Thread.sleep(10)
            assertEquals(id, sp.getValue("common_device_id", ""))
            return id
        }
        try {
            // stored id valid but shorter than minLen: sources in rule order, first valid wins
            sp.setValue("common_device_id", "abc12", true)
            Settings.System.putString(app.contentResolver, Settings.System.ANDROID_ID, " aaab1 ")
            // SERIAL gives nothing usable and X1's value is refused. ANDROID_ID is trimmed to
            // "aaab1" and left-padded with 'x' to length 8, so X2 is never asked.
            val rule = DeviceRule(8, -1, 'x', arrayListOf("SERIAL", "X1", "ANDROID_ID", "X2"))
            var h = H(rule, mapOf("X1" to "AAAA", "X2" to "good12345"))
            assertEquals("xxxaaab1", gen(h))
            assertEquals(listOf("X1"), h.asked)
            assertEquals("ANDROID_ID", h.last)
            // nothing valid (stored placeholder too): a UUID
            sp.setValue("common_device_id", "zx1g42cpjd", true)
            // Every value here must be refused, so the chain ends in a random UUID and last
            // becomes "UUID".
            val bad = mapOf("A" to "unknown", "B" to "my0123456789x", "C" to "xAbCdEfx", "D" to null, "E" to "", "G" to "7")
            h = H(DeviceRule(supportTypes = ArrayList(bad.keys)), bad)
            val uuid = gen(h)
            assertTrue(uuid.matches(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
            assertEquals(listOf("UUID", bad.keys.toList()), listOf(h.last, h.asked))
            // the stored id is used before any source
            h = H(DeviceRule(supportTypes = arrayListOf("X1")), mapOf("X1" to "other12345"))
            assertEquals(uuid, gen(h))
            // "SP" as the source and an empty asked list show that no custom source was consulted.
            assertEquals(listOf("SP", listOf<String>()), listOf(h.last, h.asked))
        } finally {
            DeviceUtils.setDeviceHandler(DeviceUtils.DefaultDeviceHandler())
            cache.set(null, orig)
        }
    }
}
