/*
 * Forwards every call to one replaceable logger, a SimpleLogger until inject swaps it.
 */
package com.seldatra.android.common.analyse

import kotlin.jvm.JvmStatic

object Log {
    /**
     * Nullable, so inject(null) turns every call below into a no-op.
     */
    private var sLogger: ILog? = SimpleLogger()

    val logger: ILog?
        @JvmStatic
        get() = sLogger

    @JvmStatic
    fun inject(logger: ILog?) {
        sLogger = logger
    }

    /**
     * JvmStatic exposes these as static methods, so Java callers need no INSTANCE.
     */
    @JvmStatic
    fun d(tag: String, msg: String, vararg obj: Any?) {
        sLogger?.d(tag, msg, *obj)
    }

    @JvmStatic
    fun i(tag: String, msg: String, vararg obj: Any?) {
        sLogger?.i(tag, msg, *obj)
    }

    @JvmStatic
    fun w(tag: String, msg: String, vararg obj: Any?) {
        sLogger?.w(tag, msg, *obj)
    }

    @JvmStatic
    fun e(tag: String, msg: String, vararg obj: Any?) {
        sLogger?.e(tag, msg, *obj)
    }

    @JvmStatic
    fun e(tag: String?, tr: Throwable?) {
        sLogger?.e(tag, tr)
    }

    @JvmStatic
    fun post(reason: String?) {
        sLogger?.post(reason)
    }

    @JvmStatic
    fun post(thr: Throwable) {
        sLogger?.post(thr)
    }
}
