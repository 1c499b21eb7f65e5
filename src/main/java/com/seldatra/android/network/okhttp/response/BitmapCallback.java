/*
 * Decodes a successful response into a Bitmap limited by the callback's maximum width and height.
 * The bitmap is wrapped in a ResponseResult and passed to AbsCallback's success or error path.
 */
package com.seldatra.android.network.okhttp.response;

import android.graphics.Bitmap;

import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.callback.BitmapRequestCallback;
import com.seldatra.android.network.okhttp.convert.BitmapConvert;

import okhttp3.Request;
import okhttp3.Response;

public class BitmapCallback extends AbsCallback<Bitmap> {

    protected BitmapConvert convert;

    public BitmapCallback(BitmapRequestCallback requestCallback) {
        // The size limits are taken from the callback itself.
        this(requestCallback.getMaxWidth(), requestCallback.getMaxHeight(), requestCallback);
    }

    public BitmapCallback(int maxWidth, int maxHeight, BitmapRequestCallback callback) {
        super(callback);

        convert = new BitmapConvert(maxWidth, maxHeight);
    }

    @Override
    public void processResponse(Request request, Response response) {
        // Non-2xx responses skip decoding and go to onError with no exception, and onError then
        // creates one from the message.
        if(response.isSuccessful()){
            try {
                Bitmap bitmap = convert.convertResponse(response);

                onSuccess(request, response, wrapResult(bitmap));
            } catch (Throwable ex) {
                onError(request, response, ex);
            }
        }else{
            onError(request, response, null);
        }
    }

    private ResponseResult<Bitmap> wrapResult(Bitmap data) {
        ResponseResult<Bitmap> r = new ResponseResult<>();
        if(data != null){
            r.setCodeMsg(ResponseResult.CODE_OK, "OK");
            r.setData(data);
        }else{
            // A null bitmap gets CODE_FAILED, so onSuccess sends it to onFailed unless asOK
            // accepts that code.
            r.setCodeMsg(ResponseResult.CODE_FAILED, "OK");
        }
        return r;
    }
}
