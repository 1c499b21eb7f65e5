/*
 * Builds OkHttp request parts from plain maps: a query-string URL, headers, and a form or
 * multipart body. Each parameter maps a name to a list of values, and every value becomes its own
 * pair or part in the map's iteration order, so a LinkedHashMap keeps that order stable.
 */
package com.seldatra.android.network.okhttp.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    /**
     * url 去掉原有的 query 后拼接全部参数（原 query 已并入 params），同名多值重复拼接
     */
    public static String createUrlFromParams(String url, Map<String, List<Object>> params) {
        // Everything from the first '?' is cut, so only params supply the query; a URL without '?'
        // is kept whole.
        int q = url.indexOf('?');
        StringBuilder sb = new StringBuilder(q >= 0 ? url.substring(0, q) : url);
        char sep = '?';
        try {
            for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
                for (Object value : entry.getValue()) {
                    // Names and values are form-encoded, a space becoming '+' and a null value the
                    // text null; for example path?a=1 with {a:[1], b:[x y]} yields path?a=1&b=x+y,
                    // and empty params leave no '?' at all.
                    sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wrap only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static Request.Builder appendHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                // header() replaces any header of the same name already on the builder; null
                // values are skipped rather than sent.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * 没有文件且不要求 multipart 时为表单，否则为 multipart 表单（参数与文件各为一个 part）
     */
    public static RequestBody generateMultipartRequestBody(Map<String, List<Object>> params,
                                                           LinkedHashMap<String, List<File>> files,
                                                           boolean isMultipart) {
        if (files.isEmpty() && !isMultipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
                for (Object value : entry.getValue()) {
                    form.add(entry.getKey(), String.valueOf(value));
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
            for (Object value : entry.getValue()) {
                multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        for (Map.Entry<String, List<File>> entry : files.entrySet()) {
            for (File file : entry.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // The type is guessed from the file name; an unrecognized extension falls back to
                // application/octet-stream.
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return multipart.build();
    }
}
