package com.seldatra.android.env

import java.io.File

/**
 * 存储
 */
interface IStorage {
    /** 存储目录 */
    fun getStoragePath(): File
    /** 存储 Cache 目录 */
    fun getCacheDir(child: String?): File
    /** 一般存储目录 */
    fun getFileDir(child: String?): File
}
