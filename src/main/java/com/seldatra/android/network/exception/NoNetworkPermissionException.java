/*
 * Exception for missing network permission, with its message taken from a string resource when
 * constructed.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.network.R;

/**
 * 没有网络访问权限
 */
public class NoNetworkPermissionException extends Exception {

    /**
     * Public, static and not final, so any code can reassign it.
     */
    public static int ERROR_HTTP_CODE = 123;

    public NoNetworkPermissionException () {
        super(AppRuntime.app().getString(R.string.idadyy_err_no_network_permission));
    }
}
