/*
 * Handles the password-reset request for FindPwdActivity. Any successful response, whatever its
 * body, shows a success toast, opens Login1Activity and finishes FindPwdActivity. Every failure,
 * network errors included, is reported to the user as a wrong verification code.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class ResetPasswordCallback extends StringCallback {
    final FindPwdActivity findPwdActivity;

    ResetPasswordCallback(FindPwdActivity findPwdActivity) {
        this.findPwdActivity = findPwdActivity;
    }

    public void onPasswordReset(String response, int id) {
        ToastUtil.showShort(findPwdActivity, "修改成功，请重新登录");
        Intent intent = new Intent(findPwdActivity, Login1Activity.class);
        findPwdActivity.startActivity(intent);
        findPwdActivity.finish();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(findPwdActivity, "验证码错误");
    }

    @Override
    public void onResponse(String response, int id) {
        onPasswordReset(response, id);
    }
}
