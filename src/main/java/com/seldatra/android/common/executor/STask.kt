/*
 * Adapts Task for work without input: it passes null to the base constructor and ignores the param
 * it is given.
 */
package com.seldatra.android.common.executor

/**
 * Task 快速实现
 */
abstract class STask<Output> : Task<Any?, Output>(null) {

    override fun onDoInBackground(param: Any?): Output {
        return onDoInBackground()
    }

    override fun workInBackground(param: Any?): Output {
        return onDoInBackground()
    }

    protected abstract fun onDoInBackground(): Output
}
