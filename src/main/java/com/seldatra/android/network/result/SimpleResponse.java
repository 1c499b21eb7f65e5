package com.seldatra.android.network.result;

import com.seldatra.android.network.ResponseResult;

/**
 * 无数据体的响应（ResponseResult&lt;Void&gt;）
 */
public class SimpleResponse {
    private int code;
    private String message;

    public ResponseResult<Void> toResponseResult() {
        return new ResponseResult<>(code, message);
    }
}
