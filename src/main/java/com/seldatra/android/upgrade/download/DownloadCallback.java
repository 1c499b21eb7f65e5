/*
 * Download listener: byte progress with total first, then saved path or error.
 */
package com.seldatra.android.upgrade.download;

public interface DownloadCallback {
    void onProgressUpdate(long totalSize, long finishedSize);

    void onDownloadSuccess(String path);

    void onDownloadError(int code, String message);
}
