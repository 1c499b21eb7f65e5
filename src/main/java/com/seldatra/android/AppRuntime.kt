/*
 * Holds process-wide app identity and services behind static accessors. preInit must run first: it
 * stores the Application, the caller and hirer names, the channel and the version, and it starts
 * AppStatus. init then reads the device id and installs a storage implementation backed by the
 * Application's directories. Reading caller, hirer, the version name or storage before the
 * matching call throws.
 */
package com.seldatra.android

import android.app.Application
import androidx.annotation.IntDef
import com.seldatra.android.common.util.DeviceUtils
import com.seldatra.android.common.util.PackageUtils
import com.seldatra.android.env.IStorage
import java.io.File

object AppRuntime {

    /**
     * Source-retained IntDef, so lint limits annotated Int values to the four ENV constants.
     */
    @IntDef(ENV_RELEASE, ENV_BETA, ENV_ALPHA, ENV_DEV)
    @Retention(AnnotationRetention.SOURCE)
    annotation class EvnCode

    const val ENV_RELEASE = 0
    const val ENV_BETA = 1
    const val ENV_ALPHA = 2
    const val ENV_DEV = 3

    private var mIsRuntimeInited = false

    @JvmStatic
    lateinit var caller: String
        private set

    @JvmStatic
    lateinit var hirer: String
        private set

    @JvmStatic
    lateinit var deviceId: String
        private set

    private var mStorage: IStorage? = null

    @JvmStatic
    var storage: IStorage
        get() = mStorage!!
        set(value) {
            mStorage = value
        }

    private var verCode: Long = 0
    private lateinit var verName: String

    @JvmStatic
    var channel = "aps_android"


    @JvmStatic
    fun preInit(
        application: Application,
        caller: String,
        hirer: String,
        channel: String
    ) {
        preInit(application, caller, hirer, channel, null, null)
    }

    /**
     * Null versionCode or versionName falls back to the values from PackageUtils; the shorter
     * overloads always pass null.
     */
    fun preInit(
        application: Application,
        caller: String,
        hirer: String,
        channel: String,
        versionCode: Long? = null,
        versionName: String? = null
    ) {
        mApplication = application

        this.caller = caller
        this.hirer = hirer
        // Underscores are removed, so the default "aps_android" is stored as "apsandroid".
        this.channel = channel.replace("_", "")
        this.verCode = versionCode ?: PackageUtils.versionCode
        this.verName = versionName ?: PackageUtils.getVersionName()

        AppStatus.init(mApplication)
    }

    @JvmStatic
    fun preInit(
        application: Application,
        caller: String,
        hirer: String
    ) {
        preInit(application, caller, hirer, "aps_android")
    }

    /**
     * Relies on mApplication from preInit; the storage getter fails with a null error until this
     * call has run.
     */
    @Throws(InterruptedException::class)
    @JvmStatic
    fun init() {
        deviceId = DeviceUtils.getDeviceId()
        mStorage = object : IStorage {
            override fun getStoragePath(): File {
                // The parent of the cache directory is used, preferring external storage when it
                // is available.
                return (mApplication.externalCacheDir?:mApplication.cacheDir).parentFile!!
            }

            override fun getCacheDir(child: String?): File {
                return File(mApplication.externalCacheDir?:mApplication.cacheDir, child?: "");
            }

            override fun getFileDir(child: String?): File {
                // External files directory for the child when available, otherwise child under
                // internal filesDir; a null child maps to the base directory.
                mApplication.getExternalFilesDir(child?:"")?.let {
                    return it
                }
                return File(mApplication.filesDir, child?: "");
            }

        }

        mIsRuntimeInited = true
    }

    @JvmStatic
    fun getVersionCode(): Long {
        return verCode
    }

    @JvmStatic
    fun getVersionName(): String {
        return verName
    }

    @JvmStatic
    fun getUserAgent(): String {
        // Built once and cached, so later preInit calls or channel changes do not alter it unless
        // setUserAgent replaces it.
        if (mUserAgent == null) {
            mUserAgent = buildUserAgent(caller, verName, channel)
        }
        return mUserAgent!!
    }

    @JvmStatic
    fun setUserAgent(ua: String) {
        mUserAgent = ua
    }

    private var mUserAgent: String? = null
    /**
     * With caller "app", verName "1.0" and channel "apsandroid" this gives "
     * (/ilisten_android_app_1.0_apsandroid)".
     */
    private fun buildUserAgent(caller: String, verName: String, channel: String): String {
        return StringBuilder(" (/")
            .append("ilisten_android_")
            .append(caller)
            .append("_").append(verName)
            .append("_").append(channel)
            .append(")").toString();
    }

    private lateinit var mApplication: Application

    @JvmStatic
    fun app(): Application {
        return mApplication
    }
}
