/*
 * Settings for the update flow, built only through Builder, whose fields start with defaults: the
 * network-backed download engine, DefaultCheckVersion, and the platform download icon as
 * notification small icon. Download folder, upgrade API, layout and large icon have no default, so
 * they are null or 0 in getDefault, which is just a builder with nothing set. All values are
 * exposed through getters only.
 */
package com.seldatra.android.upgrade;

import com.seldatra.android.upgrade.check.DefaultCheckVersion;
import com.seldatra.android.upgrade.check.ICheckVersion;
import com.seldatra.android.upgrade.download.DefaultDownloadEngine;
import com.seldatra.android.upgrade.download.IDownloadEngine;
import com.seldatra.android.upgrade.net.IUpgradeAPI;

/**
 * 版本更新配置：下载目录、下载引擎、版本接口、版本检查策略、界面布局、通知图标
 */
public class UpgradeConfig {
    private String downloadDir;
    private IDownloadEngine downloadEngine;
    private IUpgradeAPI upgradeAPI;
    private ICheckVersion checkVersion;
    private int upgradeLayout;
    private int notificationSmallIcon;
    private int notificationLargeIconResId;

    /**
     * Copies the builder's values once, so changing the builder afterwards does not affect a built
     * config.
     */
    private UpgradeConfig(Builder builder) {
        downloadDir = builder.downloadDir;
        downloadEngine = builder.downloadEngine;
        upgradeAPI = builder.upgradeAPI;
        checkVersion = builder.checkVersion;
        upgradeLayout = builder.upgradeLayout;
        notificationSmallIcon = builder.notificationSmallIcon;
        notificationLargeIconResId = builder.notificationLargeIconResId;
    }

    public static UpgradeConfig getDefault() {
        return new Builder().builder();
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public IDownloadEngine getDownloadEngine() {
        return downloadEngine;
    }

    public IUpgradeAPI getUpgradeAPI() {
        return upgradeAPI;
    }

    /**
     * UpgradeActivity uses this to format the version name it shows.
     */
    public ICheckVersion getCheckVersion() {
        return checkVersion;
    }

    /**
     * UpgradeActivity inflates this id as its whole screen.
     */
    public int getUpgradeLayout() {
        return upgradeLayout;
    }

    public int getNotificationSmallIcon() {
        return notificationSmallIcon;
    }

    public int getNotificationLargeIconResId() {
        return notificationLargeIconResId;
    }

    public static class Builder {
        private String downloadDir;
        /**
         * Each builder gets its own engine and checker instances.
         */
        private IDownloadEngine downloadEngine = new DefaultDownloadEngine();
        private IUpgradeAPI upgradeAPI;
        private ICheckVersion checkVersion = new DefaultCheckVersion();
        private int upgradeLayout;
        // 通知必须有小图标
        private int notificationSmallIcon = android.R.drawable.stat_sys_download;
        private int notificationLargeIconResId;

        public Builder setDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder setDownloadEngine(IDownloadEngine downloadEngine) {
            this.downloadEngine = downloadEngine;
            return this;
        }

        public Builder setUpgradeAPI(IUpgradeAPI upgradeAPI) {
            this.upgradeAPI = upgradeAPI;
            return this;
        }

        public Builder setCheckVersion(ICheckVersion checkVersion) {
            this.checkVersion = checkVersion;
            return this;
        }

        public Builder setUpgradeLayout(int upgradeLayout) {
            this.upgradeLayout = upgradeLayout;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a new config from the builder's current
         * values.
         */
        public UpgradeConfig builder() {
            return new UpgradeConfig(this);
        }
    }
}
