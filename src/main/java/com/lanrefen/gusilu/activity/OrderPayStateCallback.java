/*
 * Checks an order's payment state for OrderActivity. The body is parsed into an OrderStateinfo,
 * and only when its status equals "paid" does a success toast show and the activity finish. Any
 * other status leaves the screen open without a message. A network error shows a failure toast and
 * logs the exception message.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.OrderStateinfo;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class OrderPayStateCallback extends ApiCallback {
    final OrderActivity orderActivity;

    OrderPayStateCallback(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(this.orderActivity, "支付失败！!!!!");
        Log.d("aaa支付回调", e.getMessage() + "支付失败！!!!!");
    }

    @Override
    public void onResponse(String response, int id) {
        handleOrderState(response, id);
    }

    public void handleOrderState(String response, int id) {
        // An empty body (an expired token, an unknown order) is no payment.
        if (!"".equals(response) && new Gson().fromJson(response, OrderStateinfo.class).getStatus().equals("paid")) {
            ToastUtil.showShort(this.orderActivity, "支付成功");
            this.orderActivity.finish();
        }
    }
}
