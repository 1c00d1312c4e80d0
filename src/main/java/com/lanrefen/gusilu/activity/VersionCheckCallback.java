/*
 * Handles the startup version check for SplashActivity. It parses the reply into versionInfo and,
 * when the server's version string differs from the installed one, shows the forced or optional
 * update dialog. Otherwise it waits until at least 2.5 seconds have passed since
 * activity.startTime and then enters the app. A failed request waits the same way, then posts
 * message 2 to the activity's handler, which enters the app.
 */
package com.lanrefen.gusilu.activity;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.bean.Versionbean;

import java.util.Date;

import okhttp3.Call;

class VersionCheckCallback extends ApiCallback {
    final SplashActivity activity;
    /**
     * The caller supplies this message, and it is sent once its what code has been set.
     */
    final android.os.Message message;
    VersionCheckCallback(SplashActivity activity,android.os.Message message){
        this.activity = activity;
        this.message = message;
    }
    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("aaaaa", "获取版本信息失败");
        Date endTime = new Date();
        // A reply after 900 ms sleeps 1600 ms more, while one after 3000 ms does not sleep. The
        // sleep blocks the thread that runs this callback.
        long dartTime = endTime.getTime()-activity.startTime.getTime();
        if (dartTime < 2500){
            //不足2.5秒时补足等待
            SystemClock.sleep(2500-dartTime);
        }
        message.what = 2;
        activity.handler.sendMessage(message);
    }

    @Override
    public void onResponse(String response, int id) {
        handleVersionResponse(response,id);
    }
    public void handleVersionResponse(String response,int id){
        if (!"".equals(response)){
            Gson gson = new Gson();
            // versionInfo is set here before either dialog reads its info.
            activity.versionInfo = gson.fromJson(response, Versionbean.class);
            Date endTime = new Date();
            if (activity.versionInfo.isForce()) {
                //强制更新
                if (!activity.versionInfo.getVersion().equals(activity.getVersionName())) {
                    activity.showForceUpdateDialog(activity.versionInfo.getInfo());
                }else{
                    long dartTime = endTime.getTime()-activity.startTime.getTime();
                    if (dartTime < 2500){
                        //不足2.5秒时补足等待
                        SystemClock.sleep(2500-dartTime);
                    }
                    activity.enterApp();
                }
            } else {
                //弹出对话框，询问用户是否更新
                if (!activity.versionInfo.getVersion().equals(activity.getVersionName())) {
                    activity.showOptionalUpdateDialog(activity.versionInfo.getInfo());
                }else{
                    long dartTime = endTime.getTime()-activity.startTime.getTime();
                    if (dartTime < 2500){
                        //不足2.5秒时补足等待
                        SystemClock.sleep(2500-dartTime);
                    }
                    activity.enterApp();
                }
            }
        } else {
            // A reply other than 2xx gives "": handled as a failed check, so the app is entered.
            onError(null, null, id);
        }
    }
}
