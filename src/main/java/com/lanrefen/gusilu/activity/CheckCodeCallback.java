/*
 * Moves registration from step one to step two once the code check succeeds: Register2Activity
 * opens with the phone and captcha read from Register1Activity's fields, and step one closes,
 * while an error only shows a wrong-code toast.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;

import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class CheckCodeCallback extends StringCallback {
    final Register1Activity activity;

    CheckCodeCallback(Register1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        onCheckSucceeded(o, i);
    }

    public void onCheckSucceeded(String string, int i) {
        // The response body is never inspected; reaching onResponse is enough to advance.
        Intent intent = new Intent(activity, Register2Activity.class);
        intent.putExtra("phone", activity.phone);
        intent.putExtra("checknum", activity.captcha);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onError(Call call, Exception e, int i) {

        ToastUtil.showShort(activity, "验证码错误");
    }

}
