/*
 * Refreshes the login token for the feedback screen and then retries the feedback upload. On a
 * reply, handleLoginResponse stores the new token on the application's login user, saves that user
 * under "user", marks the app logged in and posts "basetoken". About 800 ms later,
 * FeedBackUploadRetryTask calls uploadFeedback through this callback. On a request error, login
 * opens, the stored user is blanked and "tuichu" is posted.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Token refresh for the feedback screen. On failure it clears the saved "user" entry, opens login
 * and posts "tuichu".
 */
class FeedBackTokenCallback extends StringCallback {
    /**
     * FeedBackUploadRetryTask reads this field to reach uploadFeedback.
     */
    final FeedBackActivity activity;
    FeedBackTokenCallback(FeedBackActivity activity){
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"用户信息失效，请重新登录");
        Intent intent = new Intent(activity,Login1Activity.class);
        activity.startActivity(intent);
        // The entry is overwritten with an empty string, not removed.
        SharePreferenceUtil.put(activity,"user","");
        EventBus.getDefault().post(new TextHolder("tuichu"));
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginResponse(response,id);
    }
    public void handleLoginResponse(String response,int id){
        Gson gson1 = new Gson();
        Autoinfo autoinfo = gson1.fromJson(response,Autoinfo.class);
        // The token is set on the shared user object first, so the save on the next line persists
        // it.
        activity.mApplication.getLoginUser().setToken(autoinfo.getToken());
        SharePreferenceUtil.saveObject(activity,"user",activity.mApplication.getLoginUser());
        activity.mApplication.loggedIn = true;
        //发事件通知客户端需要更新token
        EventBus.getDefault().post(new TextHolder("basetoken"));
        // FeedBackUploadRetryTask runs 800 ms later on this thread's Looper.
        Handler handler = new Handler();
        Runnable runnable = new FeedBackUploadRetryTask(this);
        handler.postDelayed(runnable, 800);
    }
}
