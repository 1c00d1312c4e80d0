/*
 * Takes the two login cookies from a login reply for SencodActivity, saves the updated user, and
 * then reloads pendingUrl. A body missing either cookie name is ignored and nothing is reloaded.
 * Request errors are only logged.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import okhttp3.Call;

class LoginCookieCallback extends ApiCallback {
    final SencodActivity activity;
    final String pendingUrl;
    LoginCookieCallback(SencodActivity activity,String pendingUrl){
        this.activity = activity;
        this.pendingUrl = pendingUrl;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("HttpRequestCookie","请求错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginCookie(response,id);
    }
    public void handleLoginCookie(String response,int id){
        if (response.contains("laravel_session") && response.contains("remember")){
            // Uses the same slicing as the bind-phone reply. "laravel_session" must appear before
            // "remember"; a body without either one is skipped.
            int sessionStart = response.indexOf("laravel_session");
            int rememberStart = response.indexOf("remember");
            // The -3 removes the three characters '","' between the session value and "remember".
            // The next substring drops the last three characters of the body, so the remember
            // value must end exactly three characters before the end.
            String topstr1 = response.substring(sessionStart,rememberStart-3);
            String bottomstr1 = response.substring(rememberStart,response.length()-3);
            String tops = topstr1.split("\":\"")[0];
            String tope = topstr1.split("\":\"")[1];
            String bottoms = bottomstr1.split("\":\"")[0];
            String bottome = bottomstr1.split("\":\"")[1];
            // These setters write into the cookie map of the user that is already logged in, so a
            // login user with a cookie map must be set in the application before this reply
            // arrives.
            activity.mApplication.getLoginUser().getCookiemap().setCookie(tops+"="+tope);
            activity.mApplication.getLoginUser().getCookiemap().setCookierem(bottoms+"="+bottome);
            SharePreferenceUtil.saveObject(activity.mApplication,"user",activity.mApplication.getLoginUser());
            // Called only after both cookies are stored and saved.
            activity.reloadWithCookies(pendingUrl);
        }
    }
}
