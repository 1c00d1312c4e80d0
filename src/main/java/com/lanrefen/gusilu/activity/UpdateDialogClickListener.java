/*
 * When the user accepts an update, shows a horizontal progress dialog on SplashActivity and starts
 * downloading the APK into the external storage root. Progress and results go to
 * ApkDownloadCallback.
 */
package com.lanrefen.gusilu.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    UpdateDialogClickListener(SplashActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is created and shown before the request because ApkDownloadCallback updates
        // and closes it.
        activity.updateDialog = new ProgressDialog(activity);
        activity.updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.updateDialog.show();
        File fileDir = Environment.getExternalStorageDirectory();
        // An empty download_url keeps whatever pendingUrl the activity already has.
        if (!"".equals(activity.versionInfo.getDownload_url())){
            activity.pendingUrl = activity.versionInfo.getDownload_url();
        }
        // The file is named after uptime milliseconds, such as 123456.apk, so repeated downloads
        // get different names.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 假设当前sdcard存在
            //下载apk
            OkHttpUtils.get()
                    .url(activity.pendingUrl)
                    .build()
                    .execute(new ApkDownloadCallback(this, fileDir.getAbsolutePath(), SystemClock.uptimeMillis() + ".apk"));
        } else {
            ToastUtil.showShort(activity, "sd卡状态不可用");
            activity.enterApp();
        }
    }
}
