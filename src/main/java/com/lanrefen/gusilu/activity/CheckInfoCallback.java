/*
 * Handles the phone-check request for RephoneActivity. Any parsed reply shows that the code was
 * sent and starts the countdown, while any request error is reported as the number already being
 * registered.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.callback.ApiObjectCallback;
import com.lanrefen.gusilu.bean.CheckInfo;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class CheckInfoCallback extends ApiObjectCallback {
    final RephoneActivity activity;
    CheckInfoCallback(RephoneActivity activity){
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"此手机号已经注册");
    }

    @Override
    public void onResponse(CheckInfo response, int id) {
        handleCheckResult(response,id);
    }

    public void handleCheckResult(CheckInfo response, int id){
        ToastUtil.showShort(activity,"验证码已经发送");
        activity.startCountDown();
    }
}
