/*
 * Gives suspending versions of the blocking SyncRequester calls. Each method runs the matching
 * synchronous call inside withContext(Dispatchers.IO) and then resumes the caller with the result.
 * If SyncRequester returns null, the method substitutes a ResponseResult with code -99 and message
 * "ResponseResult null", so callers always get a non-null result. The object keeps no state, so
 * calls can be made in any order.
 */
package com.seldatra.android.network

import java.io.File
import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kotlin coroutine wrapper around SyncRequester; requests run on Dispatchers.IO
 */
object KRequester {
    /**
     * 发送 get 请求
     */
    suspend fun <T> get(request: Request, type: Type): ResponseResult<T?> {
        // This default is only a placeholder: a normal run of the block below always overwrites
        // it, and if the call throws, withContext rethrows, so it is never returned.
        var rtn = ResponseResult<T?>()
        withContext(Dispatchers.IO) {
            // The elvis fallback keeps the return type non-null; the other request methods use the
            // same fallback.
            rtn = SyncRequester.get<T>(request, type) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }

    /**
     * 发送 head 请求
     */
    suspend fun <T> head(request: Request, type: Type): ResponseResult<T?> {
        var rtn = ResponseResult<T?>()
        withContext(Dispatchers.IO) {
            rtn = SyncRequester.head<T>(request, type) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }

    /**
     * 发送 post 请求
     */
    suspend fun <T> post(request: Request, type: Type): ResponseResult<T?> {
        var rtn = ResponseResult<T?>()
        withContext(Dispatchers.IO) {
            rtn = SyncRequester.post<T>(request, type) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }

    /**
     * 发送 put 请求
     */
    suspend fun <T> put(request: Request, type: Type): ResponseResult<T?> {
        var rtn = ResponseResult<T?>()
        withContext(Dispatchers.IO) {
            rtn = SyncRequester.put<T>(request, type) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }

    /**
     * 发送 delete 请求
     */
    suspend fun <T> delete(request: Request, type: Type): ResponseResult<T?> {
        var rtn = ResponseResult<T?>()
        withContext(Dispatchers.IO) {
            rtn = SyncRequester.delete<T>(request, type) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }

    /**
     * 发送请求，获取文件
     */
    suspend fun file(request: Request, saveAs: String): ResponseResult<File?> {
        var rtn = ResponseResult<File?>()
        withContext(Dispatchers.IO) {
            // saveAs is passed to SyncRequester.file unchanged, with the same -99 fallback as the
            // typed requests.
            rtn = SyncRequester.file(request, saveAs) ?: ResponseResult(-99, "ResponseResult null")
        }
        return rtn
    }
}
