/*
 * Applies the auto-login token reply for HomeActivity. The token, when present, goes onto the
 * application's user; the user is saved under "user" and loggedIn is set. One second later
 * HomeCookieRefreshTask calls refreshCookies through this callback's activity field.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Autoinfo;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Callback for automatic login token check
 */
class HomeTokenCallback extends StringCallback {
    /**
     * Used for the application fields and read again by the delayed HomeCookieRefreshTask.
     */
    final HomeActivity activity;
    HomeTokenCallback(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors are ignored, leaving the token and loggedIn unchanged.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginToken(response, id);
    }

    public void handleLoginToken(String response, int id) {
        Gson gson = new Gson();
        Autoinfo autoinfo = gson.fromJson(response, Autoinfo.class);
        // Gson returns null for an empty body. The old token is then kept, but the user is still
        // saved and marked logged in.
        if (autoinfo != null) {
            activity.app.getLoginUser().setToken(autoinfo.getToken());
        }
        // Runs for every reply, an empty one included, and uses the application as the context.
        SharePreferenceUtil.saveObject(activity.app, "user", activity.app.getLoginUser());
        activity.app.loggedIn = true;

        // The Handler binds to the calling thread's looper, and refreshCookies runs one second
        // later.
        new Handler().postDelayed(new HomeCookieRefreshTask(this), 1000);
    }
}
