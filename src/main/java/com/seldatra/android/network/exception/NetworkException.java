/*
 * Network failure whose default message comes from a string resource through AppRuntime.app(). The
 * public fields httpStatus and networkTimeMs stay 0 unless set.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.network.R;

/**
 * 网络异常
 */
public class NetworkException extends Exception {

    public int httpStatus;
    public long networkTimeMs;

    public NetworkException() {
        this(null);
    }

    public NetworkException(Throwable cause) {
        super(AppRuntime.app().getString(R.string.idadyy_err_network_not_available), cause);
    }


    /**
     * Uses the given message instead of the resource, which lets TimeOutException supply its own.
     */
    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
