/*
 * Turns two permission failures into a synthetic response instead of an exception: a
 * SecurityException about the missing INTERNET permission, and an EPERM socket error. The fake
 * response carries NoNetworkPermissionException's error code, the exception message and an empty
 * body, so callers can tell it apart by status code. Any other SecurityException or IOException is
 * rethrown unchanged.
 */
package com.seldatra.android.network.okhttp.interceptor;

import com.seldatra.android.network.exception.NoNetworkPermissionException;

import java.io.IOException;
import java.net.SocketException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

/** 用户权限异常拦截器 */
public class InternetPermissionExceptionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (SecurityException | IOException e) {
            // Matching uses the exact message text, so a differently worded message falls through
            // to the rethrow.
            if ((e instanceof SecurityException && Objects.equals("Permission denied (missing INTERNET permission?)", e.getMessage()))
                    || (e instanceof SocketException && Objects.equals("socket failed: EPERM (Operation not permitted)", e.getMessage()))
            ) {
                int fakeErrorCode = NoNetworkPermissionException.ERROR_HTTP_CODE;
                // 伪造 error
                return new Response.Builder()
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_1)
                        .code(fakeErrorCode)
                        .message(e.getMessage())
                        .body(new RealResponseBody("text", 0, null))
                        .build();
            } else {
                throw e;
            }
        }
    }
}
