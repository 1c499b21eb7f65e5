/*
 * Base class for request callbacks: subclasses must supply the response Type and onSuccess, while
 * the other hooks default to doing nothing.
 */
package com.seldatra.android.network;

import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;

public abstract class RequestCallback<T> implements IResponse<T> {
    /**
     * 响应类型
     */
    public abstract Type responseType();

    /**
     * Returns null by default, meaning no custom type adapter is supplied.
     */
    public TypeAdapterFactory customTypeAdapter() {
        return null;
    }

    /**
     * 是否可以按成功处理(自定义成功码)
     */
    public boolean asOK(int iddCode) {
        return false;
    }

    /**
     * No-op default; onSuccess is the only IResponse callback left abstract.
     */
    @Override
    public void onStart() { }

    @Override
    public abstract void onSuccess(ResponseResult<T> response);

    @Override
    public void onFailed(ResponseResult<T> response) { }

    @Override
    public void onNotModified(ResponseResult<T> response) { }
}
