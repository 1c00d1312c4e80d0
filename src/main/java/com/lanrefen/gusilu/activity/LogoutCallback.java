/*
 * Ends the local session once the logout request finishes. Success and error both overwrite the
 * saved "user" entry with an empty string, remove that key and set the application's loggedIn flag
 * to false.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

/**
 * Logout callback
 */
class LogoutCallback extends ApiCallback {
    final HomeActivity activity;
    LogoutCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        SharePreferenceUtil.saveObject(activity.app, "user", "");
        SharePreferenceUtil.remove(activity.app, "user");
        activity.app.loggedIn = false;
    }

    @Override
    public void onResponse(String response, int id) {
        handleLogout(response, id);
    }

    public void handleLogout(String response, int id) {
        Log.d("aaaaa", "regidqud");
        SharePreferenceUtil.saveObject(activity.app, "user", "");
        SharePreferenceUtil.remove(activity.app, "user");
        activity.app.loggedIn = false;
    }
}
