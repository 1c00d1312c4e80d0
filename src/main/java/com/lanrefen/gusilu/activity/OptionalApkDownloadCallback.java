/*
 * Downloads an update APK from the splash screen while showing progress in updateDialog.
 * inProgress sizes the dialog from each progress report. On completion, onResponse hands the file
 * to onDownloadSuccess, which checks the archive against the installed package and its signatures
 * before starting the installer with an ACTION_VIEW intent. A failed check and a failed request
 * both toast and call enterApp, so the splash screen moves on. The dialog is dismissed in every
 * outcome.
 */
package com.lanrefen.gusilu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

/**
 * Drives the splash progress dialog. It either hands a verified APK to the installer or lets the
 * user into the app.
 */
class OptionalApkDownloadCallback extends FileCallBack {
    /**
     * The splashActivity field is used for the dialog, the toasts, enterApp and starting the
     * installer.
     */
    final SplashUpdateListener updateDialogOwner;

    OptionalApkDownloadCallback(SplashUpdateListener owner, String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
        this.updateDialogOwner = owner;
    }

    public void onDownloadSuccess(File response, int id) {
        // Dismissed first so that neither path leaves the dialog showing.
        updateDialogOwner.splashActivity.updateDialog.dismiss();
        // An archive for another package, or with different signatures, is deleted and never
        // offered for install.
        if (!matchesInstalledSignature(response)) {
            // The rejected file is removed so it does not stay in the download directory.
            response.delete();
            ToastUtil.showShort(updateDialogOwner.splashActivity, "下载失败");
            updateDialogOwner.splashActivity.enterApp();
            return;
        }
        ToastUtil.showShort(updateDialogOwner.splashActivity, "下载成功");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The data Uri is the downloaded file's path as a file-scheme Uri.
        Uri data = Uri.fromFile(response);
        intent.setDataAndType(
                data,
                "application/vnd.android.package-archive"
        );
        updateDialogOwner.splashActivity.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, names this app's package and has a non-empty
     * signature array equal, in order, to the installed one.
     */
    private boolean matchesInstalledSignature(File apk) {
        Context context = updateDialogOwner.splashActivity;
        PackageManager pm = context.getPackageManager();
        // GET_SIGNATURES asks for signatures of both the archive and, below, the installed
        // package, so the two arrays can be compared.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares Signature objects pairwise, so both arrays need the same
            // length and order. An empty archive array is rejected even if the installed one were
            // empty too.
            return archive.signatures != null && installed.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package can't be read, that counts as a mismatch.
            return false;
        }
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        // The code treats progress as a fraction of total. Example: progress 0.25 with total
        // 4,000,000 sets max to 4000000 and progress to 1000000. Both int casts assume the total
        // fits in an int.
        updateDialogOwner.splashActivity.updateDialog.setMax((int) total);
        updateDialogOwner.splashActivity.updateDialog.setProgress((int) (progress * total));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(updateDialogOwner.splashActivity, "下载失败");
        // A failed download still lets the user into the app.
        updateDialogOwner.splashActivity.enterApp();
        updateDialogOwner.splashActivity.updateDialog.dismiss();
    }

    @Override
    public void onResponse(File response, int id) {
        onDownloadSuccess(response, id);
    }
}
