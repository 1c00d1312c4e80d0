/*
 * Downloads an update APK to a file, shows its progress on SplashActivity's update dialog, and
 * when done either opens the system installer or shows a toast and lets the user into the app. The
 * download directory and file name come from UpdateDialogClickListener, and its activity field
 * gives the shared SplashActivity and updateDialog. The dialog must already be created and shown
 * before the request starts, because every callback here uses it. A finished file reaches the
 * installer only if it passes the package and signature check.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

class ApkDownloadCallback extends FileCallBack {
    final UpdateDialogClickListener listener;
    ApkDownloadCallback(UpdateDialogClickListener listener,String fileDir,String apgName) {
        super(fileDir, apgName);
        this.listener = listener;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(listener.activity, "下载失败");
        listener.activity.enterApp();
        listener.activity.updateDialog.dismiss();
    }

    @Override
    public void onResponse(File response, int id) {
        handleDownloaded(response,id);
    }
    @Override
    public void inProgress(float progress, long total, int id) {
        listener.activity.updateDialog.setMax((int)total);
        // progress is treated as a fraction of total, so with total 2,000,000 bytes and progress
        // 0.25 the bar stands at 500,000 of 2,000,000.
        listener.activity.updateDialog.setProgress((int) (progress * total));
    }
    public void handleDownloaded(File response, int id){
        // The dialog is closed first so that neither outcome below leaves a progress bar on
        // screen.
        listener.activity.updateDialog.dismiss();
        if (!isSignedLikeThisApp(response)) {
            // A rejected file is deleted so it does not stay in the download directory.
            response.delete();
            ToastUtil.showShort(listener.activity, "下载失败");
            listener.activity.enterApp();
            return;
        }
        ToastUtil.showShort(listener.activity, "下载成功");
        //安装APK
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file Uri together with the package-archive MIME type is what sends this intent to
        // the installer.
        intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
        listener.activity.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * own package name, and has a signature array equal in count and order to the installed app's;
     * any missing piece gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = listener.activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        String ownPackage = listener.activity.getPackageName();
        if (!ownPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
