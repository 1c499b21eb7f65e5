/*
 * Adapts the request interface onto one OkHttp client that each instance builds once from its
 * RequestOptions. Each verb method picks a RequestWrapper type, and GET picks download, image or
 * plain by callback type. decorateRequest then adds URL query parameters, global params and
 * headers and a timeout header to the Request, runs the option-level and then the request-level
 * interceptor, and passes control to execute. execute wraps the caller's callback, attaches the
 * response interceptor, and either blocks on the calling thread or enqueues on OkHttp's
 * dispatcher. The static injectNetworkInterceptor is read only inside constructors, so it must be
 * set before an instance is created.
 */
package com.seldatra.android.network.okhttp;

import android.net.Uri;

import com.seldatra.android.network.IRequest;
import com.seldatra.android.network.NetLog;
import com.seldatra.android.network.Request;
import com.seldatra.android.network.RequestCallback;
import com.seldatra.android.network.RequestOptions;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.callback.BitmapRequestCallback;
import com.seldatra.android.network.callback.FileRequestCallback;
import com.seldatra.android.network.okhttp.interceptor.CorrectLocalTimeInterceptor;
import com.seldatra.android.network.okhttp.interceptor.InternetPermissionExceptionInterceptor;
import com.seldatra.android.network.okhttp.interceptor.TimeoutInterceptor;
import com.seldatra.android.network.okhttp.request.DeleteRequest;
import com.seldatra.android.network.okhttp.request.DownloadRequest;
import com.seldatra.android.network.okhttp.request.GetRequest;
import com.seldatra.android.network.okhttp.request.HeadRequest;
import com.seldatra.android.network.okhttp.request.ImageRequest;
import com.seldatra.android.network.okhttp.request.PostRequest;
import com.seldatra.android.network.okhttp.request.PutRequest;
import com.seldatra.android.network.okhttp.request.RequestWrapper;
import com.seldatra.android.network.okhttp.response.AbsCallback;
import com.seldatra.android.network.okhttp.response.CallbackAdapter;


import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * <p>
 * 用于处理基于OKhttp的请求-响应
 */
public class OKhttpRequestImpl implements IRequest {
    /**
     * Read after construction too, for the request and response interceptors and the global params
     * and headers applied to every call.
     */
    private final RequestOptions mOptions;
    /**
     * Timeouts, proxy, cache and interceptors are fixed here at construction; every call and every
     * cancel goes through this one client's dispatcher.
     */
    private final OkHttpClient okHttpClient;
    //全局注入的网络拦截器
    public static Interceptor injectNetworkInterceptor = null;

    /**
     * Uses default-built options and, unlike the other constructors, leaves NetLog.OPEN as it was.
     */
    public OKhttpRequestImpl() {
        mOptions = new RequestOptions.Builder().build();
        List<Interceptor> injectInterList = injectNetworkInterceptor != null ?
                Collections.singletonList(injectNetworkInterceptor) : null;
        okHttpClient = buildClient(mOptions, injectInterList, null);
    }

    public OKhttpRequestImpl(RequestOptions options) {
        mOptions = options;
        List<Interceptor> injectInterList = injectNetworkInterceptor != null ?
                Collections.singletonList(injectNetworkInterceptor) : null;
        okHttpClient = buildClient(options, injectInterList, null);
        NetLog.OPEN = options.isLog();
    }

    /**
     * The caller's interceptor is added before the injected one, so it sits earlier among the
     * network interceptors; either may be null and is then left out.
     */
    public OKhttpRequestImpl(RequestOptions options, Interceptor networkInterceptor) {
        mOptions = options;
        List<Interceptor> list = new ArrayList<>();
        if (networkInterceptor != null) {
            list.add(networkInterceptor);
        }
        if (injectNetworkInterceptor != null) {
            list.add(injectNetworkInterceptor);
        }
        okHttpClient = buildClient(options, list, null);
        NetLog.OPEN = options.isLog();
    }

