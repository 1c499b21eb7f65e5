/*
 * Exception for data that could not be parsed. Its message comes from a string resource, and the
 * no-arg form passes a null cause.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.network.R;

/**
 * 解析数据出错用此异常
 */
public class ParseException extends Exception {

    public ParseException() {
        this(null);
    }

    public ParseException(Throwable cause) {
        super(AppRuntime.app().getString(R.string.idadyy_err_parse_failed), cause);
    }
}
