/*
 * Turns a finished or failed OkHttp exchange into a ResponseResult and dispatches it to a
 * RequestCallback. Subclasses implement processResponse to convert the body, then call onSuccess
 * or onError. processFailure sends transport failures to onError with no response. onSuccess
 * stamps the HTTP code and headers, then picks the success, not-modified or failure path. onError
 * maps exceptions to the library's exception types and fills in the codes. Each dispatch runs the
 * optional response interceptor on the result just before the matching callback method.
 */
package com.seldatra.android.network.okhttp.response;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.seldatra.android.network.IResponseInterceptor;
import com.seldatra.android.network.RequestCallback;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.exception.NetworkException;
import com.seldatra.android.network.exception.NoNetworkPermissionException;
import com.seldatra.android.network.exception.ParseException;
import com.seldatra.android.network.exception.TimeOutException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    private final RequestCallback<T> callback;
    /**
     * Optional. When set, it sees each dispatched result just before the callback, whatever the
     * outcome.
     */
    private IResponseInterceptor<T> respInterceptor = null;

    AbsCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    //----------------------------  setter ---------------------------------
    public void setRespInterceptor(IResponseInterceptor<T> interceptor) {
        this.respInterceptor = interceptor;
    }

    public void onStart(Request request) {
        onStart();
    }

    /**
     * 子类转换原始的Response数据并处理各种异常
     *
     * @param request  _
     * @param response _
     */
    public abstract void processResponse(Request request, Response response);

    public void processFailure(Request request, Exception e) {
        onError(request, null, e);
    }

    protected void onSuccess(Request request, Response response, ResponseResult<T> result) {
        if(result == null){
            // A null result becomes an empty ResponseResult so that the code and headers can still
            // be stamped on it.
            result = new ResponseResult<>();
        }

        int httpCode;
        // networkResponse is null when the answer came only from cache. On a cache revalidation,
        // networkResponse holds 304 while the outer response carries the cached 200, and that 304
        // is what selects the not-modified path below.
        if (response.networkResponse() != null) {
            httpCode = response.networkResponse().code();
        } else {
            httpCode = response.code();
        }
        result.setHttpCode(httpCode);
        result.addHeader(convertHeads(response.headers()));

        //有些特殊情况，{"message": "Invalid input. Type found", "code": -1401}, 虽然response.code=200
        if (result.isOK() || callback.asOK(result.getCode())) {
            // A pure cache hit has no network part, so it reports the cached code and goes to
            // onSuccess, not onNotModified.
            if (result.getHttpCode() == 304) {//没有修改的时候走这个通道
                handleNotModifiedResult(request, response, result);
            } else {
                handleSuccessResult(request, response, result);
            }
        } else {
            handleFailedResult(request, response, result);
        }
    }

    //====================== 失败返回处理 ======================
    protected void onError(Request request, Response response, Throwable ex) {
        onError(request, response, null, ex);
    }

    protected void onError(Request request, Response response, ResponseResult<T> result, Throwable ex) {
        if (result == null) {
            result = new ResponseResult<>();
        }

        if (response != null) {
            // A response with this code is reported as CODE_FAILED with a
            // NoNetworkPermissionException, and the classification below is skipped.
            if (response.code() == NoNetworkPermissionException.ERROR_HTTP_CODE) {//NoNetworkPermissionException
                result.setCode(ResponseResult.CODE_FAILED);
                result.setMessage(response.message());
                result.setHttpCode(response.code());
                result.setException(new NoNetworkPermissionException());
            } else {
                //server failed,生成http定义的状态码 ////////////////////////////////////////////////////
                int httpCode;
                if (response.networkResponse() != null) {
                    httpCode = response.networkResponse().code();
                } else {
                    // A response with no network part, meaning it came only from cache, is
                    // reported as HTTP 500 here.
                    httpCode = 500;
                }

                result.setHttpCode(httpCode);
                result.addHeader(convertHeads(response.headers()));

                //////////////////////////////////////////////////////////////////////////////////////
                if (ex instanceof JsonParseException ||
                        (ex instanceof ClassCastException || ex instanceof IllegalArgumentException)) {//解析异常
                    //JsonParseException -> com.google.gson
                    ParseException pe = new ParseException(ex);
                    // Gson parse errors, cast errors and argument errors from conversion are
                    // wrapped in ParseException, whose message replaces any server message.
                    result.setMessage(pe.getMessage());
                    result.setException(pe);
                } else if (response.networkResponse() != null) {
                    //other failed
                    if (TextUtils.isEmpty(result.getMessage())) {
                        result.setMessage(response.message());
                    }
                    if (ex == null) {
                        // Non-2xx responses arrive here with ex null, so a RuntimeException
                        // carrying the message is created to fill the result's exception.
                        ex = new RuntimeException(result.getMessage());
                    }
                    result.setException(ex);
                }
                if (result.getCode() == ResponseResult.CODE_OK) {
                    // A result still holding CODE_OK would read as success. For example, a body
                    // that parsed with code OK under an HTTP 404 ends with code 404.
                    result.setCode(result.getHttpCode());
                }
            }
        } else {
            // With no response this is a transport failure. SocketTimeoutException must be tested
            // before IOException, which it extends, or it would become a NetworkException.
            if (ex instanceof ConnectException) {
                result.setException(new NetworkException(ex));
            } else if (ex instanceof SocketTimeoutException) {
                result.setException(new TimeOutException(ex));
            } else if (ex instanceof IOException) {
                result.setException(new NetworkException(ex));
            } else {
                result.setException(ex);
            }
            if (result.getCode() == ResponseResult.CODE_OK) {
                // Guarantees that a failure without a response never carries CODE_OK.
                result.setCode(ResponseResult.CODE_FAILED);
            }
        }

        handleFailedResult(request, response, result);
    }

    private Map<String, String> convertHeads(Headers heads) {
        // Returns null rather than an empty map when there are no headers. A repeated header name
        // keeps only its last value.
        if (heads == null || heads.size() == 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < heads.size(); i++) {
            map.put(heads.name(i), heads.value(i));
        }
        return map;
    }

    // ======================== 回调分发 ========================
    private void onStart() {
        callback.onStart();
    }

    private void handleSuccessResult(Request request, Response response, ResponseResult<T> result) {
        respInterceptor(request, response, result);
        callback.onSuccess(result);
    }

    private void handleNotModifiedResult(Request request, Response response, ResponseResult<T> result) {
        respInterceptor(request, response, result);
        callback.onNotModified(result);
    }

    private void handleFailedResult(Request request, Response response, ResponseResult<T> result) {
        respInterceptor(request, response, result);
        callback.onFailed(result);
    }

    /**
     * The interceptor receives only the result; the request and response are not passed on.
     */
    private void respInterceptor(Request request, Response response, ResponseResult<T> result) {
        if (this.respInterceptor != null) {
            this.respInterceptor.proceed(result);
        }
    }
}
