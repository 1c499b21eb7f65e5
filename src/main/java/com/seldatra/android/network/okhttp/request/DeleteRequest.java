/*
 * Builds an OkHttp DELETE request that carries the body from the BodyRequest base, then sets the
 * wrapper's current url and tag on top of the base builder.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.base.BodyRequest;

import okhttp3.RequestBody;

public class DeleteRequest<T> extends BodyRequest {

    public DeleteRequest(Request reqInfo) {
        super(reqInfo);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder(requestBody).delete(requestBody).url(url).tag(tag).build();
    }

}
