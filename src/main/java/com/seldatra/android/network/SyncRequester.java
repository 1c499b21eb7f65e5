/*
 * Blocking wrappers over Requester: each method marks the request as sync, passes a callback that
 * stores whatever result arrives into a one-element array, and returns that slot right after the
 * call. The value is only filled in if the callback ran during the call, otherwise null is
 * returned. When RequestManager is not initialized, its failure callback runs at once, so the
 * returned result carries CODE_FAILED.
 */
package com.seldatra.android.network;

import com.seldatra.android.network.callback.FileRequestCallback;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 提供同步请求
 */
public class SyncRequester {

    public static<T> ResponseResult<T> get(Request req, final Type type) {
        // One-element array so the anonymous callback can write the result back into this method's
        // scope.
        ResponseResult<T>[] res = new ResponseResult[1];
        Requester.get(req, genCallback(req, res, type));
        return res[0];
    }

    public static<T> ResponseResult<T> head(Request req, final Type type) {
        ResponseResult<T>[] res = new ResponseResult[1];
        Requester.head(req, genCallback(req, res, type));
        return res[0];
    }

    public static<T> ResponseResult<T> post(Request req, final Type type) {
        ResponseResult<T>[] res = new ResponseResult[1];
        Requester.post(req, genCallback(req, res, type));
        return res[0];
    }

    public static<T> ResponseResult<T> put(Request req, final Type type) {
        ResponseResult<T>[] res = new ResponseResult[1];
        Requester.put(req, genCallback(req, res, type));
        return res[0];
    }

    public static<T> ResponseResult<T> delete(Request req, final Type type) {
        ResponseResult<T>[] res = new ResponseResult[1];
        Requester.delete(req, genCallback(req, res, type));
        return res[0];
    }

    /**
     * Downloads through GET and returns the result on success, but null on failure, so the failure
     * message and exception are not returned to the caller.
     */
    public static ResponseResult<File> file(Request req, String saveAs) {
        req.setSync(true);
        final ResponseResult<File>[] res = new ResponseResult[1];
        Requester.get(req, new FileRequestCallback(saveAs) {
            @Override
            public void onSuccess(ResponseResult<File> result) {
                res[0] = result;
            }

            @Override
            public void onFailed(ResponseResult<File> result) {
                res[0] = null;
            }
        });
        return res[0];
    }

    /**
     * Marks the request as sync before returning the callback. Success, failure and not-modified
     * results all land in the same slot, so the caller checks the code to tell them apart.
     */
    private static<T> RequestCallback<T> genCallback(Request req, ResponseResult<T>[] res, final Type type) {
        req.setSync(true);
        return new RequestCallback<T>() {
            @Override
            public Type responseType() {
                return type;
            }

            @Override
            public void onSuccess(ResponseResult<T> result) {
                res[0] = result;
            }

            @Override
            public void onFailed(ResponseResult<T> result) {
                res[0] = result;
            }

            @Override
            public void onNotModified(ResponseResult<T> result) {
                res[0] = result;
            }
        };
    }
}
