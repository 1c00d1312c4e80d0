/*
 * Receives the WeChat pay parameters for Payactivity. A non-empty body is parsed into Wxinfo, kept
 * on the activity and passed to sendWxPayRequest. An empty body toasts, hides loadingLayout and
 * finishes. A request error toasts, logs the message and hides loadingLayout.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.bean.Wxinfo;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

/**
 * Takes the WeChat pay parameters for Payactivity and passes them on to sendWxPayRequest.
 */
class PayWxInfoCallback extends ApiCallback {
    final Payactivity activity;

    PayWxInfoCallback(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handleWxInfo(o, i);
    }

    public void handleWxInfo(String string, int i) {
        if (!"".equals(string)) {
            // Kept on the activity as well as passed along.
            activity.wxInfo = new Gson().fromJson(string, Wxinfo.class);
            // loadingLayout is not hidden on this path; it stays as the caller set it.
            activity.sendWxPayRequest(activity.wxInfo);

        } else {
            // An empty body ends the pay screen.
            ToastUtil.showShort(activity, "订单信息获取失败，请重新登录");
            activity.loadingLayout.setVisibility(View.GONE);
            activity.finish();
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        // A network error leaves the activity open.
        ToastUtil.showShort(activity, "网络错误，请稍后重试");

        // The empty-string prefix turns a null message into "null" instead of passing null to
        // Log.d.
        Log.d("lanrefen", "" + e.getMessage());
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
