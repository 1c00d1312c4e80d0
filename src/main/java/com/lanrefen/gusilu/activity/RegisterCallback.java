/*
 * Maps the registration reply to a toast by testing the body in a fixed order: empty, error_msg,
 * the two already-registered messages, the words captcha and password, then the literal "1". Only
 * a body matching none of these counts as success, which opens Login1Activity and finishes this
 * screen. Network errors only show a toast.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;

import com.lanrefen.gusilu.callback.DefaultCallback;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;

import okhttp3.Call;

class RegisterCallback extends DefaultCallback {
    final Register2Activity activity;

    RegisterCallback(Register2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handleRegisterResponse(o, i);
    }

    public void handleRegisterResponse(String response, int i) {
        if ("".equals(response)) {
            ToastUtil.showShort(activity, "注册失败，请稍后重试");
        } else if (response.contains("error_msg")) {
            ToastUtil.showShort(activity, "注册失败，请稍后重试");
        } else if (response.contains(Util.string2Unicode("该名称已被他人注册"))) {
            ToastUtil.showShort(activity, "该名称已被他人注册");
        } else if (response.contains(Util.string2Unicode("该手机号已被他人注册"))) {
            ToastUtil.showShort(activity, "该手机已被他人注册");
        } else if (response.contains("captcha")) {
            ToastUtil.showShort(activity, "验证码不正确");
        } else if (response.contains("password")) {
            ToastUtil.showShort(activity, "密码长度至少6位");
        } else if ("1".equals(response)) {
            ToastUtil.showShort(activity, "请求服务器失败，请稍后重试");
        } else {
            ToastUtil.showShort(activity, "注册成功，请登录");
            Intent intent = new Intent(activity, Login1Activity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        ToastUtil.showShort(activity, "网络错误，请稍后重试");

    }
}
