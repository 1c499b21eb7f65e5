/*
 * Serializable so it can travel in an Intent extra. getVersionKey joins name and code, e.g. 1.2
 * and 12 give 1.2_12, and a null name gives null_12.
 */
package com.seldatra.android.upgrade;

import java.io.Serializable;

/**
 * 新版本信息，以及本地记录的该版本提示情况
 */
public class ApkInfo implements Serializable {
    public String versionName;
    public long versionCode;
    /** 安装包下载地址 */
    public String url;
    /** 更新内容 */
    public String content;
    public boolean forceUpdate;

    /** 上次提示日期（服务端时间 yyyyMMdd） */
    public String alertAt;
    /** 上次提示所用策略的 key */
    public String alertBy;
    /** 已提示次数 */
    public int alertTimes;

    /**
     * 版本标识，不含逗号（提示记录以逗号分隔保存）
     */
    public String getVersionKey() {
        return (versionName + "_" + versionCode).replace(",", "");
    }
}
