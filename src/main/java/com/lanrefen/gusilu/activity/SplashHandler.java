/*
 * Runs SplashActivity's follow-up steps on the handler's thread. Message 1 opens the forced-update
 * dialog with the stored version info, message 2 marks a failed version request and enters the
 * app, and any other code is ignored.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SplashHandler extends Handler {
    final SplashActivity activity;
    SplashHandler(SplashActivity activity){
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            //弹出对话框，询问用户是否更新
            activity.showForceUpdateDialog(activity.versionInfo.getInfo());

            break;
        case 2:
            //请求服务器失败
            Log.d("aaaaa", "请求服务器失败");
            activity.enterApp();
            break;
        default:
            break;
        }
    }
}
