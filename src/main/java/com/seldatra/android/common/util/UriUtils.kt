package com.seldatra.android.common.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import com.seldatra.android.common.analyse.Log

import java.io.File

/**
 * 关于 Uri 的一些辅助方法
 */
object UriUtils {
    fun getCompatUriFromFile(context: Context, authority: String, file: File): Uri {
        // The authority must match a declared FileProvider, and FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, authority, file)
    }

    /**
     * 获取资源文件统一资源标识符
     */
    fun getDrawableUri(context: Context, drawableId: Int): Uri {
        val builder = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        val resources = context.resources
        // For an unknown id, Resources throws NotFoundException; it is logged, and the builder
        // returns a Uri holding only the parts set before the failure.
        try {
            builder.authority(resources.getResourcePackageName(drawableId))
            builder.appendPath(resources.getResourceTypeName(drawableId))
            builder.appendPath(resources.getResourceEntryName(drawableId))
        } catch (e: Exception) {
            Log.e("COMMON", e)
        }
        return builder.build()
    }
}
