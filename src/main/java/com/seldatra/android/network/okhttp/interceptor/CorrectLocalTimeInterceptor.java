/*
 * Times each call through the chain. When a call is the fastest this interceptor instance has seen
 * and carries a Date header, that date is taken as the current server time. The shortest round
 * trip is kept in minDuration, so only quicker responses can replace the estimate. When logging is
 * on, the corrected local time is printed.
 */
package com.seldatra.android.network.okhttp.interceptor;

import com.seldatra.android.common.util.TimeUtils;
import com.seldatra.android.network.NetLog;

import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CorrectLocalTimeInterceptor implements Interceptor {
    /**
     * It starts at Long.MAX_VALUE so that the first response with a Date header always qualifies.
     */
    long minDuration = Long.MAX_VALUE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        this.correctTime(t2 - t1, response.headers());
        return response;
    }

    // 仅在本次请求耗时比以往更短时，才用服务端的 Date 头校准本地时间
    private void correctTime(long durTime, Headers headers) {
        if (headers == null || durTime >= this.minDuration) {
            return;
        }
        Date date = headers.getDate("date");
        if (date == null) {
            date = headers.getDate("Date");
        }
        if (date == null) {
            return;
        }
        long serverTime = date.getTime();
        TimeUtils.INSTANCE.setServerTime(serverTime);
        // The bar is raised only after a usable date, so a fast response without Date doesn't
        // block later corrections.
        this.minDuration = durTime;
        if (NetLog.OPEN) {
            String fd = TimeUtils.INSTANCE.format(TimeUtils.getCorrectedLocal(), "yyyy-MM-dd'T'HH:mm:ssZ");
            NetLog.e("LocalTime corrected: " + fd);
        }
    }
}
