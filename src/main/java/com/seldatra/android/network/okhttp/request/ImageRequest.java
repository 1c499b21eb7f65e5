package com.seldatra.android.network.okhttp.request;

import com.seldatra.android.network.Request;

/**
 * Make it easy to display image resources acquired from the network
 */
public class ImageRequest extends DownloadRequest {

    /**
     * Inherits download behaviour unchanged, including forced network fetch and saveAs.
     */
    public ImageRequest(Request reqInfo) {
        super(reqInfo);
    }
}
