/*
 * Keeps a server-corrected clock and converts between epoch milliseconds and date strings, with a
 * default server zone of GMT+8. setServerTime records a server time together with
 * SystemClock.elapsedRealtime, and getCorrectedLocal adds the time elapsed since then, using
 * System.currentTimeMillis until a positive server time arrives. String input goes through
 * checkDateFormat, which picks a pattern from the string's shape, and then through parse, which
 * returns null on failure. format goes the other way through java.time. The two sync fields are
 * plain fields, written by setServerTime and read by getCorrectedLocal.
 */
package com.seldatra.android.common.util

import android.os.SystemClock
import android.text.TextUtils

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * 通用时间工具方法
 */
object TimeUtils {
    /**
     * While false, format always takes the java.time path; true switches it to SimpleDateFormat,
     * which sets a zone only when one is passed.
     */
    private const val IN_TEST_MODE = false

    /**
     * -1 means no server time has been recorded yet; hasCheckedTime needs a positive value here.
     */
    private var lastCheckedServerTime: Long = -1L
    /**
     * Monotonic reading taken at sync, so later changes to the device wall clock do not shift the
     * corrected time.
     */
    private var lastCheckedLocalElapsedRealtime: Long = -1L
    /**
     * A fixed-offset zone, created on first use.
     */
    private val defServerTimeZone: TimeZone by lazy { TimeZone.getTimeZone("GMT+8") }

    /**
     * True only after setServerTime(Long) has received a positive value.
     */
    private fun hasCheckedTime(): Boolean {
        return lastCheckedServerTime > 0L && lastCheckedLocalElapsedRealtime >= 0L
    }

