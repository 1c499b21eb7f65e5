/*
 * Immutable set of client-wide settings built through the nested Builder: global headers and
 * params, the three timeouts, cache timeout, cache directory and size, the no-proxy flag, request
 * and response interceptors, and logging. The constructor copies every Builder field once, and the
 * accessors only read them back. RequestManager's deprecated init passes an instance to the
 * request implementation and reads isLog from it.
 */
package com.seldatra.android.network;

import java.io.File;
import java.util.Map;

public class RequestOptions {

    private Map<String, String> globalHeaders;
    private Map<String, String> globalParams;

    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;

    private long cacheTimeout;

    private File cacheDir;
    private float cacheMaxSize;

    private boolean noProxy = false;
    private IRequestInterceptor reqInterceptor;
    private IResponseInterceptor repInterceptor;

    private boolean log;

    public RequestOptions(Builder builder) {
        // A null builder leaves every field at the Java default: zero timeouts, null maps and
        // interceptors, and noProxy and log both false. This differs from the Builder's defaults
        // of 10000 timeouts and log true.
        if (builder == null) {
            return;
        }
        this.connectTimeout = builder.connectTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.readTimeout = builder.readTimeout;
        this.cacheTimeout = builder.cacheTimeout;

        // The maps are stored by reference, not copied, so later changes to the caller's map show
        // through these accessors.
        this.globalHeaders = builder.headers;
        this.globalParams = builder.params;

        this.cacheDir = builder.cacheDir;
        this.cacheMaxSize = builder.cacheMaxSize;
        this.noProxy = builder.noProxy;
        this.reqInterceptor = builder.paramInterceptor;
        this.repInterceptor = builder.responseInterceptor;
        this.log = builder.log;
    }

    public Map<String, String> globalHeaders() {
        return globalHeaders;
    }

    public Map<String, String> globalParams() {
        return globalParams;
    }

    public int connectTimeout() {
        return connectTimeout;
    }

    public int readTimeout() {
        return readTimeout;
    }

    public int writeTimeout() {
        return writeTimeout;
    }

    public long cacheTimeout() {
        return cacheTimeout;
    }

    public File cacheDir() {
        return cacheDir;
    }

    public float cacheMaxSize() {
        return cacheMaxSize;
    }

    public boolean isNoProxy() {
        return noProxy;
    }

    public IRequestInterceptor requestInterceptor() {
        return reqInterceptor;
    }

    public IResponseInterceptor responseInterceptor() {
        return repInterceptor;
    }

    public boolean isLog() {
        return log;
    }

    /**
     * Each setter returns the builder so calls can be chained. A value that is never set keeps the
     * default declared below, and build() may be called at any point.
     */
    public static final class Builder {

        private Map<String, String> headers;
        private Map<String, String> params;

        /**
         * Left at zero unless cacheTimeout is called.
         */
        long cacheTimeout;
        /**
         * All three timeouts start at 10000 and are replaced together by timeout().
         */
        int connectTimeout = 10000;
        int readTimeout = 10000;
        int writeTimeout = 10000;

        private File cacheDir;
        private float cacheMaxSize;

        private boolean noProxy;
        private IRequestInterceptor paramInterceptor;
        private IResponseInterceptor responseInterceptor;

        private boolean log = true;

        public Builder globalHeaders(Map<String,String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder globalParams(Map<String,String> params) {
            this.params = params;
            return this;
        }

        /**
         * Sets all three timeouts at once, with no range check, so zero or negative values pass
         * through unchanged.
         */
        public Builder timeout(int connect, int read, int write) {
            this.connectTimeout = connect;
            this.readTimeout = read;
            this.writeTimeout = write;
            return this;
        }

        public Builder cacheTimeout(long cacheTimeout) {
            this.cacheTimeout = cacheTimeout;
            return this;
        }

        /**
         * Directory and size are set together. If this is never called, the directory stays null
         * and the size stays 0.
         */
        public Builder cache(File cacheDir, float cacheMaxSize) {
            this.cacheDir = cacheDir;
            this.cacheMaxSize = cacheMaxSize;
            return this;
        }

        /**
         * Stored as given and only exposed through isNoProxy().
         */
        public Builder noProxy(boolean noProxy) {
            this.noProxy = noProxy;
            return this;
        }

        /**
         * Stored as the request interceptor that requestInterceptor() returns.
         */
        public Builder requestInterceptor(IRequestInterceptor reqInterceptor) {
            this.paramInterceptor = reqInterceptor;
            return this;
        }

        /**
         * Stored as the response interceptor that responseInterceptor() returns.
         */
        public Builder responseInterceptor(IResponseInterceptor repInterceptor) {
            this.responseInterceptor = repInterceptor;
            return this;
        }

        /**
         * Logging is on by default when the builder is used.
         */
        public Builder log(boolean open) {
            this.log = open;
            return this;
        }

        /**
         * Hands this builder to the RequestOptions constructor, which copies its fields once.
         */
        public RequestOptions build() {
            return new RequestOptions(this);
        }
    }
}
