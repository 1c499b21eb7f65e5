/*
 * Routes Runnables and Task work onto kotlinx coroutine dispatchers: Main for UI, Default for CPU
 * work, and IO for both network and disk. Each executor creates a fresh CoroutineScope on every
 * execute call, so submitted jobs are not tracked or cancelled together. The run* methods start on
 * Main, switch to a background dispatcher for workInBackground(task.mInput), then resume on Main
 * to hand the result to workInForeground. The deprecated execute* methods forward to the same four
 * executors.
 */
package com.seldatra.android

import com.seldatra.android.common.executor.Task
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 全局线程池：用来统一调度各种任务
 *
 * 线程池的划分：
 *  - UI 线程：主线程
 *  - 工作线程，设计用来做长时间计算任务，防止ANR
 *  - 磁盘IO线程，可多线程，设计用来磁盘读写任务
 *  - 网络IO线程，可多线程，设计用来网络读写任务
 *
 * 使用协程统一调度，运行提供的 Runnable
 */
object AppExecutors {

    /**
     * Every execute launches in a new Main scope, so the runnable is posted to the main thread
     * rather than run inline, even when called from it.
     */
    private val sMainThreadExecutor = object : Executor {
        override fun execute(runnable: Runnable) {
            CoroutineScope(Dispatchers.Main).launch {
                runnable.run()
            }
        }
    }
    /**
     * Dispatchers.Default is sized for CPU-bound work, so blocking calls here tie up its limited
     * threads.
     */
    private val sWorkerThreadExecutor = object : Executor {
        override fun execute(runnable: Runnable) {
            CoroutineScope(Dispatchers.Default).launch {
                runnable.run()
            }
        }
    }

    /**
     * The network and disk executors are separate objects but both use Dispatchers.IO, so they
     * share one thread pool.
     */
    private val sNetworkIOThreadExecutor = object : Executor {
        override fun execute(runnable: Runnable) {
            CoroutineScope(Dispatchers.IO).launch {
                runnable.run()
            }
        }
    }

    private val sDiskIOThreadExecutor = object : Executor {
        override fun execute(runnable: Runnable) {
            CoroutineScope(Dispatchers.IO).launch {
                runnable.run()
            }
        }
    }

    /**
     * UI 线程池，运行关系 UI 内容的 runnable
     */
    @JvmStatic
    fun mainThread(): Executor = sMainThreadExecutor

    /**
     * 工作线程池，运行如计算/组装数据相关的 runnable
     */
    @JvmStatic
    fun workerThread(): Executor = sWorkerThreadExecutor

    /**
     * 网络IO线程池，网络读写请求相关的 runnable
     */
    @JvmStatic
    fun networkIO(): Executor = sNetworkIOThreadExecutor

    /**
     * 磁盘IO线程池，磁盘读写（如文件/DB等）相关的 runnable
     */
    @JvmStatic
    fun diskIO(): Executor = sDiskIOThreadExecutor

    /**
     * 在工作线程执行 workInBackground，结果回到主线程交给 workInForeground
     */
    @JvmStatic
    fun <IN, OUT> runInWorkerThread(task: Task<IN, OUT>) {
        // withContext suspends the Main coroutine while workInBackground runs on Default, then
        // resumes on Main, so workInForeground always receives output on the main thread; if
        // workInBackground throws, workInForeground is never called.
        CoroutineScope(Dispatchers.Main).launch {
            val output = withContext(Dispatchers.Default) {
                task.workInBackground(task.mInput)
            }
            task.workInForeground(output)
        }
    }

    /**
     * 在网络IO线程执行 workInBackground，结果回到主线程交给 workInForeground
     */
    @JvmStatic
    fun <IN, OUT> runInNetworkIO(task: Task<IN, OUT>) {
        // Same flow as runInWorkerThread, with the background step on Dispatchers.IO.
        CoroutineScope(Dispatchers.Main).launch {
            val output = withContext(Dispatchers.IO) {
                task.workInBackground(task.mInput)
            }
            task.workInForeground(output)
        }
    }

    /**
     * 在磁盘IO线程执行 workInBackground，结果回到主线程交给 workInForeground
     */
    @JvmStatic
    fun <IN, OUT> runInDiskIO(task: Task<IN, OUT>) {
        // Uses the same IO pool as runInNetworkIO.
        CoroutineScope(Dispatchers.Main).launch {
            val output = withContext(Dispatchers.IO) {
                task.workInBackground(task.mInput)
            }
            task.workInForeground(output)
        }
    }

    /**
     * AppExecutors is a singleton object, so this just returns it.
     */
    @Deprecated(message = "will delete")
    @JvmStatic
    fun getInstance(): AppExecutors = this

    @Deprecated(
        "Use diskIO",
        ReplaceWith("diskIO(runnable)"),
    )
    /**
     * Equivalent to diskIO().execute(runnable).
     */
    fun executeOnDiskIO(runnable: Runnable) {
        diskIO().execute(runnable)
    }

    @Deprecated(
        "Use networkIO",
        ReplaceWith("networkIO(runnable)"),
    )
    fun executeOnNetworkIO(runnable: Runnable) {
        networkIO().execute(runnable)
    }

    @Deprecated(
        "Use workerThread",
        ReplaceWith("workerThread(runnable)")
    )
    fun executeOnWorkerThread(runnable: Runnable) {
        workerThread().execute(runnable)
    }

    @Deprecated(
        "Use mainThread",
        ReplaceWith("mainThread(runnable)")
    )
    fun executeOnMainThread(runnable: Runnable) {
        mainThread().execute(runnable)
    }
}
