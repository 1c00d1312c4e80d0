/*
 * Turns the server's reply to the Alipay order request into either a toast or a payment launch,
 * and hides the loading layout whenever the body is non-empty. An empty body instead sets payType
 * to 3 and calls refreshToken without touching the loading layout. Unlike OrderCreateCallback, no
 * branch here finishes the activity, so the user stays on the payment screen after any failure.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.lanrefen.gusilu.callback.DefaultCallback;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;

import okhttp3.Call;

/**
 * Handles the Alipay order-string reply. Known server messages are matched first; only an
 * unmatched body reaches startPayThread.
 */
class PayResultCallback extends DefaultCallback {
    final Payactivity activity;

    PayResultCallback(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handlePayResult(o, i);
    }

    public void handlePayResult(String response, int i) {
        Log.d("aaaaorder1111", response);
        if (!"".equals(response)) {
            // The checks run in order, so a body holding several messages gets only the first
            // matching toast; the literal "1" is tested only after error_msg.
            if (response.contains(Util.string2Unicode("产品不存在"))) {
                ToastUtil.showShort(activity, "产品不存在，请稍后重试");
            } else if (response.contains(Util.string2Unicode("订单不存在"))) {
                ToastUtil.showShort(activity, "订单不存在，请稍后重试");
            } else if (response.contains(Util.string2Unicode("订单已支付"))) {
                ToastUtil.showShort(activity, "订单已支付，请勿重复支付");
            } else if (response.contains("error_msg")) {
                ToastUtil.showShort(activity, "生成支付宝订单失败，请稍后重试");
            } else if ("1".equals(response)) {
                ToastUtil.showShort(activity, "请求服务器失败，请稍后重试");
            } else {
                activity.startPayThread(response);
            }
            // Runs on every non-empty branch, including after startPayThread.
            activity.loadingLayout.setVisibility(View.GONE);
        } else {
            activity.payType = 3;
            activity.refreshToken();
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        ToastUtil.showShort(activity, "网络错误，请稍后重试");

        Log.d("lanrefen", "" + e.getMessage());
        activity.loadingLayout.setVisibility(View.GONE);

    }
}
