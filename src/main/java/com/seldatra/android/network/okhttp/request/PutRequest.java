/*
 * Builds an OkHttp PUT request that carries the body from the BodyRequest base, then sets the
 * wrapper's current url and tag.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.base.BodyRequest;

import okhttp3.RequestBody;

public class PutRequest<T> extends BodyRequest {

    public PutRequest(Request reqInfo) {
        super(reqInfo);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder(requestBody).put(requestBody).url(url).tag(tag).build();
    }

}
