/*
 * Token-refresh callback for PinlunActivity that remembers the url to reopen. A reply stores the
 * token on the application's user, saves it under "user" and sets loggedIn; one second later
 * PinlunCookieRefreshRunnable calls rememberLogin with url. A request error toasts, opens
 * Login1Activity and posts "tuichu".
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.base.TextHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Handles the token reply for PinlunActivity and retries the page after one second.
 */
class PinlunTokenCallback extends StringCallback {
    final PinlunActivity activity;
    /**
     * Fixed at construction and read only by PinlunCookieRefreshRunnable.
     */
    final String url;

    PinlunTokenCallback(PinlunActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(String o, int i) {
        handleAutoLogin(o, i);
    }

    public void handleAutoLogin(String string, int i) {
        Autoinfo autoinfo = new Gson().fromJson(string, Autoinfo.class);
        // The token is saved and loggedIn set before the delayed rememberLogin runs.
        activity.mApplication.getLoginUser().setToken(autoinfo.getToken());
        SharePreferenceUtil.saveObject(activity, "user", activity.mApplication.getLoginUser());
        activity.mApplication.loggedIn = true;
        // A Handler created without a Looper argument binds to the calling thread's Looper, so
        // this must run on a thread that has one. The rememberLogin call runs on that same thread.
        Handler handler1 = new Handler();
        handler1.postDelayed(new PinlunCookieRefreshRunnable(this), 1000);
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        // Unlike PayTokenCallback, the stored user is not cleared here and the activity stays
        // open.
        ToastUtil.showShort(activity, "用户信息失效,请重新登录");
        Intent i1 = new Intent(activity, Login1Activity.class);
        activity.startActivity(i1);
        EventBus.getDefault().post(new TextHolder("tuichu"));
    }
}
