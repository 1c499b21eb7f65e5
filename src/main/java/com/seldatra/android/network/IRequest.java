/*
 * Contract for an HTTP client: cancelling by tag or all at once, and one asynchronous call per
 * method reporting through a RequestCallback.
 */
package com.seldatra.android.network;

public interface IRequest {
    /**
     * Deprecated no-op default, so implementations need not override it.
     */
    @Deprecated
    default void init(RequestOptions options) { }

    void cancel(String tag);

    void cancelAll();

    <T> void get(Request request, RequestCallback<T> callBack);

    <T> void head(Request request, RequestCallback<T> callBack);

    <T> void post(Request request, RequestCallback<T> callBack);

    <T> void put(Request request, RequestCallback<T> callBack);

    <T> void delete(Request request, RequestCallback<T> callBack);

}
