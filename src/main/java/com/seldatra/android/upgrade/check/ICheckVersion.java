/*
 * Update policy held by UpgradeConfig: version test, alert timing with its strategy, and the
 * version name shown on the update screen.
 */
package com.seldatra.android.upgrade.check;

import com.seldatra.android.upgrade.ApkInfo;

public interface ICheckVersion {
    /** 是否为可更新的新版本 */
    boolean shouldUpdateApp(ApkInfo apkInfo);

    /** 现在是否提示 */
    boolean whetherAlertNow(ApkInfo apkInfo);

    AlertStrategy getAlertStrategy();

    /** 界面上显示的版本名 */
    String formatShownVersionName(String versionName);
}
