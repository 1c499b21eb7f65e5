/*
 * Sends every toast call to one replaceable IToast, a DefaultToast until inject swaps it. Three
 * groups of entry points exist: Context extensions, deprecated overloads without a context, and
 * show overloads that take an explicit context. The extensions and the deprecated overloads pass a
 * null context to the IToast. The toast forms default to LENGTH_LONG, and the show forms use
 * LENGTH_SHORT.
 */
package com.seldatra.android.common.util

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

import kotlin.ReplaceWith

/**
 * Toast 工具
 * 如果需要 Hook Toast，请 inject 自定义实现
 */
object ToastUtils {
    /**
     * Shared by every call; inject replaces it for all later toasts.
     */
    private var instance: IToast = DefaultToast()

    fun inject(toast: IToast) {
        instance = toast
    }

    //---可以在Context 上直接调用 Extension
    fun Context.toast(@StringRes strResId: Int, duration: Int = Toast.LENGTH_LONG, vararg args: Any?) {
        // The string is resolved and formatted with args through the receiver context, but the
        // IToast still gets a null context.
        instance.show(null, getString(strResId, *args), duration)
    }

    /**
     * A null text shows nothing.
     */
    fun Context.toast(text: CharSequence?, duration: Int = Toast.LENGTH_LONG) {
        text?.let {
            instance.show(null, text, duration)
        }
    }

    //--- 以下方法去掉了 context 参数，可兼容旧的版本
    @Deprecated(
        "Use Context.toast",
        ReplaceWith("Context.toast(text)", "com.seldatra.android.common.util.ToastUtils.toast")
    )
    @JvmStatic
    fun toast(text: CharSequence?) {
        text?.let {
            instance.show(null, text, Toast.LENGTH_LONG)
        }
    }

    @Deprecated(
        "Use Context.toast",
        ReplaceWith("Context.toast(text)", "com.seldatra.android.common.util.ToastUtils.toast"),
    )
    @JvmStatic
    fun toast(text: CharSequence?, duration: Int = Toast.LENGTH_LONG) {
        text?.let {
            instance.show(null, text, duration)
        }
    }

    @Deprecated(
        "Use Context.toast",
        ReplaceWith("Context.toast(text)", "com.seldatra.android.common.util.ToastUtils.toast"),
    )
    @JvmStatic
    fun toast(@StringRes strResId: Int) {
        // The resource id is passed on unresolved with a null context, so the IToast has to
        // resolve it on its own.
        instance.show(null, strResId, Toast.LENGTH_LONG)
    }

    @Deprecated(
        "Use Context.toast",
        ReplaceWith("Context.toast(text)", "com.seldatra.android.common.util.ToastUtils.toast"),
    )
    @JvmStatic
    fun toast(@StringRes strResId: Int, duration: Int = Toast.LENGTH_LONG) {
        instance.show(null, strResId, duration)
    }

    //--- 以下方法需要 context 参数
    /**
     * 短时显示 Toast
     */
    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        return show(context, text, Toast.LENGTH_SHORT)
    }

    /**
     * 带显示时长的 Toast
     */
    @JvmStatic
    fun show(context: Context?, text: CharSequence?, duration: Int) {
        // Unlike the toast forms, null text is forwarded to the IToast as is.
        return instance.show(context, text, duration)
    }

    /**
     * 短时显示 Toast
     */
    @JvmStatic
    fun show(context: Context?, @StringRes strResId: Int) {
        return show(context, strResId, Toast.LENGTH_SHORT)
    }

    /**
     * 带显示时长的 Toast
     */
    @JvmStatic
    fun show(context: Context?, @StringRes strResId: Int, duration: Int) {
        return instance.show(context, strResId, duration)
    }
}
