/*
 * Picks the AbsCallback subclass for a RequestCallback. File and bitmap callbacks are chosen by
 * their class; all others are chosen by their declared response type.
 */
package com.seldatra.android.network.okhttp.response;

import com.seldatra.android.network.RequestCallback;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.callback.BitmapRequestCallback;
import com.seldatra.android.network.callback.FileRequestCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CallbackAdapter {

    public static AbsCallback make(RequestCallback callback) {
        if (callback instanceof FileRequestCallback) {
            return new FileCallback((FileRequestCallback) callback);
        } else if (callback instanceof BitmapRequestCallback) {
            return new BitmapCallback((BitmapRequestCallback) callback);
        } else {
            // A parameterized ResponseResult type means the JSON carries the envelope itself and
            // goes to JsonCallback. Any other type, including a raw non-generic ResponseResult,
            // goes to JsonNSCallback, which wraps the result after parsing.
            Type clazz = callback.responseType();
            boolean isResponseResult =
                    (clazz instanceof ParameterizedType) &&
                            (((ParameterizedType) clazz).getRawType() == ResponseResult.class);
            if (!isResponseResult) {
                return new JsonNSCallback(callback);
            } else {
                return new JsonCallback(callback);
            }
        }
    }
}
