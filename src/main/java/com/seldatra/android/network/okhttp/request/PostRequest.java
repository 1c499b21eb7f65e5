/*
 * Chooses the POST body from the shape of the request: a single raw file stream, a multipart or
 * form body built from params and files, or a string body. It then builds the POST request with
 * that body and the current url.
 */
package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.okhttp.base.BodyRequest;
import com.seldatra.android.network.okhttp.util.HttpUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends BodyRequest {

    public PostRequest(Request reqInfo) {
        super(reqInfo);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return generateRequestBuilder(requestBody).post(requestBody).url(url).tag(tag).build();
    }

    @Override
    public RequestBody generateRequestBody() {
        if (reqInfo.isSpliceUrl()) {//自动拼接接口和参数
            // The url field is overwritten here, so with splicing on, params go into the query
            // string and are still passed to the body builders below.
            url = HttpUtils.createUrlFromParams(url, params());
        }

        if (!files().isEmpty()) {//有二进制文件上传
            //特殊情况，表示整个请求都是body，只取第一组的第一个文件
            if(reqInfo.isStream()){
                // In stream mode only the first map entry is examined. If its file list is empty,
                // the loop breaks and control falls through to the multipart body.
                for (Map.Entry<String, List<File>> entry : files().entrySet()) {
                    List<File> fileList = entry.getValue();
                    if(!fileList.isEmpty()){
                        // A missing or empty mediaType falls back to MEDIA_TYPE_STREAM, and only
                        // the first file of the list is sent.
                        return RequestBody.create(
                                reqInfo.mediaType()==null || reqInfo.mediaType().isEmpty() ?
                                        MEDIA_TYPE_STREAM : MediaType.parse(reqInfo.mediaType()),
                                fileList.get(0));
                    }
                    break;
                }
            }
            return HttpUtils.generateMultipartRequestBody(params(), files(), reqInfo.isMultipart());
        } else {//没有文件上传，可以提交string类型的body
            String postBody = reqInfo.postBody();
            if (postBody != null) {
                // A null mediaType gives a body with no content type; any other value goes through
                // MediaType.parse.
                return RequestBody.create(reqInfo.mediaType() == null ? null : MediaType.parse(reqInfo.mediaType()), postBody);
            }else{
                // With no files and no postBody, the body is built from params alone, and the
                // isMultipart flag decides its form inside HttpUtils.
                return HttpUtils.generateMultipartRequestBody(params(), files(), reqInfo.isMultipart());
            }
        }
    }
}
