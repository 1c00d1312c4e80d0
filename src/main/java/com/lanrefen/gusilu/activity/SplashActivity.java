/*
 * Shows the splash screen and decides where to go next. With a network connection it asks the
 * version endpoint, through VersionCheckCallback, whether an update is needed; without one it
 * waits 2.5 seconds and then enters the app. enterApp opens the guide on first launch and the main
 * screen otherwise, and two dialog builders offer a forced or an optional update.
 */
package com.lanrefen.gusilu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivity;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.Versionbean;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Date;
import java.util.Timer;

public class SplashActivity extends BaseActivity {
    /**
     * Set only when the version check starts, so it stays null on the offline path.
     */
    Date startTime;
    String pendingUrl;
    Versionbean versionInfo;
    ProgressDialog updateDialog;
    Handler handler = new SplashHandler(this);

    private void delayEnter() {
        // The task runs on a Timer thread 2500 ms later; SplashTimerTask gets this activity to
        // continue from there.
        new Timer().schedule(new SplashTimerTask(this), 2500);
    }

    final void enterApp() {
        String is_first_enter = SharePreferenceUtil.get(this, "is_first_enter");
        // An empty stored value is treated as a first launch and opens the guide.
        if (is_first_enter.equals("")) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }


    //检查应用版本
    private void checkVersion() {
        // A pooled Message is taken up front and passed to VersionCheckCallback together with this
        // activity.
        final Message msg = Message.obtain();
        OkHttpUtils
                .get()
                .url(UrlConstants.versionApiUrl)
                .addHeader("device", "android")
                .addParams("android", "1")
                .build()
                .execute(new VersionCheckCallback(this,msg));
    }

    /**
     * 获取当前version
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        String versionName = "";
        // Any lookup failure is printed and an empty name is returned.
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(),
                    0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //强制更新
    protected void showForceUpdateDialog(String desc) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons, upgrade or
        // quit.
        dialog.setCancelable(false);
        dialog.setTitle("升级提醒");
        dialog.setMessage(desc);
        dialog.setPositiveButton("立刻升级", new UpdateDialogClickListener(this));
        dialog.setNegativeButton("退出应用", new SplashQuitListener(this));
        dialog.show();
    }

    //可选更新
    protected void showOptionalUpdateDialog(String desc) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle("升级提醒");
        dialog.setMessage(desc);
        // Uses SplashUpdateListener and SplashExitListener instead of the forced dialog's
        // listeners.
        dialog.setPositiveButton("立刻升级", new SplashUpdateListener(this));
        dialog.setNegativeButton("稍后升级", new SplashExitListener(this));
        dialog.show();
    }


    @Override
    protected void initData() {
        if (NetworkUtil.CheckConnection(this)) {
            startTime = new Date();
            checkVersion();
        } else delayEnter();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void setListener() {

    }
}
