/*
 * Contract for turning a raw okhttp Response into a typed result.
 */
package com.seldatra.android.network.okhttp.convert;

import okhttp3.Response;

public interface IConverter<T> {
    T convertResponse(Response response) throws Throwable;
}
