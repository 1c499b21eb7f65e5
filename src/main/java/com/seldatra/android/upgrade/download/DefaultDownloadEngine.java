/*
 * Adapts the network layer's file download callback to DownloadCallback, issuing a GET for the url
 * saved to filePath.
 */
package com.seldatra.android.upgrade.download;

import com.seldatra.android.network.Request;
import com.seldatra.android.network.RequestManager;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.callback.FileRequestCallback;

import java.io.File;

/**
 * 通过网络层（RequestManager）下载文件
 */
public class DefaultDownloadEngine implements IDownloadEngine {

    @Override
    public void loadDownload(String filePath, String url, DownloadCallback callback) {
        RequestManager.get(new Request(url), new FileRequestCallback(filePath) {
            @Override
            public void onProgress(int state, long progress, long size) {
                // Argument order flips: the network reports progress then size, while
                // DownloadCallback takes the total first; the state value is dropped.
                callback.onProgressUpdate(size, progress);
            }

            @Override
            public void onSuccess(ResponseResult<File> response) {
                // Reports the absolute path of the file the response carries.
                callback.onDownloadSuccess(response.getData().getAbsolutePath());
            }

            @Override
            public void onFailed(ResponseResult<File> response) {
                callback.onDownloadError(response.getCode(), response.getMessage());
            }
        });
    }
}
