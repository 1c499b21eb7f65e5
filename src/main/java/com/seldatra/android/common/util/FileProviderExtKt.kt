/*
 * Converts a File into a content Uri through UriUtils.getCompatUriFromFile. The shorter overloads
 * default the context to AppRuntime.app() and the authority to the package name followed by
 * ".file.provider".
 */
@file:JvmName("FileProviderExtKt")

package com.seldatra.android.common.util

import android.content.Context
import android.net.Uri

import com.seldatra.android.AppRuntime

import java.io.File

/**
 * 文件URI转换，需要AppRuntime
 */
fun File.toFileProviderUri(): Uri {
    return toFileProviderUri(AppRuntime.app())
}

fun File.toFileProviderUri(context: Context): Uri {
    // A FileProvider authority must match the one declared in the manifest.
    val fileToolProvider = "${context.packageName}.file.provider"
    return toFileProviderUri(context, fileToolProvider)
}

fun File.toFileProviderUri(context: Context, authority: String): Uri {
    return UriUtils.getCompatUriFromFile(context, authority, this)
}
