/*
 * Builds a plain GET for file downloads. Params are appended to the url and the headers are
 * copied. Caching is forced off with FORCE_NETWORK. saveAs only stores a target name for other
 * code to read, and the requestBody argument is ignored.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.base.NoBodyRequest;
import com.seldatra.android.network.okhttp.util.HttpUtils;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.RequestBody;

public class DownloadRequest extends NoBodyRequest<File, DownloadRequest> {

    private String saveAs;

    public DownloadRequest(Request reqInfo) {
        super(reqInfo);
    }

    public DownloadRequest saveAs(String saveAs) {
        this.saveAs = saveAs;
        return this;
    }
    public String saveAs() {
        return this.saveAs;
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        // The url field is overwritten with the built url, so a later call starts from the url
        // that already holds the params.
        url = HttpUtils.createUrlFromParams(url, params());

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        HttpUtils.appendHeaders(requestBuilder, headers());

        return requestBuilder.url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .tag(tag).build();
    }
}
