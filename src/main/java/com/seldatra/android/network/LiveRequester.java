/*
 * Adapts the callback-based RequestManager calls into LiveData. Each method creates a fresh
 * MutableLiveData, passes a callback built by genCallback to the RequestManager static method of
 * the same name, and returns the LiveData at once, before any result exists. Success, failure and
 * not-modified all post the ResponseResult into that same LiveData, so observers must inspect the
 * result to tell them apart.
 */
package com.seldatra.android.network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Type;

public class LiveRequester extends RequestManager {

    public static <T> LiveData<ResponseResult<T>> get(Request request, Type typeOf) {
        // A new LiveData per call, so results of separate requests never mix.
        MutableLiveData<ResponseResult<T>> rtn = new MutableLiveData<>();
        RequestManager.get(request, genCallback(rtn, typeOf));
        return rtn;
    }

    public static <T> LiveData<ResponseResult<T>> head(Request request, Type typeOf) {
        MutableLiveData<ResponseResult<T>> rtn = new MutableLiveData<>();
        RequestManager.head(request, genCallback(rtn, typeOf));
        return rtn;
    }

    public static <T> LiveData<ResponseResult<T>> post(Request request, Type typeOf) {
        MutableLiveData<ResponseResult<T>> rtn = new MutableLiveData<>();
        RequestManager.post(request, genCallback(rtn, typeOf));
        return rtn;
    }

    public static <T> LiveData<ResponseResult<T>> put(Request request, Type typeOf) {
        MutableLiveData<ResponseResult<T>> rtn = new MutableLiveData<>();
        RequestManager.put(request, genCallback(rtn, typeOf));
        return rtn;
    }

    public static <T> LiveData<ResponseResult<T>> delete(Request request, Type typeOf) {
        MutableLiveData<ResponseResult<T>> rtn = new MutableLiveData<>();
        RequestManager.delete(request, genCallback(rtn, typeOf));
        return rtn;
    }

    /**
     * The Type given by the caller is what responseType reports; onStart is not overridden and
     * stays a no-op.
     */
    private static <T> RequestCallback<T> genCallback(final MutableLiveData<ResponseResult<T>> rtn,
                                                      final Type type) {
        return new RequestCallback<T>() {
            @Override
            public Type responseType() {
                return type;
            }

            @Override
            public void onSuccess(ResponseResult<T> response) {
                // postValue allows the callback to arrive on any thread; if several values are
                // posted before the main thread runs, observers see only the last.
                rtn.postValue(response);
            }

            @Override
            public void onFailed(ResponseResult<T> response) {
                rtn.postValue(response);
            }

            @Override
            public void onNotModified(ResponseResult<T> response) {
                rtn.postValue(response);
            }
        };
    }
}
