/*
 * Turns the login response into the signed-in user. On success the JSON body becomes a User, two
 * session cookies are cut out of the raw text, the user is saved to preferences and to the
 * application, and one second later LoginDelayTask has the activity upload device information. On
 * error it shows a toast and hides the progress layout.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class LoginCallback extends StringCallback {
    final Login1Activity activity;

    LoginCallback(Login1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity.mApplication, "手机号或者密码错误");
        activity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginResponse(response, id);
    }


    /**
     * Both "laravel_session" and "remember" must occur, in that order, or indexOf gives -1 and
     * substring throws. The three characters dropped before "remember" are the closing quote,
     * comma and opening quote, and the last three are the closing quote and two braces.
     */
    public void handleLoginResponse(String response, int id) {
        activity.user = new Gson().fromJson(response, User.class);
        int offset = response.indexOf("laravel_session");
        int offset2 = response.indexOf("remember");
        String tempstring = response.substring(offset, offset2 - 3);
        String rem = response.substring(offset2, response.length() - 3);
        String key = tempstring.split("\":\"")[0];
        String val = tempstring.split("\":\"")[1];
        String key2 = rem.split("\":\"")[0];
        String val2 = rem.split("\":\"")[1];
        // A fresh Cookiemap replaces any parsed from the JSON, so the two setters below always
        // have an object to write to.
        activity.user.setCookiemap(new User.Cookiemap());
        activity.user.getCookiemap().setCookie(key + "=" + val);
        activity.user.getCookiemap().setCookierem(key2 + "=" + val2);
        SharePreferenceUtil.saveObject(activity.mApplication, "user", activity.user);
        activity.mApplication.loggedIn = true;
        activity.mApplication.setLoginUser(activity.user);
        new Handler().postDelayed(new LoginDelayTask(this), 1000);
    }


}
