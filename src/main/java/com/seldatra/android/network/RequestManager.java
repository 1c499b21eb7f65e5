/*
 * Static entry point that holds one shared IRequest and forwards every request and cancel call to
 * it. Callers must call init first, since each forwarding method checks that the shared instance
 * is set before delegating. Without it, the call is logged and, where a callback was given,
 * answered at once through onFailed with CODE_FAILED, so no request is made.
 */
package com.seldatra.android.network;

public class RequestManager {

    private static IRequest sRequest;

    @Deprecated
    public static void init(IRequest request, RequestOptions options) {
        // init(request) must run first so that sRequest is set before options are handed to it and
        // the log switch is copied into NetLog.OPEN.
        init(request);
        sRequest.init(options);
        NetLog.OPEN = options.isLog();
    }

    public static void init(IRequest request) {
        sRequest = request;
    }

    public static IRequest getIRequest() {
        return sRequest;
    }

    public static <T> void get(final Request req, final RequestCallback<T> callback) {
        if(checkInit(callback)) {
            sRequest.get(req, callback);
        }
    }

    public static <T> void head(final Request req, final RequestCallback<T> callback) {
        if(checkInit(callback)) {
            sRequest.head(req, callback);
        }
    }

    public static <T> void put(final Request req, final RequestCallback<T> callback) {
        if(checkInit(callback)) {
            sRequest.put(req, callback);
        }
    }

    public static <T> void post(final Request req, final RequestCallback<T> callback) {
        if(checkInit(callback)) {
            sRequest.post(req, callback);
        }
    }

    public static <T> void delete(final Request req, final RequestCallback<T> callback) {
        if(checkInit(callback)) {
            sRequest.delete(req, callback);
        }
    }

    /**
     * Passes no callback, so before init this only logs and returns.
     */
    public static void cancel(String tag){
        if (checkInit(null)) {
            sRequest.cancel(tag);
        }
    }

    public static void cancelAll() {
        if (checkInit(null)) {
            sRequest.cancelAll();
        }
    }

    /**
     * Returns true when a request implementation is set; otherwise logs, fails the callback
     * synchronously if one was given, and returns false.
     */
    private static <T> boolean checkInit(RequestCallback<T> callback) {
        if (sRequest == null) {
            NetLog.e("RequestManager didn't been initialized!");
            if (callback != null) {
                callback.onFailed(new ResponseResult<T>(ResponseResult.CODE_FAILED, "RequestManager didn't been initialized!"));
            }
            return false;
        }
        return true;
    }
}
