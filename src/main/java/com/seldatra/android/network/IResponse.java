/*
 * Callbacks for a request's start and three possible outcomes.
 */
package com.seldatra.android.network;

public interface IResponse<T> {
    void onStart();
    void onSuccess(ResponseResult<T> response);
    void onFailed(ResponseResult<T> response);
    void onNotModified(ResponseResult<T> response);
}
