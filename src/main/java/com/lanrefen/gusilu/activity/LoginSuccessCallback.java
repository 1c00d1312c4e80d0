/*
 * Handles the reply to saving push information after a LoginActivity login. Its outcome does not
 * depend on the body. The activity's user is persisted, set as the application's login user, and
 * marked logged in. The activity then either returns RESULT_OK to a waiting caller or opens
 * HomeActivity, and in both cases it finishes. Last, loginOk is set and a "loginok" TextHolder is
 * posted on EventBus. On a network error only a retry toast is shown.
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

class LoginSuccessCallback extends ApiCallback {
    final LoginActivity loginActivity;

    LoginSuccessCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("aaal", "保存推送相关信息失败");
        ToastUtil.showShort(this.loginActivity, "网络出错，请重试");
    }

    @Override
    public void onResponse(String response, int id) {
        handleLoginSuccess(response, id);
    }

    public void handleLoginSuccess(String response, int id) {
        if (!"".equals(response)) {
            Log.d("aaal", "保存推送相关信息成功");
        } else {
            Log.d("aaal", "保存推送相关信息失败非200,已经添加过");
        }
        SharePreferenceUtil.saveObject(this.loginActivity, "user", this.loginActivity.user);
        this.loginActivity.mApplication.loggedIn = true;
        this.loginActivity.mApplication.setLoginUser(this.loginActivity.user);
        // The flag is cleared so the result goes to one caller only.
        if (this.loginActivity.mApplication.resultPending) {
            Intent returnIntent = new Intent();
            this.loginActivity.setResult(Activity.RESULT_OK, returnIntent);
            this.loginActivity.mApplication.resultPending = false;
            this.loginActivity.finish();
        } else {
            // With no caller waiting for a result, HomeActivity is started before this activity
            // finishes. Login1SaveCallback, in the same case, only finishes.
            Intent intent = new Intent(this.loginActivity, HomeActivity.class);
            this.loginActivity.startActivity(intent);
            this.loginActivity.finish();
        }
        this.loginActivity.mApplication.loginOk = true;
        EventBus.getDefault().post(new TextHolder("loginok"));
    }
}
