/*
 * At process start, prepares the shared runtime (preInit with the app and two names, then init),
 * then installs an OkHttp request implementation with default options into RequestManager.
 */
package com.ixvolin.myteachers

import android.app.Application
import com.seldatra.android.AppRuntime
import com.seldatra.android.network.RequestManager
import com.seldatra.android.network.RequestOptions
import com.seldatra.android.network.okhttp.OKhttpRequestImpl

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // 运行时环境：版本、设备 ID、存储目录、App 状态
        AppRuntime.preInit(this, "myteachers", "ixvolin")
        AppRuntime.init()
        // 网络层
        RequestManager.init(OKhttpRequestImpl(RequestOptions.Builder().build()))
    }
}
