/*
 * Starts the update download once the user accepts. It shows a horizontal ProgressDialog, takes
 * the download URL from versionInfo when that URL is non-empty, and fetches the APK into the root
 * of external storage. OptionalApkDownloadCallback receives the download's progress and result.
 * Without mounted storage, the user gets a toast and the app opens instead.
 */
package com.lanrefen.gusilu.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

// 更新确认对话框点击监听器（是否下载更新）
class SplashUpdateListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;

    SplashUpdateListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is stored on the activity so OptionalApkDownloadCallback can update and dismiss it.
        // It has to exist before the download starts.
        splashActivity.updateDialog = new ProgressDialog(splashActivity);
        splashActivity.updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        splashActivity.updateDialog.show();
        File sdCardDir = Environment.getExternalStorageDirectory();
        // An empty download_url leaves pendingUrl as it was, so the request uses the URL set
        // earlier.
        if (!"".equals(splashActivity.versionInfo.getDownload_url())) {
            splashActivity.pendingUrl = splashActivity.versionInfo.getDownload_url();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // This handler is passed in, not the activity, so OptionalApkDownloadCallback reaches
            // the activity and its dialog through it.
            OkHttpUtils.get()
                    .url(splashActivity.pendingUrl)
                    .build()
                    .execute(new OptionalApkDownloadCallback(
                            this,
                            sdCardDir.getAbsolutePath(),
                            SystemClock.uptimeMillis() + ".apk"
                    ));
        } else {
            ToastUtil.showShort(splashActivity, "sd卡状态不可用");
            // Falls back to opening the app without any update.
            splashActivity.enterApp();
        }
    }
}
