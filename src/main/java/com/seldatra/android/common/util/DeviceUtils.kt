/*
 * Produces, caches and persists a device identifier, and offers simple hardware-presence checks
 * and a display name. getDeviceId returns the cached id or runs genDeviceId. genDeviceId first
 * offers the SP-stored value to the handler's onPreHandle, then tries the rule's supportTypes in
 * order until one passes isValid, and falls back to a random UUID if none does. The chosen id is
 * formatted to the rule's minimum length, cached in sDeviceId and saved to SP and, when "SD" is a
 * supported type, to an external file. The handler supplies the rules and hooks, so it must be set
 * before the first getDeviceId call; later calls only return the cache.
 */
package com.seldatra.android.common.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings

import androidx.core.content.PermissionChecker

import com.seldatra.android.AppExecutors
import com.seldatra.android.AppRuntime

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 设备 DeviceId 常用工具类
 */
object DeviceUtils {
    /**
     * Key under which the formatted id is stored in SPUtils; readDeviceIdFromSP reads it and
     * saveDeviceId writes it.
     */
    private const val SP_KEY_DEVICE_ID = "common_device_id"

    /* device id */
    @Deprecated("OLD")
    private fun SD_FILE(): String? = try {
        // Any Throwable while resolving the storage root yields null, and callers then skip the
        // file read or write.
        val sdRoot = Environment.getExternalStorageDirectory()
        sdRoot.path + "/aps/common/deviceInfo.data"
    } catch (t: Throwable) {
        null
    }

    /**
     * In-memory cache; an empty string means no id has been generated yet, and only genDeviceId
     * assigns it.
     */
    private var sDeviceId = ""
    /**
     * Supplies deviceRule (supportTypes, minLen, padChar) and the pre, custom and last hooks used
     * by genDeviceId and fmtDeviceId.
     */
    private var deviceHandler: DeviceHandler = DefaultDeviceHandler()

    /**
     * Replacing the handler after an id is cached does not change the id that getDeviceId returns.
     */
    fun setDeviceHandler(handler: DeviceHandler) {
        deviceHandler = handler
    }

    /**
     * Returns the cached id, otherwise blocks the calling thread until genDeviceId finishes on
     * Dispatchers.Default. Synchronized, so concurrent first calls all get the one generated id.
     */
    @JvmStatic
    @Synchronized
    @Throws(InterruptedException::class)
    fun getDeviceId(): String {
        if (sDeviceId.isNotEmpty()) {
            return sDeviceId
        }
        // runBlocking holds the calling thread, and the @Synchronized lock, until generation on
        // Dispatchers.Default returns; AppRuntime.app() must already be available.
        return runBlocking(Dispatchers.Default) {
            genDeviceId(AppRuntime.app())
        }
    }

