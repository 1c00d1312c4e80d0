/*
 * Token-refresh callback for SencodActivity that carries the url to open afterwards.
 * handleAutoLogin parses the reply as Autoinfo, updates and persists the application's user, sets
 * loggedIn and posts SencodCookieRefreshRunnable for 1000 ms later; that runnable calls
 * rememberLogin with pendingUrl. Errors do not clear the stored user and leave the activity open.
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
 * Refreshes the token before opening pendingUrl. On failure it opens login and posts "tuichu" on
 * the EventBus.
 */
class SencodTokenCallback extends StringCallback {
    final SencodActivity activity;
    /**
     * Fixed when the callback is made and read only by the delayed runnable, so each refresh
     * carries its own url.
     */
    final String pendingUrl;
    SencodTokenCallback(SencodActivity activity,String pendingUrl){
        this.activity = activity;
        this.pendingUrl = pendingUrl;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"用户信息失效,请重新登录");
        Intent intent = new Intent(activity,Login1Activity.class);
        // Login opens before the logout event is posted.
        activity.startActivity(intent);
        EventBus.getDefault().post(new TextHolder("tuichu"));
    }

    @Override
    public void onResponse(String response, int id) {
        handleAutoLogin(response,id);
    }
    public void handleAutoLogin(String response,int id){
        Gson gson1 = new Gson();
        Autoinfo autoinfo = gson1.fromJson(response,Autoinfo.class);
        // The token is stored and the user saved before loggedIn is set.
        activity.mApplication.getLoginUser().setToken(autoinfo.getToken());
        SharePreferenceUtil.saveObject(activity,"user",activity.mApplication.getLoginUser());
        activity.mApplication.loggedIn = true;
        // The Handler binds to the calling thread's Looper. After 1000 ms, SencodCookieRefreshRunnable
        // requests pendingUrl with the stored cookie.
        Handler handler = new Handler();
        Runnable runnable = new SencodCookieRefreshRunnable(this);
        handler.postDelayed(runnable, 1000);
    }
}
