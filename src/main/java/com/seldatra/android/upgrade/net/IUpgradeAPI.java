/*
 * Fetches update info and reports it through the given UpgradeCallback.
 */
package com.seldatra.android.upgrade.net;

/**
 * 获取新版本信息
 */
public interface IUpgradeAPI {
    void loadUpgradeInfo(UpgradeCallback callback);
}
