/*
 * Splits work into two steps: workInBackground turns an input into a result, and workInForeground
 * passes that result to onPostExecuteForeground.
 */
package com.seldatra.android.common.executor

abstract class Task<Input, Output>(var mInput: Input?) {
    /**
     * 后台线程执行
     */
    protected abstract fun onDoInBackground(param: Input?): Output

    open fun workInBackground(param: Input?): Output {
        return onDoInBackground(param)
    }

    /**
     * 结果回调(主线程执行)
     */
    protected abstract fun onPostExecuteForeground(result: Output?)

    fun workInForeground(param: Output?) {
        onPostExecuteForeground(param)
    }
}
