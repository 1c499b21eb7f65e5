/*
 * Appends "time | name | detail" lines to a trace file in the app's files directory and rotates it
 * to a single backup once it reaches 512 KiB. Every write goes through one lock, so lines from the
 * IO coroutine, the main thread and download callbacks do not interleave, and rotation always
 * happens before the append. Exceptions are swallowed so tracing cannot interrupt the upgrade
 * flow. localVersion formats the installed app's version for log details.
 */
package com.seldatra.android.ilisten.upgrade

import com.seldatra.android.AppRuntime
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UpgradeTraceLogger {
    private const val FILE_NAME = "upgrade_trace.txt"
    private const val BACKUP_FILE_NAME = "upgrade_trace.previous.txt"
    /**
     * 512 * 1024 = 524288 bytes.
     */
    private const val MAX_FILE_SIZE_BYTES = 512 * 1024L

    private val lock = Any()

    fun event(name: String, detail: String = "") {
        synchronized(lock) {
            try {
                val dir = AppRuntime.storage.getFileDir("")
                // If the directory cannot be created, the event is dropped silently.
                if (!dir.exists() && !dir.mkdirs()) {
                    return
                }

                val traceFile = File(dir, FILE_NAME)
                rotateIfNeeded(traceFile)

                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    .format(Date())
                traceFile.appendText("$time | $name | $detail\n", Charsets.UTF_8)
            } catch (_: Exception) {
                // Logging failures are ignored.
            }
        }
    }

    fun localVersion(): String {
        // On failure it returns the exception class name instead, for example
        // unknown(NameNotFoundException).
        return try {
            val application = AppRuntime.app()
            val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            val versionCode = packageInfo.longVersionCode
            "${packageInfo.versionName ?: "unknown"}($versionCode)"
        } catch (e: Exception) {
            "unknown(${e.javaClass.simpleName})"
        }
    }

    private fun rotateIfNeeded(traceFile: File) {
        // Checked before each append, so the file can end up one line past the limit before it
        // rotates.
        if (!traceFile.exists() || traceFile.length() < MAX_FILE_SIZE_BYTES) {
            return
        }

        val backupFile = File(traceFile.parentFile, BACKUP_FILE_NAME)
        // Only one earlier file is kept: the old backup is removed before the current trace takes
        // its name.
        if (backupFile.exists()) {
            backupFile.delete()
        }
        traceFile.renameTo(backupFile)
    }
}
