/*
 * Handles the send-code reply for RephoneActivity. A non-empty body means the code was sent and
 * starts the countdown, an empty body is reported as the number already being registered, and
 * request errors only show a network toast.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class SendCodeCallback extends ApiCallback {
    final RephoneActivity activity;
    SendCodeCallback(RephoneActivity activity){
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"网络错误，请重新设置");
    }

    @Override
    public void onResponse(String response, int id) {
        handleSendCodeResult(response,id);
    }
    public void handleSendCodeResult(String response,int id){
        Log.d("aaaa111",response);
        if (!"".equals(response)){
            ToastUtil.showShort(activity,"验证码已经发送");
            activity.startCountDown();
        }else{
            ToastUtil.showShort(activity,"此手机号已经注册");
        }
    }
}
