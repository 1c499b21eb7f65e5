/*
 * Result of one request, filled partly by Gson from the response body and partly by setters for
 * HTTP status, headers and exception. The transient fields are skipped by Gson, so only code,
 * data, err_msg, message and new_user_token come from JSON. isOK compares code with CODE_OK, and
 * that test decides which message getMessage returns.
 */
package com.seldatra.android.network;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.exception.NetworkException;
import com.seldatra.android.network.result.UserNewToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 响应结果
 * @param <T> 数据
 */
public class ResponseResult<T> {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = -1;

    /**
     * A result built with the no-arg constructor counts as OK until code is set otherwise, for
     * example by JSON with a nonzero code.
     */
    private int code = CODE_OK;
    private T data; // 返回数据体

    /**
     * Transient, so set only by code rather than parsed from JSON.
     */
    private transient int httpCode;
    private transient Map<String, String> headers = new HashMap<>();

    @SerializedName("err_msg")
    private String errMsg;
    private String message;

    @SerializedName("new_user_token")
    private UserNewToken newToken;

    private transient Throwable exception;

    public ResponseResult() {
    }

    public ResponseResult(int code, String msg, Exception ex) {
        this.code = code;
        this.message = msg;
        this.exception = ex;
    }

    public ResponseResult(int code, String msg) {
        this(code, msg, null);
    }

    public void setCodeMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isOK() {
        return this.code == CODE_OK;
    }

    /**
     * On success this returns message as it is. On failure it prefers err_msg: with code -1,
     * err_msg empty and message "x", it returns "x".
     */
    public String getMessage() {
        if (isOK()) {
            return this.message;
        }
        return formatErrorMsg();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setException(Throwable e) {
        this.exception = e;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * True only when an exception was stored and it is a NetworkException or a subclass such as
     * TimeOutException.
     */
    public boolean isNetworkException() {
        return (exception != null && exception instanceof NetworkException);
    }

    public int getHttpCode() {
        return this.httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * Null or empty input is ignored. Otherwise the entries are merged, and a key already present
     * takes the new value.
     */
    public void addHeader(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            this.headers.putAll(headers);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public UserNewToken getNewToken() {
        return newToken;
    }

    /**
     * 优先返回 err_msg，为空时返回 message
     */
    private String formatErrorMsg() {
        return (errMsg == null || errMsg.isEmpty()) ? message: errMsg;
    }

}
