/*
 * Base for requests without a body: no body is produced, and every param is moved into the URL
 * query before an okhttp builder is made with the cache control and headers.
 */
package com.seldatra.android.network.okhttp.base;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.request.RequestWrapper;
import com.seldatra.android.network.okhttp.util.HttpUtils;

import okhttp3.RequestBody;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends RequestWrapper {
    private static final long serialVersionUID = 1200621102761691196L;

    public NoBodyRequest(Request reqInfo) {
        super(reqInfo);
    }

    @Override
    public RequestBody generateRequestBody() {
        // Null here means the builder step below is handed no body.
        return null;
    }

    protected okhttp3.Request.Builder generateRequestBuilder(RequestBody requestBody) {
        // Unlike the body variant, params are spliced here whatever the request's splice flag
        // says.
        url = HttpUtils.createUrlFromParams(url, params());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().cacheControl(generateCacheControl());
        return HttpUtils.appendHeaders(builder, headers());
    }
}
