/*
 * Converts ResponseResult values into Resource and maps the data inside a Resource, or a LiveData
 * of Resource, while carrying status, error and message over unchanged. The LiveData variants use
 * Transformations.map, so their transform runs again on each value the source emits.
 */
package com.seldatra.android.framework.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.seldatra.android.framework.repository.Resource
import com.seldatra.android.network.ResponseResult

inline fun <X, Y> LiveData<Resource<X>>.mapResource(
    crossinline transform: (X, status: Resource.Status) -> Y
): LiveData<Resource<Y>> {
    // The transform runs only when data is non-null; null data stays null and transform is not
    // called.
    return Transformations.map(this) { x ->
        Resource.from(x.status, x.data?.let {
            transform(it, x.status)
        }, x.error, x.message)
    }
}

inline fun <X, Y> LiveData<Resource<X>>.mapResourceOrNull(
    crossinline transform: (X?, status: Resource.Status) -> Y?
): LiveData<Resource<Y>> {
    // Unlike mapResource, the transform is called even when data is null, and it may return null.
    return Transformations.map(this) { x ->
        Resource.from(x.status, transform(x.data, x.status), x.error, x.message)
    }
}

inline fun <X, Y> Resource<X>.mapResource(crossinline transform: (status: Resource.Status, X?) -> Y?): Resource<Y> {
    return Resource.from(status, transform(status, data), error, message)
}

/** 异常需要单独处理的，使用本方法转换 */
inline fun <X, Y> ResponseResult<X>.toResource(
    crossinline transform: (isSuccess: Boolean, X?) -> Y?
): Resource<Y> {
    // On failure the transform still runs, receiving false, so callers can build data from a
    // failed payload.
    return if (isOK) {
        Resource.success(transform(true, data))
    } else {
        Resource.failed(code, message, transform(false, data))
    }
}

/** 提取 Resource */
fun <X> ResponseResult<X>.toResource(): Resource<X> {
    return if (isOK) {
        Resource.success(data)
    } else {
        Resource.failed(code, message, data)
    }
}