    /**
     * The comparison is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
     * while model "X1" gives "Acme X1" by joining the two with a space.
     */
    @JvmStatic
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        if (manufacturer != null && model != null) {
            return if (model.startsWith(manufacturer)) {
                model
            } else manufacturer + " " + model
        }
        // Returned when either build field is null.
        return "unknow"
    }

    /**
     * 是否支持 GPS
     * @param context 上下文
     * @return 是否
     */
    @JvmStatic
    fun haveGPS(context: Context?): Boolean {
        // Only checks that the location system service can be obtained, not whether any provider
        // is enabled.
        return if (context == null) {
            false
        } else context.getSystemService(Context.LOCATION_SERVICE) != null
    }

    /**
     * 是否支持蓝牙的
     * @param context 上下文
     * @return 是否
     */
    @JvmStatic
    fun haveBluetooth(context: Context?): Boolean {
        // The result depends only on whether a default Bluetooth adapter exists.
        return BluetoothAdapter.getDefaultAdapter() != null
    }

    /**
     * 是否支持重力感应
     * @param context 上下文
     * @return 是否
     */
    @JvmStatic
    fun haveGravity(context: Context?): Boolean {
        return if (context == null) {
            false
        } else context.getSystemService(Context.SENSOR_SERVICE) != null
    }

    /**
     * 是否支持wifi
     * @param context 上下文
     * @return 是否
     */
    @JvmStatic
    fun haveWifi(context: Context?): Boolean {
        // The Wi-Fi service is looked up through the application context rather than the given
        // context.
        return if (context == null) {
            false
        } else context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) != null
    }

    // ############################################################################
    private fun genDeviceId(context: Context): String {
        // With the default handler, the stored value comes back only if it is at least minLen long
        // and valid; otherwise it is null, so the sources below are tried.
        var deviceId = deviceHandler.onPreHandle(context, readDeviceIdFromSP())
        var valid = isValid(deviceId)
        // Records which source produced the id; it is passed to onLastHandle and is "SP" when the
        // stored value was accepted.
        var type = "SP"
        if (!valid) {
            // Sources are tried in list order and the first valid one wins; each failed attempt
            // overwrites deviceId, so the UUID fallback decides what is used after a fully failed
            // loop.
            for (t in deviceHandler.deviceRule.supportTypes) {
                when (t) {
                    "ANDROID_ID" -> {
                        deviceId = getAndroidId(context)
                        type = t
                        valid = isValid(deviceId)
                    }
                    "SERIAL" -> {
                        deviceId = getSerial(context)
                        type = t
                        valid = isValid(deviceId)
                    }
                    "SD" -> {
                        deviceId = readDeviceIdFromSD(context)
                        type = t
                        valid = isValid(deviceId)
                    }
                    else -> {
                        // Type names other than the three built-in ones go to onCustomHandle; the
                        // default handler returns null, which isValid rejects.
                        deviceId = deviceHandler.onCustomHandle(context, t)
                        type = t
                        valid = isValid(deviceId)
                    }
                }
                if (valid) {
                    break
                }
            }
        }

        if (!valid) {
            deviceId = buildUuid()
            type = "UUID"
        }

        // The hook receives the id before trimming and padding.
        deviceHandler.onLastHandle(deviceId, type)
        // The formatted id is cached and saved even when it came from SP, so the stored value is
        // rewritten on each generation.
        sDeviceId = if (deviceId == null) "" else fmtDeviceId(deviceId)
        saveDeviceId(context, sDeviceId)
        return sDeviceId
    }

    /**
     * Trims the id, then left-pads it to minLen with padChar; for example, with minLen 8 and
     * padChar '0', " abc " becomes "00000abc". Longer ids are left unchanged.
     */
    private fun fmtDeviceId(deviceId: String): String {
        val dId = deviceId.trim()
        val minLen = deviceHandler.deviceRule.minLen
        return if (dId.length < minLen) {
            dId.padStart(minLen, deviceHandler.deviceRule.padChar)
        } else dId
    }

    /* device id */
    private fun readDeviceIdFromSP(): String {
        // Defaults to an empty string when nothing is stored; isValid rejects an empty string.
        return SPUtils.getInstance().getValue(SP_KEY_DEVICE_ID, "")
    }

    private fun readDeviceIdFromSD(context: Context): String? {
        // Without read permission the result is null, which genDeviceId treats as invalid and
        // moves on to the next source.
        val checkPermission = PermissionChecker.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
        if (checkPermission != PermissionChecker.PERMISSION_GRANTED) {
            return null
        }
        val filePath = SD_FILE()
        return if (filePath != null) {
            // The file content is converted to a string and trimmed before validation.
            FileUtils.readFile(filePath).toString().trim()
        } else null
    }

    private fun writeDeviceIdToSD(context: Context, deviceId: String?) {
        // Writes only when "SD" is among the supported types and write permission is granted;
        // otherwise it returns without saving.
        if (deviceHandler.deviceRule.supportTypes.contains("SD")) {
            if (PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
                return
            }
            val filePath = SD_FILE()
            if (filePath != null) {
                FileUtils.writeFile(filePath, deviceId, false)
            }
        }
    }

    /**
     * The SP write runs on a new thread, so this method does not wait for it, while the
     * external-file write runs on the calling thread.
     */
    private fun saveDeviceId(context: Context, deviceId: String) {
        //保存到默认存储
        Thread(Runnable { SPUtils.getInstance().setValue(SP_KEY_DEVICE_ID, deviceId) }).start()
        //保存到磁盘文件
        AppExecutors.diskIO()
        writeDeviceIdToSD(context, deviceId)
    }

    /**
     * Android ID
     * @param context 上下文
     * @return id
     */
    private fun getAndroidId(context: Context): String? {
        // Reads the ANDROID_ID value through Settings.System with the app's content resolver.
        return Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)
    }

    /**
     * 获取设备的序列号
     * @param context 上下文
     * @return 序列号，无效时为 null
     */
    @SuppressLint("MissingPermission")
    private fun getSerial(context: Context): String? {
        // On Android Q and later, an empty string is returned, which isValid rejects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        var serial: String? = ""
        // Build.getSerial() is called only when READ_PHONE_STATE is granted; otherwise the value
        // starts empty.
        serial = if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PermissionChecker.PERMISSION_GRANTED) {
            Build.getSerial()
        } else {
            ""
        }
        // Falls back to reading the ro.serialno system property by reflection; any exception is
        // swallowed and the earlier value is kept.
        if (serial.isNullOrEmpty() || !isValid(serial))
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                serial = get.invoke(c, "ro.serialno") as String
            } catch (ignored: Exception) {
            }

        // Invalid serials are reported as null.
        return if (!isValid(serial)) null else serial
    }

    //取UUID
    private fun buildUuid(): String {
        // Random version-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }

    /*
    * 部分品牌有固定值的，需要过滤
    * 有效的返回true
    * */
    private fun isValid(deviceId: String?): Boolean {
        // Rejects null, empty, single-repeated-character, listed and sequential-run ids; all
        // checks use the US-locale lowercase form.
        if (deviceId == null) {
            return false
        }
        val lowerCase = deviceId.lowercase(Locale.US)
        if (lowerCase.isEmpty()) {
            return false
        }
        // Rejects an id made of one character repeated, such as "0000" or "aaaaaa".
        if (someCharsAreTheSame(lowerCase, lowerCase.length)) {
            return false
        }
        // Matching is exact on the lowercased id, so an uppercase variant of a listed value is
        // rejected too.
        val invalidIDlist = arrayOf("unknown", "0123456789abcdef", "zx1g42cpjd")
        if (invalidIDlist.contains(lowerCase)) {
            return false
        }
        // Also rejects any id containing the runs "0123456789" or "abcdef", for example
        // "x0123456789y".
        return if (lowerCase.contains("0123456789")) {
            false
        } else !lowerCase.contains("abcdef")
    }

    private fun someCharsAreTheSame(id: String, length: Int): Boolean {

        // For length 4 the pattern is ".*(.)\1{3,}$": the captured character plus at least 3
        // repeats spans all 4 characters, so "aaaa" matches and "abaa" does not.
        val pattern = ".*(.)\\1{" + (length - 1) + ",}$"
        return id.matches(pattern.toRegex())  //length - 1 次重复
    }


    /**
     * Handler used unless setDeviceHandler replaces it: it creates a DeviceRule lazily, supplies
     * no custom ids, and its final hook does nothing. Being open, it can be subclassed to override
     * single hooks.
     */
    open class DefaultDeviceHandler : DeviceHandler {
        private val _deviceRule: DeviceRule by lazy {
            DeviceRule()
        }

        override val deviceRule: DeviceRule
            get() = _deviceRule

        override fun onPreHandle(context: Context, curDeviceId: String?): String? {
            // The length check uses the stored value before any trimming.
            if (curDeviceId != null && curDeviceId.length >= deviceRule.minLen && isValidDeviceId(curDeviceId)) {
                return curDeviceId
            }
            return null
        }

        override fun isValidDeviceId(deviceId: String?): Boolean {
            return DeviceUtils.isValid(deviceId)
        }

        override fun onCustomHandle(context: Context, type: String): String? {
            return null
        }

        override fun onLastHandle(deviceId: String?, type: String) {
        }
    }
}
