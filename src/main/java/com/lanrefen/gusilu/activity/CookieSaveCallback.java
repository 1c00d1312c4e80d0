/*
 * Pulls the laravel_session and remember values out of a response body and stores them as
 * name=value strings on the logged-in user's cookie map. It then persists the user under the
 * "user" key and asks PinlunActivity to reload the url this callback was built with. Parsing uses
 * fixed character offsets around the two names, not a JSON parser.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

class CookieSaveCallback extends ApiCallback {
    final PinlunActivity activity;
    final String url;

    CookieSaveCallback(PinlunActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResponse(String o, int i) {
        saveCookies(o, i);
    }

    public void saveCookies(String info, int i) {
        if (info.contains("laravel_session") && info.contains("remember")) {
            // turn the "name":"value" pairs of the response into name=value cookie strings
            int start = info.indexOf("laravel_session");
            int start2 = info.indexOf("remember");
            // For a body ending laravel_session":"abc","remember":"xyz"}} the cut stops three
            // characters before remember, dropping the "," between them and leaving
            // laravel_session":"abc, which the split turns into laravel_session=abc.
            String s = info.substring(start, start2 - 3);
            s = s.split("\":\"")[0] + "=" + s.split("\":\"")[1] + "";
            // Dropping the last three characters removes the closing quote and two braces in that
            // example, which gives remember=xyz.
            String s2 = info.substring(start2, info.length() - 3);
            s2 = s2.split("\":\"")[0] + "=" + s2.split("\":\"")[1];

            activity.mApplication.getLoginUser().getCookiemap().setCookie(s);
            activity.mApplication.getLoginUser().getCookiemap().setCookierem(s2);

            SharePreferenceUtil.saveObject(activity.mApplication, "user", activity.mApplication.getLoginUser());
            // Reloaded only after the cookies are saved. A body without both cookies does
            // nothing.
            activity.reloadWithCookies(url);
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        Log.d("HttpRequestCookie", "请求错误");
    }
}
