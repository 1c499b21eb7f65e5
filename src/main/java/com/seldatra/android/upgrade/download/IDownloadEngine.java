package com.seldatra.android.upgrade.download;

/**
 * 下载引擎：把 url 下载到 filePath
 */
public interface IDownloadEngine {
    void loadDownload(String filePath, String url, DownloadCallback callback);
}
