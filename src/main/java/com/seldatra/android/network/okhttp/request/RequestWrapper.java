/*
 * Holds the state that the request subclasses share: the source request info, a working url that
 * subclasses may rewrite, and the tag. getRawCall fixes the call order: generateRequestBody runs
 * first, then generateRequest runs with that body. The built request is stored in mRequest and
 * then handed to the OkHttpClient. generateCacheControl maps the request's cache policy to an
 * OkHttp CacheControl.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.NetworkMonitor;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class RequestWrapper {

    protected transient com.seldatra.android.network.Request reqInfo;
    protected String url;
    protected final String tag;

    protected transient Request mRequest;

    public RequestWrapper(com.seldatra.android.network.Request reqInfo) {
        this.reqInfo = reqInfo;
        // url starts as originalUrl, and subclasses may replace it while building, for example
        // when params are spliced into the query.
        this.url = this.reqInfo.originalUrl();
        this.tag = this.reqInfo.tag();
    }

    public abstract Request generateRequest(RequestBody requestBody);     //子类重写该方法，添加不同的请求方式

    public abstract RequestBody generateRequestBody();

    public Map<String, List<Object>> params() {
        return reqInfo.params();
    }

    public Map<String, String> headers() {
        return reqInfo.headers();
    }

    public LinkedHashMap<String, List<File>> files() {
        return reqInfo.files();
    }

    public Call getRawCall(OkHttpClient client) {

        // The body is built first because PostRequest can rewrite url inside generateRequestBody,
        // and generateRequest reads url afterwards.
        RequestBody requestBody = generateRequestBody();
        if (requestBody != null) {
            mRequest = generateRequest(requestBody);
        } else {
            mRequest = generateRequest(null);
        }
        return client.newCall(mRequest);
    }

    //构建缓存策略
    private static final CacheControl none = new CacheControl.Builder().noCache().noStore().build();

    public CacheControl generateCacheControl() {
        int policy = reqInfo.cachePolicy();

        switch (policy) {
            case com.seldatra.android.network.Request.CACHE_READ_CACHE:
                CacheControl.Builder builder_f = new CacheControl.Builder();
                // maxAge accepts cached responses up to cacheTimeout seconds old. With a timeout
                // of 60, an entry younger than one minute is served from cache.
                builder_f.maxAge(reqInfo.cacheTimeout(), TimeUnit.SECONDS);
                return builder_f.build();
            case com.seldatra.android.network.Request.CACHE_READ_CACHE_WHEN_NO_NETWORK:
                CacheControl.Builder builder_n = new CacheControl.Builder();
                NetworkMonitor.check();
                if (NetworkMonitor.available()) {//有网的情况下缓存在超时时间内有效
                    builder_n.maxAge(reqInfo.cacheTimeout(), TimeUnit.SECONDS);
                } else {//没网的情况下只使用缓存，不限过期时间，获取旧数据
                    // With no network, only cached responses are accepted, and staleness is
                    // effectively unbounded at Integer.MAX_VALUE seconds.
                    builder_n.onlyIfCached().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS);
                }
                return builder_n.build();
            case com.seldatra.android.network.Request.CACHE_FORCE_NETWORK:
                // The shared constant combines no-cache with no-store, so the server must validate
                // the response and it is never written to the cache.
                return none;
            default://恢复默认设置
                // An empty CacheControl leaves caching to OkHttp's defaults and the server's
                // headers.
                return new CacheControl.Builder().build();
        }
    }
}