    /**
     * The injected interceptor is added only when the caller passes null; a supplied list, even an
     * empty one, is used as is.
     */
    public OKhttpRequestImpl(RequestOptions options, List<Interceptor> networkInterceptors,
                             EventListener.Factory eventListenerFactory) {
        mOptions = options;
        if (networkInterceptors == null && injectNetworkInterceptor != null) {
            networkInterceptors = new ArrayList<>();
            networkInterceptors.add(injectNetworkInterceptor);
        }
        okHttpClient = buildClient(options, networkInterceptors, eventListenerFactory);
        NetLog.OPEN = options.isLog();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }


    /**
     * A timeout that is zero or negative is not set, so OkHttp's default applies to it.
     */
    private OkHttpClient buildClient(RequestOptions options, List<Interceptor> networkInterceptors,
                                     EventListener.Factory eventListenerFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置超时
        if (options.connectTimeout() > 0) {
            builder.connectTimeout(options.connectTimeout(), TimeUnit.MILLISECONDS);
        }
        if (options.writeTimeout() > 0) {
            builder.writeTimeout(options.writeTimeout(), TimeUnit.MILLISECONDS);
        }
        if (options.readTimeout() > 0) {
            builder.readTimeout(options.readTimeout(), TimeUnit.MILLISECONDS);
        }
        if (options.isNoProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        if (options.cacheDir() != null) {
            // cacheMaxSize is read as megabytes, so a value of 10 gives 10 * 1024 * 1024 =
            // 10485760 bytes of disk cache.
            builder.cache(new Cache(options.cacheDir(), (long) (options.cacheMaxSize() * 1024.0F * 1024.0F)));
        }
        // Listing CLEARTEXT together with both TLS profiles lets the client reach plain http URLs
        // as well as https servers on either profile.
        List<ConnectionSpec> connectionSpecs = new ArrayList<>();
        connectionSpecs.add(ConnectionSpec.CLEARTEXT);
        connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
        connectionSpecs.add(ConnectionSpec.MODERN_TLS);
        builder.connectionSpecs(connectionSpecs);
        //拦截器
        builder.addInterceptor(new TimeoutInterceptor());
        // Application interceptors run in the order added, so TimeoutInterceptor sees the request
        // before the permission interceptor does.
        builder.addInterceptor(new InternetPermissionExceptionInterceptor());
        // Added before any caller interceptors, so it is the first network interceptor in the
        // chain.
        builder.addNetworkInterceptor(new CorrectLocalTimeInterceptor());
        if (eventListenerFactory != null) {
            builder.eventListenerFactory(eventListenerFactory);
        }
        if (networkInterceptors != null) {
            for (Interceptor interceptor : networkInterceptors) {
                // Null entries in the caller's list are skipped.
                if (interceptor != null) {
                    builder.addNetworkInterceptor(interceptor);
                }
            }
        }
        return builder.build();
    }

    @Override
    public <T> void get(Request request, RequestCallback<T> callback) {
        // The file callback is tested first, so a callback that is both a file and a bitmap
        // callback is handled as a download.
        if (callback instanceof FileRequestCallback) {
            DownloadRequest download = new DownloadRequest(request);
            decorateRequest(download, request, callback);
        } else if (callback instanceof BitmapRequestCallback) {
            ImageRequest imageRequest = new ImageRequest(request);
            decorateRequest(imageRequest, request, callback);
        } else {
            GetRequest get = new GetRequest(request);
            decorateRequest(get, request, callback);
        }
    }

    @Override
    public <T> void head(Request request, RequestCallback<T> callback) {
        HeadRequest head = new HeadRequest(request);
        decorateRequest(head, request, callback);
    }

    @Override
    public <T> void put(Request request, RequestCallback<T> callback) {
        PutRequest put = new PutRequest(request);
        decorateRequest(put, request, callback);
    }

    @Override
    public <T> void post(Request request, RequestCallback<T> callback) {
        PostRequest post = new PostRequest(request);
        decorateRequest(post, request, callback);
    }

    @Override
    public <T> void delete(Request request, RequestCallback<T> callback) {
        DeleteRequest delete = new DeleteRequest(request);
        decorateRequest(delete, request, callback);
    }

    @Override
    public void cancel(String tag) {
        // Tags are matched with equals against each request's tag, so a null tag cannot match and
        // returns at once.
        if (tag == null) {
            return;
        }
        try {
            // Both queued and running calls are scanned, so a call is cancelled whether or not it
            // has started; any error is printed and swallowed.
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void cancelAll() {
        try {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //组装网络请求
    private <T> void decorateRequest(RequestWrapper target, Request request, RequestCallback<T> callback) {
        // Headers and params are added before the interceptors run, so they see the final request.
        // If any step throws, the failure goes to onFailed with CODE_FAILED and no call is made;
        // with a null callback the request is silently dropped.
        try {
            handleHeader(request);
            handleParams(request);
            //processor
            if (mOptions.requestInterceptor() != null) {
                mOptions.requestInterceptor().proceed(request);
            }
            if (request.requestInterceptor() != null) {
                request.requestInterceptor().proceed(request);
            }
            deliverBody(request, target);
        } catch (Throwable e) {
            if (callback != null) {
                ResponseResult<T> result = new ResponseResult<>(ResponseResult.CODE_FAILED, e.getMessage());
                result.setException(e);
                callback.onFailed(result);
            }
            return;
        }
        // Outside the try, so an exception thrown while executing reaches the caller instead of
        // onFailed.
        execute(request.isSync(), target, callback);
    }

    private void deliverBody(Request request, RequestWrapper target) {
    }

    private <T> void execute(boolean sync, RequestWrapper req, RequestCallback<T> resp) {
        // The response interceptor comes from the instance options; only the request-level
        // interceptor was taken per request.
        AbsCallback<T> callback = CallbackAdapter.make(resp);
        callback.setRespInterceptor(mOptions.responseInterceptor());
        if (sync) {
            syncExecute(okHttpClient, req, callback);
        } else {
            asyncExecute(okHttpClient, req, callback);
        }
    }

    /**
     * onStart, the call and processResponse all run on the caller's thread; only IOException goes
     * to processFailure, and other exceptions propagate to the caller.
     */
    private <T> void syncExecute(OkHttpClient client, RequestWrapper request, final AbsCallback<T> callback) {
        Call call = request.getRawCall(client);
        Response response;
        try {
            callback.onStart(call.request());
            response = call.execute();
            callback.processResponse(call.request(), response);
        } catch (IOException e) {
            callback.processFailure(call.request(), e);
        }
    }

    private <T> void asyncExecute(OkHttpClient client, RequestWrapper request, final AbsCallback<T> callback) {
        Call call = request.getRawCall(client);
        // onStart runs on the caller's thread before enqueueing; the two methods below run later
        // on an OkHttp dispatcher thread.
        callback.onStart(call.request());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.processFailure(call.request(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.processResponse(call.request(), response);
            }
        });
    }

    private void handleParams(Request request) {
        // On Android, getQueryParameterNames throws for an opaque URI such as "mailto:x";
        // decorateRequest catches that and reports it through onFailed.
        Uri uri = Uri.parse(request.originalUrl());
        Set<String> names = uri.getQueryParameterNames();
        if (names != null) {
            for (String name : names) {
                // For a repeated name like "?a=1&a=2" only the first value, "1", is copied, since
                // getQueryParameter returns the first match.
                request.param(name, uri.getQueryParameter(name));
            }
            // Global params and headers are added only inside the names check, after the URL's own
            // parameters.
            if (mOptions != null) {
                request.params(mOptions.globalParams());
                if (mOptions.globalHeaders() != null) {
                    request.headers(mOptions.globalHeaders());
                }
            }
        }
    }

    private void handleHeader(Request request) {
        // The header is added only when all three request timeouts are positive; if any is zero or
        // negative, none is sent.
        if (request.connectTimeout() <= 0 || request.writeTimeout() <= 0
                || request.readTimeout() <= 0) {
            return;
        }
        // For connect 5000, write 10000 and read 15000 the value is "5000,10000,15000", always in
        // that order, in milliseconds.
        String timeouts = request.connectTimeout() +
                "," + request.writeTimeout() + "," + request.readTimeout();
        request.header(TimeoutInterceptor.HEAD_TIMEOUT_MS, timeouts);
    }



}
