/*
 * Handles the auto-login reply for HomeActivity on the link path. A reply stores the new token on
 * the application's user, saves it under "user" and sets loggedIn; one second later
 * HomeLinkCookieRefreshTask calls refreshCookiesForLink. An error toasts, opens Login1Activity and
 * calls the activity's logout.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class HomeLinkTokenCallback extends StringCallback {
    /**
     * HomeLinkCookieRefreshTask reads this field when the delayed step runs.
     */
    final HomeActivity homeActivity;

    HomeLinkTokenCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void onAutoLoginSuccess(String response, int id) {
        // The token is saved before loggedIn is set.
        Autoinfo autoinfo = new Gson().fromJson(response, Autoinfo.class);
        homeActivity.app.getLoginUser().setToken(autoinfo.getToken());
        // Saved through the application context rather than the activity.
        SharePreferenceUtil.saveObject(homeActivity.app, "user", homeActivity.app.getLoginUser());
        homeActivity.app.loggedIn = true;
        // refreshCookiesForLink runs 1000 ms later through HomeLinkCookieRefreshTask.
        new Handler().postDelayed(
                new HomeLinkCookieRefreshTask(this),
                1000
        );
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Any failure opens the login screen and then logs out.
        ToastUtil.showShort(homeActivity, "用户信息失效,请重新登录");
        Intent out_intent = new Intent(homeActivity, Login1Activity.class);
        homeActivity.startActivity(out_intent);
        homeActivity.logout();
    }

    @Override
    public void onResponse(String response, int id) {
        onAutoLoginSuccess(response, id);
    }
}
