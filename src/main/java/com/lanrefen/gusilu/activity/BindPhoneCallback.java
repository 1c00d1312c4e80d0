package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

/**
 * Handles the bind-phone reply for RephoneActivity. A body with both cookies counts as success: it
 * closes the screen with RESULT_OK, and any other body only shows a toast.
 */
class BindPhoneCallback extends ApiCallback {
    final RephoneActivity activity;
    BindPhoneCallback(RephoneActivity activity){
        this.activity = activity;
    }
    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"网络错误，请重新设置");
    }

    @Override
    public void onResponse(String response, int id) {
        handleBindResult(response,id);
    }
    public void handleBindResult(String response,int id){
        Log.d("aaaa111",response);
        if (response.contains("laravel_session") && response.contains("remember")){
            ToastUtil.showShort(activity,"绑定手机号成功");
            int sessionStart;
            if (!response.isEmpty()){
                Gson gson = new Gson();
                User user = gson.fromJson(response,User.class);
                // The cookies are cut out of the raw body text, not the parsed User. For example,
                // 'laravel_session":"abc","remember' gives topst 'laravel_session":"abc', and
                // splitting on '":"' gives the cookie "laravel_session=abc". The -3 drops the
                // '","' before "remember". "laravel_session" must come before "remember".
                sessionStart = response.indexOf("laravel_session");
                int rememberStart = response.indexOf("remember");
                String topst = response.substring(sessionStart,rememberStart-3);
                String bottomst = response.substring(rememberStart,response.length()-3);
                String tops = topst.split("\":\"")[0];
                String tope = topst.split("\":\"")[1];
                String bottoms = bottomst.split("\":\"")[0];
                String bottome = bottomst.split("\":\"")[1];
                // The cookie holder is created fresh here before it is filled and the user is
                // persisted.
                user.setCookiemap(new User.Cookiemap());
                user.getCookiemap().setCookie(tops+"="+tope);
                user.getCookiemap().setCookierem(bottoms+"="+bottome);
                SharePreferenceUtil.saveObject(activity.mApplication,"user",user);
                activity.mApplication.loggedIn = true;
                activity.mApplication.setLoginUser(user);
            }
            Intent intent = new Intent(activity,UserInfoActivity.class);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }else{
            ToastUtil.showShort(activity,"绑定失败，请稍后重试");
        }
    }
}
