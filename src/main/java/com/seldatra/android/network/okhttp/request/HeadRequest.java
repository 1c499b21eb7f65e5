/*
 * Builds an OkHttp HEAD request from the base builder, using the wrapper's current url and tag.
 * The passed body is not attached.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.base.NoBodyRequest;

import okhttp3.RequestBody;

public class HeadRequest<T> extends NoBodyRequest<T, HeadRequest<T>> {

    public HeadRequest(Request reqInfo) {
        super(reqInfo);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder(requestBody).head().url(url).tag(tag).build();
    }

}
