/*
 * Default update policy: decides whether a server version is newer than the running app and
 * whether to alert now, using alert history stored on the ApkInfo and calendar days parsed in
 * yyyyMMdd form.
 */
package com.seldatra.android.upgrade.check;

import com.seldatra.android.AppRuntime;
import com.seldatra.android.common.util.TimeUtils;
import com.seldatra.android.upgrade.ApkInfo;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DefaultCheckVersion implements ICheckVersion {
    private static final String DAY_FORMAT = "yyyyMMdd";

    /**
     * 比较版本号；服务端没有版本号时比较版本名
     */
    @Override
    public boolean shouldUpdateApp(ApkInfo apkInfo) {
        if (apkInfo == null) return false;
        // A positive server code wins; with code 0 or less the dotted names decide instead.
        if (apkInfo.versionCode > 0) {
            return apkInfo.versionCode > AppRuntime.getVersionCode();
        }
        return compareVersionName(apkInfo.versionName, AppRuntime.getVersionName()) > 0;
    }

    /**
     * 强制更新总是提示；本策略下未提示过的提示；否则次数未满且距上次提示已满 frequency 天时提示
     */
    @Override
    public boolean whetherAlertNow(ApkInfo apkInfo) {
        if (!shouldUpdateApp(apkInfo)) return false;
        if (apkInfo.forceUpdate) return true;
        AlertStrategy strategy = getAlertStrategy();
        // A changed strategy key restarts counting, so history written under another strategy
        // never blocks an alert.
        if (!strategy.getKey().equals(apkInfo.alertBy) || apkInfo.alertTimes <= 0) return true;
        // With the default strategy (maxTimes 1) one recorded alert already stops further ones.
        if (apkInfo.alertTimes >= strategy.maxTimes) return false;
        // Example: frequency 3, maxTimes 5, two alerts so far, the last two days ago gives toDays
        // 2 < 3, so no alert; on the third day it alerts. An unparsable date on either side alerts
        // rather than waits.
        Long alertDay = TimeUtils.INSTANCE.parse(apkInfo.alertAt, DAY_FORMAT);
        Long today = TimeUtils.INSTANCE.parse(
                TimeUtils.cvtLocal2Remote(Calendar.getInstance().getTimeInMillis(), DAY_FORMAT), DAY_FORMAT);
        if (alertDay == null || today == null) return true;
        return TimeUnit.MILLISECONDS.toDays(today - alertDay) >= strategy.frequency;
    }

    @Override
    public AlertStrategy getAlertStrategy() {
        return new AlertStrategy();
    }

    @Override
    public String formatShownVersionName(String versionName) {
        return versionName;
    }

    /**
     * 按 "." 分段逐段比较数字，例如 1.10.0 > 1.9.2；remote 为空时视为不新
     */
    private static int compareVersionName(String remote, String local) {
        if (remote == null || remote.isEmpty()) return -1;
        String[] r = remote.split("\\.");
        String[] l = local == null ? new String[0] : local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            // Missing segments count as 0, so 1.2 equals 1.2.0, and a null local name loses to any
            // remote name with a nonzero segment.
            long a = i < r.length ? toNumber(r[i]) : 0;
            long b = i < l.length ? toNumber(l[i]) : 0;
            if (a != b) return Long.compare(a, b);
        }
        return 0;
    }

    private static long toNumber(String part) {
        // Non-digits are dropped, so 3rc1 reads as 31; a digit run too long for long becomes 0.
        String digits = part.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
