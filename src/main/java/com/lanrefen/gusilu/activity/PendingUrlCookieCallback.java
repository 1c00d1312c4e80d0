/*
 * Parses a cookie reply for HomeActivity and then opens its pendingUrl. onCookieRefreshed cuts the
 * laravel_session and remember name/value pairs out of the raw body and stores them on the
 * application's user cookie map. It then saves that user under "user" and calls openUrl. Bodies
 * lacking either key, and request errors, change nothing.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

class PendingUrlCookieCallback extends ApiCallback {
    final HomeActivity homeActivity;

    PendingUrlCookieCallback(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void onCookieRefreshed(String response, int id) {
        if (response.contains("laravel_session") && response.contains("remember")) {
            // Needs "laravel_session" before "remember", three characters before "remember" and
            // three after its value, e.g. {"c":{"laravel_session":"abc","remember_x":"def"}} gives
            // laravel_session=abc and remember_x=def. A body without both keys is skipped.
            int c11 = response.indexOf("laravel_session");
            int c12 = response.indexOf("remember");
            // str1 stops three characters before "remember", dropping the closing quote, comma and
            // opening quote between the two pairs.
            String str1 = response.substring(c11, c12 - 3);
            // In the example the three dropped characters are the value's closing quote and the
            // two closing braces.
            String str2 = response.substring(c12, response.length() - 3);
            // Each split on quote-colon-quote gives the cookie name before it and the value after
            // it.
            String cn11 = str1.split("\":\"")[0];
            String cv11 = str1.split("\":\"")[1];
            String cn12 = str2.split("\":\"")[0];
            String cv12 = str2.split("\":\"")[1];
            homeActivity.app.getLoginUser().getCookiemap().setCookie(cn11 + "=" + cv11);
            homeActivity.app.getLoginUser().getCookiemap().setCookierem(cn12 + "=" + cv12);
            SharePreferenceUtil.saveObject(homeActivity.app, "user", homeActivity.app.getLoginUser());
            // Saved before reloading pendingUrl.
            homeActivity.openUrl(homeActivity.pendingUrl);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Errors are only logged and the page is not reloaded.
        Log.d("HttpRequestCookie", "请求错误");
    }

    @Override
    public void onResponse(String response, int id) {
        onCookieRefreshed(response, id);
    }
}
