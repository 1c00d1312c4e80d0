/*
 * Callback for Payactivity's order request. onResponse routes every body through handleOrderState,
 * which hides loadingLayout and then does one of three things: finishes the activity with a toast,
 * stores orderState and calls bindOrderInfo, or, for an empty body, sets payType to 2 and calls
 * refreshToken. A request error toasts and hides loadingLayout but keeps the screen open.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.callback.DefaultCallback;
import com.lanrefen.gusilu.bean.OrderStateinfo;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

/**
 * Handles the order-detail reply for Payactivity. The raw body picks one outcome: an error toast
 * and exit, binding the parsed order, or a pay-status query.
 */
class PayOrderInfoCallback extends DefaultCallback {
    final Payactivity activity;

    PayOrderInfoCallback(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handleOrderState(o, i);
    }

    public void handleOrderState(String response, int i) {
        Log.d("aaa支付请求", response);

        // Hidden before branching so every reply clears the spinner.
        activity.loadingLayout.setVisibility(View.GONE);
        if (!"".equals(response)) {
            // "error_msg" is checked before the literal "1". Any other non-empty body must be
            // OrderStateinfo JSON.
            if (response.contains("error_msg")) {
                ToastUtil.showShort(activity, "订单信息获取失败，请稍后重试");
                // finish ends the pay screen, so no order is bound after an error reply.
                activity.finish();
            } else if ("1".equals(response)) {
                ToastUtil.showShort(activity, "请求服务器失败，请稍后重试");
                activity.finish();
            } else {
                // Stored on the activity before bindOrderInfo, which then reads it.
                activity.orderState = new Gson().fromJson(response, OrderStateinfo.class);
                activity.bindOrderInfo();
            }
        } else {
            // An empty body sets payType 2 before refreshToken reads it.
            activity.payType = 2;
            activity.refreshToken();
        }


    }

    @Override
    public void onError(Call call, Exception e, int i) {
        ToastUtil.showShort(activity, "网络有误，请稍后重试");

        // Unlike the error replies, this path leaves the screen open.
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
