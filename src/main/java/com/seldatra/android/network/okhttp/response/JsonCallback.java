/*
 * Parses the body with JsonConvert into the callback's response type, which here is a
 * ResponseResult envelope. It then reports the parsed result through AbsCallback.
 */
package com.seldatra.android.network.okhttp.response;

import com.seldatra.android.network.RequestCallback;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.okhttp.convert.IConverter;
import com.seldatra.android.network.okhttp.convert.JsonConvert;

import okhttp3.Request;
import okhttp3.Response;

public class JsonCallback<T> extends AbsCallback<T> {

    protected IConverter<T> converter;

    public JsonCallback(RequestCallback<T> callback) {
        super(callback);

        converter = new JsonConvert<>(callback.responseType());
    }

    @Override
    public void processResponse(Request request, Response response) {
        Object result = null;
        Throwable ex = null;
        try {
            // Conversion runs before the status check so that an error body can still supply the
            // server's code and message.
            result = converter.convertResponse(response);
        } catch (Throwable e) {
            ex = e;
        }
        // The error path is taken when the HTTP status is neither 2xx nor 304, or when conversion
        // threw. The parsed result, if any, is still passed to onError.
        if ((!response.isSuccessful() && response.code() != 304) || ex != null) {
            onError(request, response, (ResponseResult<T>) result, ex);
        } else {
            onSuccess(request, response, (ResponseResult<T>) result);
        }
    }
}
