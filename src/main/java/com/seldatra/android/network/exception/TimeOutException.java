/*
 * NetworkException subclass for timeouts that passes its own resource message to the (message,
 * cause) constructor.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.network.R;

/**
 * 请求超时
 */
public class TimeOutException extends NetworkException {

    public TimeOutException() {
        this(null);
    }

    public TimeOutException(Throwable cause) {
        super(AppRuntime.app().getString(R.string.idadyy_err_network_timeout), cause);
    }

}
