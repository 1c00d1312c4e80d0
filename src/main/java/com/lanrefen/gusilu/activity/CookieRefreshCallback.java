package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

class CookieRefreshCallback extends ApiCallback {
    final MainActivity mainActivity;

    CookieRefreshCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("HttpRequestCookie", "请求错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handleCookieResponse(response, id);
    }

    /**
     * Updates the cookies in place, so the user's cookie map must already exist from login; an
     * body without both cookies stores nothing.
     */
    public void handleCookieResponse(String response, int id) {
        if (response.contains("laravel_session") && response.contains("remember")) {
            // Cut the session and remember-me cookie pairs out of the raw JSON text
            int index_a = response.indexOf("laravel_session");
            // Same -3 slicing as at login: laravel_session must come before remember, and the body
            // must end three characters after the last value.
            String cookiesStrall = response.substring(index_a, response.indexOf("remember") - 3);
            String cookiesStr2 = response.substring(response.indexOf("remember"), response.length() - 3);
            String cookieName1 = cookiesStrall.split("\":\"")[0];
            String cookieValue1 = cookiesStrall.split("\":\"")[1];
            String cookieName2 = cookiesStr2.split("\":\"")[0];
            String cookieValue2 = cookiesStr2.split("\":\"")[1];
            this.mainActivity.app.getLoginUser().getCookiemap().setCookie(cookieName1 + "=" + cookieValue1);
            this.mainActivity.app.getLoginUser().getCookiemap().setCookierem(cookieName2 + "=" + cookieValue2);
            SharePreferenceUtil.saveObject(this.mainActivity.app, "user", this.mainActivity.app.getLoginUser());
        }
    }
}
