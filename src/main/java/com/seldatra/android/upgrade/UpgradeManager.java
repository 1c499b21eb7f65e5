/*
 * Coordinates the app upgrade flow: a version check through the configured upgrade API, a decision
 * by the configured version checker, then either a callback or an upgrade screen, and later a
 * download through the configured engine that ends in an install. A volatile state flag, set by
 * markIng when a check starts and reset by markIdle, makes a second check return early while one
 * is in progress. Downloads write to a temporary '.dl' file that is renamed to the final APK name.
 * Progress appears in a notification and is relayed on the main thread to registered listeners.
 */
package com.seldatra.android.upgrade;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.seldatra.android.AppExecutors;
import com.seldatra.android.AppRuntime;
import com.seldatra.android.common.util.PackageUtils;
import com.seldatra.android.common.util.ToastUtils;
import com.seldatra.android.upgrade.download.DownloadCallback;
import com.seldatra.android.upgrade.net.UpgradeCallback;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 版本更新控制中心
 * 提供主要功能：
 * 1. 检测新版本并提示用户更新
 * 2. 下载更新包，下载完成后触发安装
 * <p></p>
 * 3. 通过设置 config 提供版本更新策略机制：是否提示及提示策略
 * <p></p>
 */
public class UpgradeManager {
    /**
     * Passed to the caller's onFailure by checkUpdate when the checker says no update is needed.
     */
    public static final int CODE_NO_NEW_VERSION = 10000;
    public static final int ERR_ILLEGAL_INFO = -500;
    /**
     * Reported to listeners when a finished or cached APK fails checkFile, that is, when it is
     * missing or not larger than 1 MiB.
     */
    public static final int ERR_ILLEGAL_FILE = -404;
    /**
     * 保存到本地的APK文件名会加上版本号后缀，通过此字段默认匹配过滤，当配置的保存文件名格式修改时，需要相应修改此处的逻辑
     */
    private static final String PREFIX_APK_FILE = "v-";

    /**
     * Values of state: IDLE means nothing is in progress; ING is set when a check starts and stays
     * set until some path calls markIdle.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_ING = 2;

    private static UpgradeManager mInstance;

    /**
     * Volatile so reads on any thread see the latest value; writes go through the synchronized
     * markIng and markIdle.
     */
    private volatile int state = STATE_IDLE;

    /**
     * Replaces the whole config. Checks and downloads read mConfig when they run, so call this
     * before starting them. Returns this for chaining.
     */
    public UpgradeManager config(@NonNull UpgradeConfig upgradeConfig) {
        if (upgradeConfig == null) {
            throw new IllegalArgumentException("upgradeConfig not be null");
        }
        mConfig = upgradeConfig;
        return this;
    }

    /**
     * Creates the shared instance on the first call and returns the same one after that.
     */
    public static UpgradeManager getInstance() {
        if (mInstance == null) {
            mInstance = new UpgradeManager();
        }
        return mInstance;
    }

    /**
     * A fixed id, so each progress update replaces the same notification and cancelNotification
     * removes it.
     */
    private int NOW_NOTIFICATION = 1555;
    /**
     * Created by the first notification call; cancelNotification does nothing while this is still
     * null.
     */
    NotificationManagerCompat notificationManager = null;


    private UpgradeConfig mConfig;

    /**
     * Starts with the default config until config() replaces it.
     */
    private UpgradeManager() {
        mConfig = UpgradeConfig.getDefault();
    }

    public UpgradeConfig getConfig() {
        return mConfig;
    }

    /**
     * 自动检测版本信息，若有新版本则弹窗提示用户升级
     */
    public void autoCheckUpdate() {
        UpgradeLog.d("autoCheckUpdate start");
        // Returns without calling the API while busy, and leaves the state unchanged.
        if (this.state == STATE_ING) {
            UpgradeLog.d("autoCheckUpdate already executed ");
            return;
        }

        markIng();
        mConfig.getUpgradeAPI().loadUpgradeInfo(new UpgradeCallback() {
            @Override
            public boolean onSuccess(ApkInfo response) {
                UpgradeLog.d("autoCheckUpdate->onSuccess:" + (response == null ? "NULL" : (response.versionName + "," + response.versionCode)));
                // A null result ends the check as idle and shows no prompt.
                if (response == null) {
                    markIdle();
                    return true;
                }

                // Loads the stored alert history into the ApkInfo so whetherAlertNow can apply the
                // alert strategy. The count is persisted only when the screen is shown, and state
                // is left as ING after the screen starts.
                UpgradeUtils.fillAlertTimes(response);
                if (mConfig.getCheckVersion().whetherAlertNow(response)) {
                    showUpdateAppInfo(response);
                    UpgradeUtils.persistAlertTimes(response, mConfig.getCheckVersion().getAlertStrategy());
                } else {
                    UpgradeLog.d("handlerApkInfo:local apk is new or no need");
                    markIdle();
                }
                return true;
            }

            @Override
            public boolean onFailure(int code, String msg) {
                markIdle();
                UpgradeLog.d("autoCheckUpdate->onFailure: code=" + code + ",msg:" + msg);
                return true;
            }
        });
    }

