/*
 * Logging contract: tag-and-message methods with vararg arguments, a tag-and-throwable form, and
 * post overloads taking a reason text or a throwable.
 */
package com.seldatra.android.common.analyse

/**
 * 日志输出接口，Log 通过 inject 替换实现
 */
interface ILog {
    fun d(tag: String, message: String, vararg args: Any?)

    fun i(tag: String, message: String, vararg args: Any?)

    fun w(tag: String, message: String, vararg args: Any?)

    fun e(tag: String, message: String, vararg args: Any?)

    fun e(tag: String?, tr: Throwable?)

    /** 上报 */
    fun post(reason: String?)

    fun post(thr: Throwable)
}
