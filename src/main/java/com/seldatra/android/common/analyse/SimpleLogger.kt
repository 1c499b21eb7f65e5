/*
 * Writes to Android's Log, formatting with MessageFormat only when arguments are given, and drops
 * everything while the open flag is off. post logs just the throwable's message at debug level.
 */
package com.seldatra.android.common.analyse

import android.util.Log
import java.text.MessageFormat

class SimpleLogger @JvmOverloads constructor(open: Boolean = true) : ILog {
    private var mLogOpen = true

    init {
        mLogOpen = open
    }

    fun setOpen(flag: Boolean) {
        mLogOpen = flag
    }

    fun v(tag: String, message: String, vararg args: Any?) {
        if (!mLogOpen) {
            return
        }
        Log.v(tag, fmtMessage(message, *args))
    }

    override fun d(tag: String, message: String, vararg args: Any?) {
        if (!mLogOpen) {
            return
        }
        Log.d(tag, fmtMessage(message, *args))
    }

    override fun i(tag: String, message: String, vararg args: Any?) {
        if (!mLogOpen) {
            return
        }
        Log.i(tag, fmtMessage(message, *args))
    }

    override fun w(tag: String, message: String, vararg args: Any?) {
        if (!mLogOpen) {
            return
        }
        Log.w(tag, fmtMessage(message, *args))
    }

    override fun e(tag: String, message: String, vararg args: Any?) {
        if (!mLogOpen) {
            return
        }
        Log.e(tag, fmtMessage(message, *args))
    }

    override fun e(tag: String?, tr: Throwable?) {
        if (!mLogOpen) {
            return
        }
        // Only the throwable's message is logged, or an empty string when it has none; the stack
        // trace is not.
        val message = tr?.message ?: ""
        Log.e(tag, message)
    }

    override fun post(reason: String?) {
        // Wraps the reason in a Throwable so both post overloads share one path and one open
        // check.
        post(Throwable(reason))
    }

    override fun post(thr: Throwable) {
        if (!mLogOpen) {
            return
        }
        Log.d("SimpleLogger", "POST: " + thr.message)
    }

    companion object {
        private fun fmtMessage(message: String, vararg args: Any?): String {
            // Without arguments no formatting happens, so braces and apostrophes in plain messages
            // stay as written; with arguments, "{0} of {1}" with 3 and 5 gives "3 of 5".
            if (0 == args.size) {
                return message
            }
            try {
                return MessageFormat.format(message, *args)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return message
        }
    }
}
