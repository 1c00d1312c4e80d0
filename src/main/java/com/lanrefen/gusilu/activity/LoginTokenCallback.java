/*
 * Handles a LoginActivity login response. The body is parsed into a User, and the session and
 * remember-me cookies are cut out of the raw text by position. They are stored in a new Cookiemap
 * as "name=value" strings. The user is then persisted, set on the application and marked logged
 * in. One second later LoginCookieRunnable uploads the device info. On error a wrong-credentials
 * toast shows and the progress layout is hidden.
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

class LoginTokenCallback extends StringCallback {
    final LoginActivity loginActivity;

    LoginTokenCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(this.loginActivity, "手机号或者密码错误");
        this.loginActivity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginCookies(response, id);
    }

    public void handleLoginCookies(String response, int id) {
        this.loginActivity.user = new Gson().fromJson(response, User.class);
        // Cut the session and remember-me cookie pairs out of the raw JSON text
        int index_a = response.indexOf("laravel_session");
        // The session part ends three characters before "remember" and the remember part three
        // before the body's end. For a body ending laravel_session":"abc","remember_x":"def"}}
        // this yields laravel_session":"abc and remember_x":"def, which split into name and value.
        // A body missing either name makes indexOf return -1 and substring throw.
        String cookiesStrall = response.substring(index_a, response.indexOf("remember") - 3);
        String cookiesStr2 = response.substring(response.indexOf("remember"), response.length() - 3);
        String cookieName1 = cookiesStrall.split("\":\"")[0];
        String cookieValue1 = cookiesStrall.split("\":\"")[1];
        String cookieName2 = cookiesStr2.split("\":\"")[0];
        String cookieValue2 = cookiesStr2.split("\":\"")[1];
        // A fresh Cookiemap replaces whatever the parsed User held, so only these two cookies
        // remain on it.
        this.loginActivity.user.setCookiemap(new User.Cookiemap());
        this.loginActivity.user.getCookiemap().setCookie(cookieName1 + "=" + cookieValue1);
        this.loginActivity.user.getCookiemap().setCookierem(cookieName2 + "=" + cookieValue2);
        SharePreferenceUtil.saveObject(this.loginActivity, "user", this.loginActivity.user);
        this.loginActivity.mApplication.loggedIn = true;
        this.loginActivity.mApplication.setLoginUser(this.loginActivity.user);
        new Handler().postDelayed(new LoginCookieRunnable(this), 1000);
    }
}
