/*
 * Streams a response body into the file named by the callback and supports resumed downloads. With
 * a nonzero range offset the bytes are appended to the existing file; otherwise the old file is
 * deleted first. Progress goes to the same callback after each chunk and counts the offset, so the
 * totals cover the whole file. The response and both streams are closed in the finally block
 * whether or not the copy succeeds.
 */
package com.seldatra.android.network.okhttp.convert;

import com.seldatra.android.common.util.FileUtils;
import com.seldatra.android.network.NetLog;
import com.seldatra.android.network.callback.FileRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class FileConvert implements IConverter<File> {
    private final FileRequestCallback callback;
    public FileConvert(FileRequestCallback callback) {
        this.callback = callback;
    }
    @Override
    public File convertResponse(Response response) throws Exception {
        final byte[] buf = new byte[2048];
        File file = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            if (response.body() != null) {
                long contentLength = response.body().contentLength();
                long offsetLength = callback.rangOffset();
                // The total assumes the server sent only the remaining part, so offset 1000 plus
                // content length 500 gives 1500.
                long scheduledLength = offsetLength + contentLength;
                is = response.body().byteStream();
                file = new File(callback.saveAs());
                if (offsetLength == 0) {
                    FileUtils.deleteFile(file.getPath());
                }
                FileUtils.createFile( file.getPath());
                // append when resuming from an offset
                os = new FileOutputStream(file, offsetLength != 0);
                int len = 0;
                long currentLength = 0L;
                while ((len = is.read(buf)) != -1) {
                    currentLength += len;
                    os.write(buf, 0, len);
                    // The reported position includes the offset: with offset 1000, the first full
                    // 2048-byte chunk reports 3048.
                    progressCallBack(currentLength + offsetLength, scheduledLength, callback);
                }
                os.flush();
            }
        } finally {
            try {
                // An IOException while closing is only logged, so it never replaces an exception
                // thrown from the copy loop.
                response.close();
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }

            } catch (IOException e) {
                NetLog.e(e.toString());
            }
        }
        // Stays null when the response has no body, so the caller gets null rather than an empty
        // file.
        return file;
    }

    private static void progressCallBack(long currentLength, final long total, final FileRequestCallback callBack) {
        callBack.onProgress(FileRequestCallback.LOADING, currentLength, total);
    }
}
