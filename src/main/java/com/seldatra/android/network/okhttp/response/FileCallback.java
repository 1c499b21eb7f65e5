/*
 * Saves a successful response to a File through a FileConvert built from the callback, then
 * reports the file through AbsCallback's success or error path.
 */
package com.seldatra.android.network.okhttp.response;

import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.callback.FileRequestCallback;
import com.seldatra.android.network.okhttp.convert.FileConvert;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

public class FileCallback extends AbsCallback<File> {

    protected FileConvert convert;

    FileCallback(FileRequestCallback callback) {
        super(callback);
        convert = new FileConvert(callback);
    }

    @Override
    public void processResponse(Request request, Response response) {
        if(response.isSuccessful()){
            File file;
            try {
                // A conversion error goes to onError and returns early. onSuccess runs outside the
                // try, so exceptions thrown by the callback are not caught here.
                file = convert.convertResponse(response);
            } catch (Throwable ex) {
                onError(request, response, ex);
                return;
            }
            onSuccess(request, response, wrapResult(file));
        }else{
            onError(request, response, null);
        }
    }

    private ResponseResult<File> wrapResult(File data) {
        ResponseResult<File> r = new ResponseResult<>();
        if(data != null){
            r.setCodeMsg(ResponseResult.CODE_OK, "OK");
            r.setData(data);
        }else{
            // A null file gets CODE_FAILED, so onSuccess sends it to onFailed unless asOK accepts
            // that code.
            r.setCodeMsg(ResponseResult.CODE_FAILED, "OK");
        }
        return r;
    }
}
