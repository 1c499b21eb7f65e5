/*
 * Hook that receives a ResponseResult, returning nothing.
 */
package com.seldatra.android.network;

public interface IResponseInterceptor<T> {
    void proceed(ResponseResult<T> response);
}
