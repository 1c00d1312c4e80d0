/*
 * Reports the verification-code request for SetPwdActivity. Any reply, whatever its body, shows
 * that the code was sent and starts the countdown, while a failed request only shows a toast and
 * starts nothing.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class SetPwdSendCodeCallback extends StringCallback {
    final SetPwdActivity activity;
    SetPwdSendCodeCallback(SetPwdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"请求失败,请稍后重试");
    }

    @Override
    public void onResponse(String response, int id) {
        handleVerifyCodeSent(response,id);
    }
    public void handleVerifyCodeSent(String response,int id){
        ToastUtil.showShort(activity,"验证码已经发送");
        activity.startCountdown();
    }
}
