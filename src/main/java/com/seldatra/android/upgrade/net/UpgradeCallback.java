/*
 * Receives fetched update info or a failure code; both return a boolean.
 */
package com.seldatra.android.upgrade.net;

import com.seldatra.android.upgrade.ApkInfo;

public interface UpgradeCallback {
    /**
     * @return 是否已处理
     */
    boolean onSuccess(ApkInfo apkInfo);

    boolean onFailure(int code, String msg);
}
