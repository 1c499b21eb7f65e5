/*
 * Builds the body for requests that carry one, then an okhttp builder whose headers include that
 * body's length. The body comes from the wrapped Request's raw postBody when present, otherwise
 * from its params and files. The builder step takes the body returned by generateRequestBody, so
 * the body has to be built first.
 */
package com.seldatra.android.network.okhttp.base;

import com.seldatra.android.network.NetLog;
import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.request.RequestWrapper;
import com.seldatra.android.network.okhttp.util.HttpUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BodyRequest extends RequestWrapper {
    private static final long serialVersionUID = -6459175248476927501L;

    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    public BodyRequest(Request reqInfo) {
        super(reqInfo);
    }

    /** 添加 params 到 url 请求的 "?xxx=xxx&yyy=yyy&..." String 尾部 */
    @Override
    public RequestBody generateRequestBody() {
        // Params go into the URL only when the request asks for splicing; without a postBody the
        // same params are still passed to the body below.
        if (reqInfo.isSpliceUrl()) {
            url = HttpUtils.createUrlFromParams(url, params());
        }
        String postBody = reqInfo.postBody();
        if (postBody != null) {
            // A missing media type string gives a null MediaType, so the body is sent without a
            // content type of its own.
            MediaType mediaType = reqInfo.mediaType() == null ? null : MediaType.parse(reqInfo.mediaType());
            return RequestBody.create(mediaType, postBody);
        } else {
            // Params and files are encoded together here, and the multipart flag is passed to
            // HttpUtils unchanged.
            return HttpUtils.generateMultipartRequestBody(params(), files(), reqInfo.isMultipart());
        }
    }

    protected okhttp3.Request.Builder generateRequestBuilder(RequestBody requestBody) {
        try {
            // The length goes into the shared headers map before they are copied to the builder;
            // if reading it fails, the error is logged and the request goes out without that
            // header.
            headers().put("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            NetLog.e(e.getMessage());
        }
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), headers());
    }
}
