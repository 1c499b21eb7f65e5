/*
 * Lets a single request override its connect, write and read timeouts through a private header,
 * which is removed before the request goes down the chain. When the header is absent, cannot be
 * parsed, or has fewer than three values, the request proceeds with the chain's existing timeouts.
 */
package com.seldatra.android.network.okhttp.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {
    public static String HEAD_TIMEOUT_MS = "_idd_timeout";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        int[] timeouts = getTimeouts(request);
        // Values past the third are ignored; "5000,10000,15000" sets connect, write and read to 5,
        // 10 and 15 seconds.
        if (timeouts == null || timeouts.length < 3) {
            return chain.proceed(request);
        }

        return chain.withConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS)
                .withWriteTimeout(timeouts[1], TimeUnit.MILLISECONDS)
                .withReadTimeout(timeouts[2], TimeUnit.MILLISECONDS)
                .proceed(request.newBuilder()
                        .removeHeader(HEAD_TIMEOUT_MS)
                        .build());
    }

    // 头部格式: "connect,write,read"，单位毫秒
    private int[] getTimeouts(Request request) {
        String value = request.header(HEAD_TIMEOUT_MS);
        if (value != null) {
            try {
                String[] vs = value.split(",");
                int[] ts = new int[vs.length];
                for (int i = 0; i < vs.length; i++) {
                    // Any non-integer part, including spaces around a comma, throws and makes the
                    // whole header ignored.
                    ts[i] = Integer.parseInt(vs[i]);
                }
                return ts;
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
