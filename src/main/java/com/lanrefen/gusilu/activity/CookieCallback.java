package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

/**
 * Callback for cookie synchronization API
 */
class CookieCallback extends ApiCallback {
    final HomeActivity activity;
    CookieCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("HttpRequestCookie", "请求错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handleCookies(response, id);
    }

    /**
     * Expects "laravel_session" before "remember", with three characters between them and three
     * after the last value. For {"c":{"laravel_session":"abc","remember":"xyz"}} this gives
     * laravel_session=abc and remember=xyz. A body without both keys is skipped.
     */
    public void handleCookies(String response, int id) {
        if (response.contains("laravel_session") && response.contains("remember")) {
            int offset = response.indexOf("laravel_session");
            int offset2 = response.indexOf("remember");
            String tempstring = response.substring(offset, offset2 - 3);
            String rem = response.substring(offset2, response.length() - 3);
            String key = tempstring.split("\":\"")[0];
            String val = tempstring.split("\":\"")[1];
            String key2 = rem.split("\":\"")[0];
            String val2 = rem.split("\":\"")[1];

            activity.app.getLoginUser().getCookiemap().setCookie(key + "=" + val);
            activity.app.getLoginUser().getCookiemap().setCookierem(key2 + "=" + val2);
            SharePreferenceUtil.saveObject(activity.app, "user", activity.app.getLoginUser());
            // Reloads only after the user with the new cookies is saved.
            activity.reloadWebView();
        }
    }
}
