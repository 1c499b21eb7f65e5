/*
 * Exception whose message is the token-invalid string resource, read through AppRuntime.app() when
 * it is constructed.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.network.R;

/**
 * Token失效
 */
public class InvalidTokenException extends Exception {

    public InvalidTokenException() {
        super(AppRuntime.app().getString(R.string.idadyy_err_token_invalid));
    }
}
