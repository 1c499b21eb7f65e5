/*
 * Static helpers for the upgrade flow: they build the download progress notification, read the app
 * label, and track how often an update has been prompted. The prompt history is one
 * shared-preferences string. fillAlertTimes parses it into an ApkInfo and persistAlertTimes writes
 * it back, so fill must run before persist for the count to carry over.
 */
package com.seldatra.android.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldatra.android.common.util.SPUtils;
import com.seldatra.android.common.util.TimeUtils;
import com.seldatra.android.upgrade.check.AlertStrategy;

import java.util.Calendar;
import java.util.Locale;

public class UpgradeUtils {

    public static NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    public static NotificationCompat.Builder buildDownloadNotification(Context context
            , String title, String progressContent, int progress
            , int smallIcon, int largeIcon) {

        // The channel id is built from the package name. Creating a channel that already exists on
        // each update does not reset the user's settings for it.
        String channelId = context.getPackageName() + ".upgrade.DOWNLOADING";
        NotificationChannel channel = new NotificationChannel(channelId, "更新通知", NotificationManager.IMPORTANCE_LOW);
        NotificationManagerCompat notificationManager = getNotificationManager(context);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // setProgress uses a max of 100, so progress is expected as a percent. Auto-cancel is off,
        // so tapping the notification does not dismiss it.
        builder.setContentTitle(title)//设置通知栏标题
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText(progressContent)
                .setProgress(100, progress, false);
        // Zero means no icon is configured, so the icon is left unset.
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        }
        if (largeIcon != 0) {
            Bitmap largeBmp = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            builder.setLargeIcon(largeBmp);
        }
        return builder;
    }

    public static String getAppName(Context context) {
        String appName = "";
        try {
            // Looks up the label resource id from the app's own package info. If the package
            // lookup fails, an empty name is returned.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    // 存储格式：版本key,策略key,日期,提示次数
    public static void fillAlertTimes(ApkInfo apkInfo) {
        String tmp = SPUtils.getInstance().getValue("idd_upgrade_times");
        if (tmp == null) {
            apkInfo.alertAt = null;
            apkInfo.alertBy = null;
            apkInfo.alertTimes = 0;
            return;
        }
        String[] ss = tmp.split(",");
        // A short record, or one for another version, resets the counters, so each new version
        // starts at zero alerts.
        if (ss.length < 4 || (!ss[0].equals(apkInfo.getVersionKey()))) {
            apkInfo.alertAt = null;
            apkInfo.alertBy = null;
            apkInfo.alertTimes = 0;
            return;
        }

        // A non-numeric count falls back to the same reset state.
        try {
            apkInfo.alertBy = ss[1];
            apkInfo.alertAt = ss[2];
            apkInfo.alertTimes = Integer.parseInt(ss[3]);
        } catch (Exception e) {
            apkInfo.alertAt = null;
            apkInfo.alertBy = null;
            apkInfo.alertTimes = 0;
        }
    }

    public static void persistAlertTimes(String strategyKey, String versionKey, int alertTimes) {
        // The day is formatted as yyyyMMdd after conversion by TimeUtils.cvtLocal2Remote. The
        // count is capped at 99 and padded to two digits; for example, 7 is stored as 07.
        String remoteDay = TimeUtils.cvtLocal2Remote(Calendar.getInstance().getTimeInMillis(), "yyyyMMdd");
        String value = String.format(Locale.US, "%s,%s,%s,%02d", versionKey, strategyKey, remoteDay, Math.min(99, alertTimes));
        SPUtils.getInstance().setValue("idd_upgrade_times", value);
    }

    /**
     * Increments the loaded count only when the stored strategy key matches the current one; for
     * example, a matching key with alertTimes 2 stores 3. A changed strategy, or a record reset by
     * fillAlertTimes (null alertBy), restarts at 1.
     */
    public static void persistAlertTimes(ApkInfo apkInfo, AlertStrategy alertStrategy) {
        int alertTimes = 1;
        if (alertStrategy.getKey().equals(apkInfo.alertBy)) {
            alertTimes = apkInfo.alertTimes + 1;
        }
        persistAlertTimes(alertStrategy.getKey(), apkInfo.getVersionKey(), alertTimes);
    }
}
