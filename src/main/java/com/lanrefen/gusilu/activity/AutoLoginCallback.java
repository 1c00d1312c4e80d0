/*
 * Completes an automatic login. The response is parsed into an Autoinfo, and its token replaces
 * the one on the application's login user. The user is then persisted under the "user" key and the
 * app is marked logged in. A delayed AutoLoginRunnable then calls MainActivity.refreshCookies.
 * Network errors are ignored without any message.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class AutoLoginCallback extends StringCallback {
    final MainActivity mainActivity;

    AutoLoginCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
        handleAutoLoginResponse(response, id);
    }

    public void handleAutoLoginResponse(String response, int id) {
        Autoinfo autoinfo = new Gson().fromJson(response, Autoinfo.class);
        // A null parse result, as from an empty body, keeps the old token; the user is still saved
        // and marked logged in below.
        if (autoinfo != null) {
            this.mainActivity.app.getLoginUser().setToken(autoinfo.getToken());
        }
        SharePreferenceUtil.saveObject(this.mainActivity.app, "user", this.mainActivity.app.getLoginUser());
        this.mainActivity.app.loggedIn = true;
        // refreshCookies runs 1000 ms later on this thread's looper.
        new Handler().postDelayed(new AutoLoginRunnable(this), 1000);
    }
}
