/*
 * Handles the reply to saving push information after a login from Login1Activity. The outcome does
 * not depend on the body. The activity's user is persisted under "user", set as the application's
 * login user, and the app is marked logged in. The activity then finishes, returning RESULT_OK
 * only if a result is pending. Finally loginOk is set and a "loginok" TextHolder is posted on
 * EventBus. A network error only shows a retry toast and leaves the login state untouched.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

class Login1SaveCallback extends ApiCallback {
    final Login1Activity loginActivity;

    Login1SaveCallback(Login1Activity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("aaal", "保存推送相关信息失败");
        ToastUtil.showShort(this.loginActivity, "网络出错，请重试");
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginResult(response, id);
    }

    public void handleLoginResult(String response, int id) {
        // Only the log message depends on the body; an empty body is logged as already added.
        if (!"".equals(response)) {
            Log.d("aaal", "保存推送相关信息成功");
        } else {
            Log.d("aaal", "保存推送相关信息失败非200,已经添加过");
        }
        SharePreferenceUtil.saveObject(this.loginActivity, "user", this.loginActivity.user);
        this.loginActivity.mApplication.loggedIn = true;
        this.loginActivity.mApplication.setLoginUser(this.loginActivity.user);
        // The flag is cleared so only one caller receives this result.
        if (this.loginActivity.mApplication.resultPending) {
            Intent returnIntent = new Intent();
            this.loginActivity.setResult(Activity.RESULT_OK, returnIntent);
            this.loginActivity.mApplication.resultPending = false;
            this.loginActivity.finish();
        } else {
            this.loginActivity.finish();
        }
        this.loginActivity.mApplication.loginOk = true;
        EventBus.getDefault().post(new TextHolder("loginok"));
    }
}
