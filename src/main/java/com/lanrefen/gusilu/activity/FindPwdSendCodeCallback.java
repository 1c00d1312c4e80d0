/*
 * Reports the result of the find-password verification code request. A success toasts and starts
 * the activity's countdown, and any error toasts that the number is unregistered.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.bean.CheckInfo;
import com.lanrefen.gusilu.callback.ApiObjectCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

/**
 * Handles sending a verification code on the find-password screen.
 */
class FindPwdSendCodeCallback extends ApiObjectCallback {
    final FindPwdActivity findPwdActivity;

    FindPwdSendCodeCallback(FindPwdActivity findPwdActivity) {
        this.findPwdActivity = findPwdActivity;
    }

    /**
     * The CheckInfo body is not inspected; reaching onResponse is enough to count the code as
     * sent.
     */
    public void onCodeSent(CheckInfo response, int id) {
        ToastUtil.showShort(findPwdActivity, "验证码已经发送");
        // The countdown starts only after the request succeeds.
        findPwdActivity.startCountDown();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Every failure, network ones included, is shown as an unregistered number.
        ToastUtil.showShort(findPwdActivity, "手机号未注册");
    }

    @Override
    public void onResponse(CheckInfo response, int id) {
        onCodeSent(response, id);
    }
}
