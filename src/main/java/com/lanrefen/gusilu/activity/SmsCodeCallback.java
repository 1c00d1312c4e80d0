/*
 * Handles the SMS code request on Register1Activity. Success shows a toast, starts the activity's
 * countdown and makes the activity the code button's click listener again. Any error, network
 * errors included, shows the phone-already-registered toast and also restores that listener.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.callback.DefaultCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class SmsCodeCallback extends DefaultCallback {
    final Register1Activity activity;

    SmsCodeCallback(Register1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        onSmsSent(o, i);
    }

    public void onSmsSent(String string, int i) {
        ToastUtil.showShort(activity, "验证码已经发送");
        activity.startCountDown();
        activity.codeButton.setOnClickListener(activity);

    }

    @Override
    public void onError(Call call, Exception e, int i) {

        ToastUtil.showShort(activity, "手机号已被注册");
        activity.codeButton.setOnClickListener(activity);
    }
}
