/*
 * Receives background changes and, optionally, notice that every activity is gone.
 */
package com.seldatra.android

interface IAppStatusListener {
    /**
     * App状态变化
     * 从有页面 -> 后台
     */
    fun onAppInBackgroundChanged(inBackground: Boolean)

    /**
     * Activity全被销毁了
     */
    fun onActivityEmpty() {}
}
