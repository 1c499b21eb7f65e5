/*
 * Shows one ApkInfo taken from the apk_info extra, starts its download through UpgradeManager on
 * tap, and mirrors download progress on a bar. The listener is registered with the manager in
 * onCreate and the same object removed in onDestroy; the downloading flag, set by a tap and
 * cleared by either download result, decides whether leaving the screen calls markIdle.
 */
package com.seldatra.android.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldatra.android.upgrade.download.DownloadCallback;

/**
 * 新版本提示页：版本、更新内容、更新按钮与下载进度
 */
public class UpgradeActivity extends Activity {
    private ApkInfo apkInfo;
    private ProgressBar progressBar;
    private View upgradeButton;
    private boolean downloading = false;

    private final DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onProgressUpdate(long totalSize, long finishedSize) {
            progressBar.setVisibility(View.VISIBLE);
            if (totalSize > 0) {
                // Percent of bytes, multiplied before dividing: 5,000,000 of 20,000,000 gives 25;
                // an unknown total shows the bar without moving it.
                progressBar.setProgress((int) (finishedSize * 100 / totalSize));
            }
        }

        @Override
        public void onDownloadSuccess(String path) {
            progressBar.setProgress(100);
            downloading = false;
            upgradeButton.setEnabled(true);
        }

        @Override
        public void onDownloadError(int code, String message) {
            progressBar.setVisibility(View.GONE);
            downloading = false;
            // Re-enabling the button after a failure lets the user try again.
            upgradeButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkInfo = (ApkInfo) getIntent().getSerializableExtra("apk_info");
        UpgradeManager manager = UpgradeManager.getInstance();
        UpgradeConfig config = manager.getConfig();
        // Without the extra there is nothing to show, so the manager is set idle and the screen
        // closes before any layout is set.
        if (apkInfo == null) {
            manager.markIdle();
            finish();
            return;
        }
        // The configured layout must contain the version, content, progress and button ids looked
        // up below.
        setContentView(config.getUpgradeLayout());

        TextView version = findViewById(R.id.idd_upg_txt_version);
        version.setText(config.getCheckVersion().formatShownVersionName(apkInfo.versionName));
        TextView content = findViewById(R.id.idd_upg_txt_content);
        content.setText(apkInfo.content);
        progressBar = findViewById(R.id.idd_upg_progress);
        upgradeButton = findViewById(R.id.idd_upg_btn_bg);
        upgradeButton.setOnClickListener(v -> {
            downloading = true;
            v.setEnabled(false);
            manager.loadDownload(apkInfo);
        });
        manager.addDownLoadListener(downloadListener);
    }

    @Override
    public void onBackPressed() {
        // 强制更新时不能离开
        if (apkInfo != null && apkInfo.forceUpdate) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.removeDownLoadListener(downloadListener);
        // 未下载就离开：本次检查结束
        if (apkInfo != null && !downloading) {
            manager.markIdle();
        }
    }
}