    @JvmStatic
    fun getCorrectedLocal(): Long {
        return if (hasCheckedTime()) {
            // Example: server time 1_000_000 recorded at elapsed 5_000, now elapsed 8_000, gives
            // 1_003_000.
            lastCheckedServerTime + SystemClock.elapsedRealtime() - lastCheckedLocalElapsedRealtime
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * Null, empty or unparseable strings leave the previous sync unchanged.
     */
    fun setServerTime(serverTime: String?) {
        if (!serverTime.isNullOrEmpty()) {
            cvtRemoteToLocal(serverTime)?.let {
                setServerTime(it)
            }
        }
    }

    fun setServerTime(serverTimeMs: Long) {
        // Zero or negative values are ignored, so the earlier sync stays in force.
        if (serverTimeMs <= 0) return

        this.lastCheckedServerTime = serverTimeMs
        this.lastCheckedLocalElapsedRealtime = SystemClock.elapsedRealtime()
    }

    /**
     * Returns the milliseconds from corrected now until dateStr, positive for a future date; null
     * for empty input, a parse failure or a non-positive parsed time.
     */
    fun computeTimeDiff(dateStr: String?, format: String? = null): Long? {
        if (!dateStr.isNullOrEmpty()) {
            // A null format falls back to the pattern guessed by checkDateFormat.
            val dlTimeMs = if (format == null) cvtRemoteToLocal(dateStr) else cvtRemoteToLocal(dateStr, format)
            if (dlTimeMs != null && dlTimeMs > 0) {
                val curTimeMs = getCorrectedLocal()
                return dlTimeMs - curTimeMs
            }
        }
        return null
    }

    /**
     * 判断日期格式
     */
    @JvmStatic
    fun checkDateFormat(dateStr: String): String {
        if (TextUtils.isEmpty(dateStr)) {
            return LONG_DATE_FORMAT_WITH_T
        }

        var r = dateStr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}".toRegex())
        if (r) {
            return LONG_DATE_FORMAT_NO_MS
        }
        r = dateStr.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z".toRegex())
        if (r) {
            return LONG_DATE_FORMAT_WITH_T_Z
        }
        // "Thu Jun 07 2018 10:34:14 GMT+8:00" splits into 6 tokens with "2018" at index 3, giving
        // YYYY; "Thu Jun 07 10:34:14 GMT+8:00 2018" has "10:34:14" there, giving ZONE.
        if (dateStr.contains(" GMT+")) {
            val timeArr = dateStr.split(" ")
            return if (timeArr.size == 6 && timeArr[3].length == 4) {
                FORMAT_DATE_GMT_YYYY
            } else {
                FORMAT_DATE_GMT_ZONE
            }
        }
        if (dateStr.contains("GMT")) {
            return FORMAT_DATE_GMT
        }
        // Only a '+' offset matches here; a string with a '-' offset falls through to the default
        // pattern.
        if (dateStr.contains("T") && dateStr.contains("+")) {
            return if (dateStr.contains(".")) {
                LONG_DATE_FORMAT_WITH_MS_ZONE
            } else {
                LONG_DATE_FORMAT_WITH_ZONE
            }
        }
        return LONG_DATE_FORMAT_WITH_T
    }

    @JvmStatic
    fun diffDays(beforeTS: Long, afterTS: Long): Long {
        // Both calendars use the device's default zone, so day boundaries are local midnights.
        val cls = Calendar.getInstance()
        cls.timeInMillis = beforeTS
        // Kotlin indexed assignment calls Calendar.set(year, month, date, hourOfDay, minute,
        // second); the assigned 0 is the seconds.
        cls[cls[Calendar.YEAR], cls[Calendar.MONTH], cls[Calendar.DATE], 0, 0] =
            0 // 时分秒在这里无意义，清零
        // The six-argument set leaves milliseconds untouched.
        cls[Calendar.MILLISECOND] = 0

        val cle = Calendar.getInstance()
        cle.timeInMillis = afterTS
        cle[cle[Calendar.YEAR], cle[Calendar.MONTH], cle[Calendar.DATE], 0, 0] = 0 // 时分秒在这里无意义，清零
        cle[Calendar.MILLISECOND] = 0

        // Counts calendar days crossed: 23:50 on one day to 00:10 the next gives 1. A later
        // beforeTS gives a negative count. Rounded, so a 23- or 25-hour daylight-saving day still
        // counts as one.
        return Math.round(
            (cle.timeInMillis - cls.timeInMillis) / TimeUnit.DAYS.toMillis(1).toDouble()
        )
    }

    /**
     * The default pattern is computed from dateStr on each call; the zone is always the server
     * zone unless the pattern is the quoted-Z one.
     */
    fun cvtRemoteToLocal(dateStr: String, format: String = checkDateFormat(dateStr)): Long? {
        return parse(dateStr, format, defServerTimeZone)
    }

    /**
     * The default pattern has no zone field, so the output reads as wall time in the given zone.
     */
    fun cvtLocalToRemote(
        correctedTimestampMs: Long,
        format: String = LONG_DATE_FORMAT_WITH_T,
        zone: TimeZone = defServerTimeZone
    ): String {
        return format(correctedTimestampMs, format, zone)
    }

    //--- fix the compatible issues

    @Deprecated("Use cvtLocalToRemote")
    @JvmStatic
    @JvmOverloads
    fun cvtLocal2Remote(correctedTimestampMs: Long, format: String = LONG_DATE_FORMAT_WITH_T): String {
        return cvtLocalToRemote(correctedTimestampMs, format, defServerTimeZone)
    }

    @Deprecated("Use cvtRemoteToLocal")
    @JvmStatic
    @JvmOverloads
    fun cvtRemote2Local(dateStr: String, format: String = checkDateFormat(dateStr)): Long {
        // A failed parse comes back as -1 instead of null.
        return cvtRemoteToLocal(dateStr, format) ?: (-1)
    }

    const val FORMAT_DATE_GMT = "EEE, dd MMM yyyy HH:mm:ss z"

    /**
     * format example: Thu Jun 07 10:34:14 GMT+8:00 2018
     */
    const val FORMAT_DATE_GMT_ZONE = "EEE MMM dd HH:mm:ss zzz yyyy"

    /**
     * format example：Thu Jun 07 2018 10:34:14 GMT+8:00
     */
    const val FORMAT_DATE_GMT_YYYY = "EEE MMM dd yyyy HH:mm:ss zzz"

    /**
     * Carries no zone field, so parse reads it in the zone it is given.
     */
    const val LONG_DATE_FORMAT_WITH_T = "yyyy-MM-dd'T'HH:mm:ss.SSS"

    const val LONG_DATE_FORMAT_WITH_T_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    const val LONG_DATE_FORMAT_NO_MS = "yyyy-MM-dd HH:mm:ss"

    /**
     * checkDateFormat never returns this pattern, so it applies only when passed explicitly.
     */
    const val SIMPLE_DATA_FORMAT = "yyyy-MM-dd"

    const val LONG_DATE_FORMAT_WITH_MS_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    const val LONG_DATE_FORMAT_WITH_ZONE = "yyyy-MM-dd'T'HH:mm:ssZ"

    /**
     * Guesses the pattern and reads the string in the server zone.
     */
    fun parse(dateStr: String?): Long? {
        return dateStr?.let {
            parse(it, checkDateFormat(dateStr), defServerTimeZone)
        }
    }

    /**
     * Guesses the pattern but reads the string in the caller's zone.
     */
    fun parse(dateStr: String?, defZone: TimeZone): Long? {
        return dateStr?.let {
            parse(dateStr, checkDateFormat(dateStr), defZone)
        }
    }

    /**
     * format parse
     *
     * @return null if parse failed
     */
    fun parse(dateStr: String?, format: String): Long? {
        return parse(dateStr, format, defServerTimeZone)
    }

    /**
     * Returns null for null or empty input or format, and for any Throwable from building the
     * formatter or parsing, after printing the stack trace.
     */
    fun parse(dateStr: String?, format: String, defZone: TimeZone): Long? {
        if (dateStr.isNullOrEmpty() || format.isEmpty()) {
            return null
        }

        try {
            // A new instance on each call, since SimpleDateFormat is not thread-safe; Locale.US
            // keeps English day and month names parseable on any device locale.
            val sdf = SimpleDateFormat(format, Locale.US)
            // The quoted 'Z' marks UTC, so that string carries its own zone and defZone is not used.
            sdf.timeZone = if (format == LONG_DATE_FORMAT_WITH_T_Z) TimeZone.getTimeZone("UTC") else defZone

            // SimpleDateFormat.parse(String) stops once the pattern is matched, so trailing text
            // after a valid prefix is ignored.
            val d = sdf.parse(dateStr)
            return d?.time
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * 格式化时间，依次使用 timestampMs与format 来构造时间实例
     */
    fun format(timestampMs: Long, format: String): String {
        return format(timestampMs, format, null)
    }

    /**
     * Returns an empty string if formatting throws.
     */
    fun format(timestampMs: Long, format: String, _timeZone: TimeZone? = null): String {
        try {
            if (IN_TEST_MODE) {
                val sdf = SimpleDateFormat(format, Locale.US)
                if (_timeZone != null) sdf.timeZone = _timeZone
                return sdf.format(timestampMs)
            }
            // A null zone means the server zone here, while the test branch leaves the device zone
            // in that case.
            val zone: ZoneId = (_timeZone ?: defServerTimeZone).toZoneId()
            val localTime: LocalDateTime =
                LocalDateTime.ofInstant(Instant.ofEpochMilli(timestampMs), zone)
            // A fixed-offset zone such as GMT+8 normalizes to an id like "+08:00"; a zone with
            // changing rules keeps its region id, ZoneOffset.of throws, and the method returns "".
            val offset: ZoneOffset = ZoneOffset.of(zone.normalized().id)
            return localTime.atOffset(offset)
                .format(DateTimeFormatter.ofPattern(format, Locale.US).withZone(zone))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Ignores the receiver calendar and returns the corrected current time.
     */
    val Calendar.CorrectedTimeInMillis: Long
        get() {
            return getCorrectedLocal()
        }

    fun currentCorrectedTimeMillis(): Long {
        return getCorrectedLocal()
    }
}
