/*
 * Wraps one named SharedPreferences file per name and mode, and getInstance caches these wrappers
 * so callers asking for the same pair share one object. Each typed setValue writes one key through
 * a fresh editor, either blocking with commit or in the background with apply; the two-argument
 * forms always choose apply. The getValue overloads return the caller's default when a key is
 * absent, and remove and clear follow the same commit-or-apply choice as the setters.
 */
package com.seldatra.android.common.util

import android.content.Context
import android.content.SharedPreferences
import com.seldatra.android.AppRuntime

/**
 * SharedPreferences 工具类
 */
open class SPUtils(
    spName: String = DEFAULT_SP_NAME,
    mode: Int = Context.MODE_PRIVATE
) {
    companion object {
        private const val DEFAULT_SP_NAME = "app_setting"
        /**
         * Cache of created wrappers keyed by name and mode, filled lazily by getInstance and never
         * emptied.
         */
        private val map: MutableMap<String, SPUtils> = HashMap()

        @JvmStatic
        fun getInstance(): SPUtils {
            return getInstance(DEFAULT_SP_NAME)
        }

        @JvmStatic
        fun getInstance(spName: String): SPUtils {
            return getInstance(spName, Context.MODE_PRIVATE)
        }

        /**
         * Returns the cached wrapper for the name and mode, creating it on first request; the
         * method-level lock means two threads asking at once get the same instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(spName: String, mode: Int = Context.MODE_PRIVATE): SPUtils {
            // An empty name opens the default file, so it reads and writes the same data as
            // getInstance().
            val name = if (spName.isEmpty()) DEFAULT_SP_NAME else spName
            // The key joins name and mode, so one file opened with two modes gets two wrappers;
            // for example "app_setting" with MODE_PRIVATE (0) is stored under "app_setting__0".
            val key = "${spName}__$mode"
            if (!map.containsKey(key)) {
                synchronized(SPUtils::class.java) {
                    map[key] = SPUtils(name, mode)
                }
            }
            return map[key]!!
        }
    }

    /**
     * Opened once at construction from the application held by AppRuntime; every read and write
     * below goes through this handle.
     */
    private var sp: SharedPreferences =
        AppRuntime.app().getSharedPreferences(spName, mode)

    // 设置 String 值
    fun setValue(key: String, value: String, isCommit: Boolean) {
        // commit writes to disk before returning, and its boolean result is dropped here; apply
        // updates memory at once and persists later, so a read straight after either call already
        // sees the new value.
        if (isCommit) {
            sp.edit().putString(key, value).commit()
        } else {
            // 异步保存(PS: apply() 方式没有返回值)
            sp.edit().putString(key, value).apply()
        }
    }

    /**
     * Defaults to apply, as do all the other two-argument setValue overloads below.
     */
    fun setValue(key: String, value: String) {
        setValue(key, value, false)
    }

    // 设置 Int 值
    fun setValue(key: String, value: Int, isCommit: Boolean) {
        if (isCommit) {
            sp.edit().putInt(key, value).commit()
        } else {
            sp.edit().putInt(key, value).apply()
        }
    }

    fun setValue(key: String, value: Int) {
        setValue(key, value, false)
    }

    // 设置 Long 值
    fun setValue(key: String, value: Long, isCommit: Boolean) {
        if (isCommit) {
            sp.edit().putLong(key, value).commit()
        } else {
            sp.edit().putLong(key, value).apply()
        }
    }

    fun setValue(key: String, value: Long) {
        setValue(key, value, false)
    }

    // 设置 Float 值
    fun setValue(key: String, value: Float, isCommit: Boolean) {
        if (isCommit) {
            sp.edit().putFloat(key, value).commit()
        } else {
            sp.edit().putFloat(key, value).apply()
        }
    }

    fun setValue(key: String, value: Float) {
        setValue(key, value, false)
    }

    // 设置 Boolean 值
    fun setValue(key: String, value: Boolean, isCommit: Boolean) {
        if (isCommit) {
            sp.edit().putBoolean(key, value).commit()
        } else {
            sp.edit().putBoolean(key, value).apply()
        }
    }

    fun setValue(key: String, value: Boolean) {
        setValue(key, value, false)
    }

    // Set<String>
    fun setValue(key: String, value: Set<String>?, isCommit: Boolean) {
        if (isCommit) {
            sp.edit().putStringSet(key, value).commit()
        } else {
            sp.edit().putStringSet(key, value).apply()
        }
    }

    fun setValue(key: String, value: Set<String>) {
        setValue(key, value, false)
    }

    // 按值的类型保存，不支持的类型被忽略
    fun setValue(key: String, value: Any) {
        // Dispatches on the runtime type, and each smart-cast branch calls the matching typed
        // overload with apply; a Set, Double or any other type matches no branch and nothing is
        // written.
        when (value) {
            is Int -> {
                setValue(key, value)
            }
            is String -> {
                setValue(key, value)
            }
            is Boolean -> {
                setValue(key, value)
            }
            is Long -> {
                setValue(key, value)
            }
            is Float -> {
                setValue(key, value)
            }
        }
    }

    /**
     * 读取 String
     */
    fun getValue(key: String): String? {
        return sp.getString(key, null)
    }

    fun getValue(key: String, defaultValue: String): String {
        return getValue(key) ?: defaultValue
    }

    /**
     * 读取 Int
     */
    fun getValue(key: String, defaultValue: Int): Int {
        // If the key holds a value of another type, the platform getter throws ClassCastException
        // instead of returning the default.
        return sp.getInt(key, defaultValue)
    }

    /**
     * 读取 Long
     */
    fun getValue(key: String, defaultValue: Long): Long {
        return sp.getLong(key, defaultValue)
    }

    /**
     * 读取 Float
     */
    fun getValue(key: String, defaultValue: Float): Float {
        return sp.getFloat(key, defaultValue)
    }

    /**
     * 读取 Boolean
     */
    fun getValue(key: String, defaultValue: Boolean): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    /**
     * 读取 Set<String>
     */
    fun getStringSet(key: String): Set<String>? {
        return getStringSet(key, null)
    }

    fun getStringSet(key: String, defaultValue: Set<String>?): Set<String>? {
        // toSet copies the returned set, so callers can keep or change the result without touching
        // the stored instance.
        return sp.getStringSet(key, defaultValue)?.toSet()
    }

    /**
     * 判断 key 是否存在
     */
    fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * 根据 key 删除对应的内容
     *
     * @param isCommit = false: 异步; isCommit = true: 同步
     */
    @JvmOverloads
    fun remove(key: String, isCommit: Boolean = false) {
        if (isCommit) {
            sp.edit().remove(key).commit()
        } else {
            sp.edit().remove(key).apply()
        }
    }

    /**
     * 删除，并重置 SharePreference 文件内容
     * @param isCommit = false: 异步; isCommit = true: 同步
     */
    @JvmOverloads
    fun clear(isCommit: Boolean = false) {
        if (isCommit) {
            sp.edit().clear().commit()
        } else {
            sp.edit().clear().apply()
        }
    }
}
