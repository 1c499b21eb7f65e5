package com.seldatra.android.network.okhttp.request;

import android.content.ContentResolver;
import android.net.Uri;

import com.seldatra.android.network.okhttp.base.BodyRequest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * RequestBody for uploads that directly uses a content:// URI to create uploads.
 */
public class ContentUriRequestBody extends RequestBody {

    /**
     * Instances come only from create(); the resolver and URI are held and read again on each
     * contentType() and writeTo() call.
     */
    private ContentUriRequestBody(ContentResolver contentResolver, Uri contentUri) {
        _contentResolver = contentResolver;
        _contentUri = contentUri;
    }


    @Override public MediaType contentType() {
        // Asks the resolver for the MIME type; a null type falls back to MEDIA_TYPE_STREAM.
        String type = _contentResolver.getType(_contentUri);
        if (type == null) {
            return BodyRequest.MEDIA_TYPE_STREAM;
        }else{
            return MediaType.parse(type);
        }
    }

    /**
     * Streams the content without declaring a length. A null stream writes nothing, a missing read
     * permission fails the upload with an IOException, and the source is closed on every path.
     */
    @Override public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            InputStream inputStream = _contentResolver.openInputStream(_contentUri);
            if (inputStream != null) {
                source = Okio.source(inputStream);
                sink.writeAll(source);
            }
        } catch (SecurityException e) {
            //没有该URI的读取权限时会触发此异常
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            Util.closeQuietly(source);
        }
    }

    public static ContentUriRequestBody create(ContentResolver contentResolver, Uri contentUri) {
        return new ContentUriRequestBody(contentResolver, contentUri);
    }

    ContentResolver _contentResolver;
    Uri _contentUri;
}
