/*
 * Whole-file text helpers that report failure by an empty result or false rather than throwing;
 * writeFile relies on createFile to make the file and its folders first.
 */
package com.seldatra.android.common.util

import java.io.File

/**
 * 文件读写
 */
object FileUtils {
    /**
     * 读取文本文件，文件不存在或读取失败时为空
     */
    @JvmStatic
    fun readFile(path: String): StringBuilder {
        val sb = StringBuilder()
        try {
            val file = File(path)
            // A directory or missing path is not a file, so the result stays empty.
            if (file.isFile) sb.append(file.readText())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sb
    }

    @JvmStatic
    fun writeFile(path: String, content: String?, append: Boolean): Boolean {
        if (content == null || !createFile(path)) return false
        return try {
            if (append) File(path).appendText(content) else File(path).writeText(content)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        // A path that is already gone counts as deleted.
        return !file.exists() || file.delete()
    }

    /**
     * 创建文件（含上级目录），已存在时直接返回 true
     */
    @JvmStatic
    fun createFile(path: String): Boolean {
        val file = File(path)
        if (file.exists()) return true
        return try {
            // The mkdirs result is ignored; a folder that could not be made surfaces as an
            // exception from createNewFile.
            file.parentFile?.mkdirs()
            file.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
