/*
 * Token-refresh callback for UserInfoActivity. A reply stores the token on the application's user,
 * saves it under "user" and sets loggedIn before posting "basetoken", so subscribers see the saved
 * token. An error toasts, opens Login1Activity and posts "tuichu" without clearing the stored
 * user.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Handles the token reply for UserInfoActivity.requestToken. The new token is saved and "basetoken"
 * is posted, on which UserInfoActivity reloads the user info.
 */
class UserInfoTokenCallback extends StringCallback {
    final UserInfoActivity activity;

    UserInfoTokenCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response, int id) {
        // Parsing and storing happen here; the activity's reload is triggered only through the
        // posted event.
        Autoinfo autoinfo = new Gson().fromJson(response, Autoinfo.class);
        activity.mApplication.getLoginUser().setToken(autoinfo.getToken());
        SharePreferenceUtil.saveObject(activity, "user", activity.mApplication.getLoginUser());
        activity.mApplication.loggedIn = true;
        EventBus.getDefault().post(new TextHolder("basetoken"));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity, "用户信息失效,请重新登录");
        Intent intent = new Intent(activity, Login1Activity.class);
        activity.startActivity(intent);
        EventBus.getDefault().post(new TextHolder("tuichu"));
    }
}
