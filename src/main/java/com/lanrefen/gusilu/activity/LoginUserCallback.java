/*
 * Parses a LoginActivity login response into a User and cuts the session and remember-me cookies
 * out of the raw text into a new Cookiemap. It then persists the user, sets it on the application
 * and marks the app logged in. The device-info upload through LoginUserRunnable is scheduled one
 * second later, but only when the user's mobile number is not the empty string. On error a
 * wrong-credentials toast shows and the progress layout is hidden.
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

class LoginUserCallback extends StringCallback {
    final LoginActivity loginActivity;

    LoginUserCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(this.loginActivity, "手机号或者密码错误");
        this.loginActivity.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int id) {
        handleUserResponse(response, id);
    }

    public void handleUserResponse(String response, int id) {
        this.loginActivity.user = new Gson().fromJson(response, User.class);
        // Cut the session and remember-me cookie pairs out of the raw JSON text
        int index_a = response.indexOf("laravel_session");
        // This is the same cut as in LoginTokenCallback. Each part ends three characters early,
        // dropping the quote, comma and quote before "remember" and the last three characters of
        // the body. Splitting on the quote, colon, quote sequence then gives name and value.
        String cookiesStrall = response.substring(index_a, response.indexOf("remember") - 3);
        String cookiesStr2 = response.substring(response.indexOf("remember"), response.length() - 3);
        String cookieName1 = cookiesStrall.split("\":\"")[0];
        String cookieValue1 = cookiesStrall.split("\":\"")[1];
        String cookieName2 = cookiesStr2.split("\":\"")[0];
        String cookieValue2 = cookiesStr2.split("\":\"")[1];
        this.loginActivity.user.setCookiemap(new User.Cookiemap());
        this.loginActivity.user.getCookiemap().setCookie(cookieName1 + "=" + cookieValue1);
        this.loginActivity.user.getCookiemap().setCookierem(cookieName2 + "=" + cookieValue2);
        SharePreferenceUtil.saveObject(this.loginActivity, "user", this.loginActivity.user);
        this.loginActivity.mApplication.loggedIn = true;
        this.loginActivity.mApplication.setLoginUser(this.loginActivity.user);
        // Only the empty string is compared, so an empty mobile skips the upload while a null one
        // still schedules it.
        if (!"".equals(this.loginActivity.user.getUser().getMobile())) {
            new Handler().postDelayed(new LoginUserRunnable(this), 1000);
        }
    }
}
