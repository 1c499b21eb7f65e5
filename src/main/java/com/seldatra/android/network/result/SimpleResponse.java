/*
 * Gson target for responses without data: code and message come from same-named keys and errMsg
 * from err_msg; toResponseResult turns them into a ResponseResult carrying only a code and one
 * message.
 */
package com.seldatra.android.network.result;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.ResponseResult;

/**
 * 无数据体的响应（ResponseResult&lt;Void&gt;）
 */
public class SimpleResponse {
    private int code;
    private String message;
    @SerializedName("err_msg")
    private String errMsg;

    public ResponseResult<Void> toResponseResult() {
        // 与 ResponseResult.getMessage 一致：失败时 err_msg 优先
        boolean useErr = code != ResponseResult.CODE_OK && errMsg != null && !errMsg.isEmpty();
        return new ResponseResult<>(code, useErr ? errMsg : message);
    }
}