    /**
     * 检测新版本：有可更新版本时先交给 callback 处理，callback 未处理则弹窗提示；否则回调 onFailure
     */
    public void checkUpdate(@NonNull UpgradeCallback callback) {
        // Unlike autoCheckUpdate, a busy state is reported to the caller as failure code -1.
        if (this.state == STATE_ING) {
            UpgradeLog.d("autoCheckUpdate already executed ");
            callback.onFailure(-1, "正在更新中...");
            return;
        }

        markIng();
        mConfig.getUpgradeAPI().loadUpgradeInfo(new UpgradeCallback() {
            @Override
            public boolean onSuccess(ApkInfo response) {
                UpgradeUtils.fillAlertTimes(response);
                // Uses shouldUpdateApp rather than whetherAlertNow, so the alert-count strategy
                // does not limit a manual check, and no alert count is persisted.
                if (mConfig.getCheckVersion().shouldUpdateApp(response)) {
                    // If the caller's onSuccess returns true, the caller has handled the update:
                    // state returns to idle and no screen is shown. If it returns false, the
                    // built-in screen opens and state stays ING.
                    if (callback != null && callback.onSuccess(response)) {
                        markIdle();
                        return true;
                    }
                    showUpdateAppInfo(response);
                } else {
                    // Calls this anonymous callback's own onFailure, which marks idle and forwards
                    // CODE_NO_NEW_VERSION to the caller.
                    onFailure(CODE_NO_NEW_VERSION, "当前已经是最新版本");
                }
                return true;
            }

            @Override
            public boolean onFailure(int code, String msg) {
                markIdle();
                callback.onFailure(code, msg);
                return true;
            }
        });

    }

    private void showUpdateAppInfo(final ApkInfo apkInfo) {
        UpgradeLog.d("showUpdateAppInfo:show apk info update ui");

        Intent intent = new Intent(AppRuntime.app(), UpgradeActivity.class);
        intent.putExtra("apk_info", apkInfo);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppRuntime.app().startActivity(intent);
    }

    public synchronized void markIng() {
        this.state = STATE_ING;
    }

    public synchronized void markIdle() {
        this.state = STATE_IDLE;
    }

    /**
     * Works in three steps: it cleans up stale APKs on the disk executor, reuses an already
     * downloaded file, and otherwise downloads a fresh one. Example: versionName 2.1 with
     * versionCode 210 gives the file v-2.1.210.apk and the temp file v-2.1.210.apk.dl.
     */
    public void loadDownload(final ApkInfo apkInfo) {
        // 1:去除无效的已下载残留文件
        final String downloadFileName = genApkFileName(apkInfo);
        AppExecutors.diskIO().execute(() -> {
            File downloadDir = new File(mConfig.getDownloadDir());
            // Marks for deletion each 'v-' file ending in .apk or .apk.dl, except names that start
            // with the current file name, so the current APK and its partial download are kept.
            File[] files =
                    downloadDir.listFiles((dir, name) ->
                            name.startsWith(PREFIX_APK_FILE)
                                    && (name.endsWith(".apk") || name.endsWith(".apk.dl"))
                                    && !name.startsWith(downloadFileName));
            if (files != null) {
                for (File staleFile : files) {
                    staleFile.delete();
                }
            }
        });

        // 2:匹配新版本已缓存，直接触发安装
        File file = new File(mConfig.getDownloadDir(), downloadFileName);
        // A cached file that passes checkFile is installed at once with no download. One that
        // fails is deleted and downloaded again.
        if (file.exists()) {
            if (checkFile(file)) {
                markIdle();
                handleDownloadSuc(file);
                return;
            } else {
                file.delete();
            }
        }

        // 3:下载新包到临时文件，完成后重命名为正式文件
        final File tempFile = new File(mConfig.getDownloadDir(), genApkTempFileName(apkInfo));
        final File apkFile = file;
        final String title = UpgradeUtils.getAppName(AppRuntime.app()) + apkInfo.versionName;
        mConfig.getDownloadEngine().loadDownload(tempFile.getAbsolutePath(), apkInfo.url, new DownloadCallback() {

            // Time of the last notification update, used to limit notification updates to one per
            // 500 ms.
            long timeStamp = System.currentTimeMillis();


            @Override
            public void onProgressUpdate(long totalSize, long finishedSize) {
                long now = System.currentTimeMillis();
                if (now - timeStamp > 500) {
                    timeStamp = now;
                    // The percent is computed in double to avoid integer division; for example,
                    // 3,000,000 of 12,000,000 bytes gives 25.
                    int progress = (int) (finishedSize / ((double) totalSize) * 100);
                    notification(title, "下载进度: " + progress + "%", progress);
                    UpgradeLog.d("onProgressUpdate:" + (finishedSize) + "/" + totalSize);
                }

                // Listeners get every progress call, with no 500 ms limit, posted to the main
                // thread.
                AppExecutors.mainThread().execute(() -> {
                    for (DownloadCallback downloadListener : downloadCallbacks) {
                        downloadListener.onProgressUpdate(totalSize, finishedSize);
                    }
                });
            }

            @Override
            public void onDownloadSuccess(String filePath) {
                UpgradeLog.d("onDownloadSuccess:will go install filePath:" + filePath);
                try {
                    // Renames the .dl file to the final name. If the rename fails, no file exists
                    // at apkFile, so handleDownloadSuc reports ERR_ILLEGAL_FILE.
                    new File(filePath).renameTo(apkFile);
                } catch (Exception e) {
                    // ignore
                }
                // State returns to idle before the install starts, so a new check can run.
                markIdle();
                cancelNotification();
                handleDownloadSuc(apkFile);
            }

            @Override
            public void onDownloadError(int errorCode, String errorMsg) {
                UpgradeLog.d("onDownloadError: code " + errorCode + ",msg " + errorMsg);
                markIdle();
                cancelNotification();

                AppExecutors.mainThread().execute(() -> {
                    for (DownloadCallback downloadListener : downloadCallbacks) {
                        downloadListener.onDownloadError(errorCode, errorMsg);
                    }

                    ToastUtils.toast(R.string.idd_upgrade_err_download);
                });
            }
        });
    }

