/*
 * Tracks the app's activities through one lifecycle callback that init registers. Each created
 * activity joins a list, a count of started activities decides whether the app is in the
 * background, and the last resumed activity is kept weakly as the top one. Listeners in a
 * copy-on-write list hear of each background change and of the last activity being destroyed.
 * Helpers report low memory, report whether this is the main process, and finish every tracked
 * activity.
 */
package com.seldatra.android

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.app.ActivityManagerCompat
import com.seldatra.android.common.analyse.Log
import com.seldatra.android.common.util.ProcessUtil
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * App 状态管理
 */
object AppStatus {
    private var hasInited = false

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            // Rises on each start and falls on each stop. When switching from A to B, B starts
            // before A stops, so the count goes 1, 2, 1 and never reaches 0.
            private var startCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityLinkedList.add(activity)
                hasNoActivity = false
            }

            override fun onActivityStarted(activity: Activity) {
                startCount++
                if (isInBackground) {
                    isInBackground = false
                    for (l in appStatusListener) {
                        l.onAppInBackgroundChanged(isInBackground)
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                startCount--
                if (startCount <= 0) {
                    // Keeps the count from going negative after a stop with no matching start, so
                    // the next start counts as 1.
                    startCount = 0
                    isInBackground = true
                    for (l in appStatusListener) {
                        l.onAppInBackgroundChanged(isInBackground)
                    }

                    Log.w("APP", "IN-BACKGROUND")
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityLinkedList.remove(activity)
                // an Activity registered as its own listener is dropped together with it
                appStatusListener.removeAll { it == activity }
                // Compares the referent, so a destroyed top activity is cleared rather than
                // returned later.
                if (topActivity?.get() == activity) {
                    topActivity = null
                }
                // Taken from activityLinkedList, so it is true only once the last created activity
                // is destroyed; a stopped activity still counts.
                hasNoActivity = activityLinkedList.isEmpty()
                if (hasNoActivity) {
                    Log.w("APP", "NO-ACTIVITY")

                    for (l in appStatusListener) {
                        l.onActivityEmpty()
                    }
                }
            }
        })

        hasInited = true
    }

    var hasNoActivity = false
        private set
    private var activityLinkedList = LinkedList<Activity>()

    private var topActivity: WeakReference<Activity>? = null

    //获取顶层有效Activity
    fun topActivity(): Activity? {
        // Null when the weak reference was cleared or never set; a marked activity yields null
        // rather than falling back to another one.
        val at = topActivity?.get()
        return if (at is ICanNotAsTopActivity) {
            null
        } else at
    }

    /**
     * Starts false, so the first start after launch notifies no one; only a return from the
     * background does.
     */
    var isInBackground = false
        private set

    /**
     * Copy-on-write, so a listener may unregister itself inside a callback while the loops above
     * iterate over a snapshot.
     */
    private var appStatusListener: MutableList<IAppStatusListener> = CopyOnWriteArrayList()

    fun registerAppStatusListener(l: IAppStatusListener) {
        if (!appStatusListener.contains(l)) {
            appStatusListener.add(l)
        }
    }

    fun unregisterAppStatusListener(l: IAppStatusListener) {
        appStatusListener.remove(l)
    }

    fun isLowMemory(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A low-RAM device class counts as low memory whatever memory is free; otherwise the
        // system's current low-memory flag decides.
        if (ActivityManagerCompat.isLowRamDevice(am)) {
            return true
        } else {
            val memInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memInfo)
            return memInfo.lowMemory
        }
    }


    var isAlreadyInited = false
    private var curProcessName: String? = null
    fun isMainProcess(): Boolean {
        // The process name is looked up once and cached; a null result is not cached, so the
        // lookup repeats.
        if (curProcessName == null) {
            curProcessName = ProcessUtil().getCurrentProcessName(AppRuntime.app())
        }
        return curProcessName == AppRuntime.app().packageName
    }

    fun closeApp() {
        for (activity in activityLinkedList) {
            activity.finish()
            // Passing 0 for both animations suppresses the finish transition.
            activity.overridePendingTransition(0, 0)
        }
    }
}