    /**
     * Posts or replaces the progress notification under the fixed id, using the icons from the
     * config.
     */
    public void notification(String title, String progressContent, int progress) {
        Application context = AppRuntime.app();

        if (notificationManager == null) {
            notificationManager = UpgradeUtils.getNotificationManager(context);
        }
        notificationManager.notify(NOW_NOTIFICATION, UpgradeUtils.buildDownloadNotification(context, title, progressContent, progress, mConfig.getNotificationSmallIcon(), mConfig.getNotificationLargeIconResId()).build());
    }

    public void cancelNotification() {
        if (notificationManager != null)
            notificationManager.cancel(NOW_NOTIFICATION);
    }

    /**
     * Checks the file again before installing. On success, the installer and the listener success
     * calls are posted together to the main thread, with the installer launched first.
     */
    private void handleDownloadSuc(final File apkFile) {
        if (checkFile(apkFile)) {
            AppExecutors.mainThread().execute(() -> {
                PackageUtils.install(AppRuntime.app(), apkFile);
                for (DownloadCallback downloadListener : downloadCallbacks) {
                    downloadListener.onDownloadSuccess(apkFile.getAbsolutePath());
                }
            });
        } else {
            AppExecutors.mainThread().execute(() -> {
                for (DownloadCallback downloadListener : downloadCallbacks) {
                    downloadListener.onDownloadError(ERR_ILLEGAL_FILE, "downloaded, BUT illegal file");
                }
            });
        }
    }

    private String genApkFileName(ApkInfo apkInfo) {
        // A version code of zero or less is treated as absent, so the name carries only
        // versionName; for example, 2.1 with code 0 gives v-2.1.apk.
        long vc = apkInfo.versionCode <= 0 ? 0 : apkInfo.versionCode;
        return PREFIX_APK_FILE + apkInfo.versionName + (vc > 0 ? ("." + vc) : "") + ".apk";
    }

    private String genApkTempFileName(ApkInfo apkInfo) {
        return genApkFileName(apkInfo) + ".dl";
    }

    /**
     * A file counts as valid only if it exists and is larger than 1,048,576 bytes; its content is
     * not inspected.
     */
    private boolean checkFile(File apkFile) {
        return apkFile != null
                && apkFile.exists()
                && apkFile.length() > 1024 * 1024;
    }

    /**
     * APP 下载进度状态监控
     */
    private final CopyOnWriteArrayList<DownloadCallback> downloadCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Skips duplicates so a listener is not called twice for one event. The copy-on-write list
     * lets the main thread loop over listeners while they are added or removed.
     */
    public void addDownLoadListener(DownloadCallback downloadListener) {
        if (downloadCallbacks != null && !downloadCallbacks.contains(downloadListener)) {
            downloadCallbacks.add(downloadListener);
        }
    }

    /**
     * The singleton keeps each listener until it is removed here.
     */
    public void removeDownLoadListener(DownloadCallback downloadListener) {
        if (downloadListener != null) {
            downloadCallbacks.remove(downloadListener);
        }
    }


}
