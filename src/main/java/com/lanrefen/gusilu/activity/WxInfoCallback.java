/*
 * Starts a payment request for OrderActivity. A non-empty body is parsed into a Wxinfo, its order
 * id is kept on the application, and sendWxPayRequest is called with it. An empty body asks the
 * user to log in again and opens Login1Activity, while a network error only shows a toast. Every
 * path hides the loading layout.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Wxinfo;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class WxInfoCallback extends ApiCallback {
    final OrderActivity orderActivity;

    WxInfoCallback(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(this.orderActivity, "网络错误，请稍后重试");
        this.orderActivity.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int id) {
        handleWxInfoResponse(response, id);
    }

    public void handleWxInfoResponse(String response, int id) {
        if (!"".equals(response)) {
            this.orderActivity.wxInfo = new Gson().fromJson(response, Wxinfo.class);
            // The order id is stored before sendWxPayRequest is called, so it is already set on
            // the application when the pay request goes out.
            this.orderActivity.mApplication.orderId = this.orderActivity.wxInfo.getOrder_id();
            this.orderActivity.sendWxPayRequest(this.orderActivity.wxInfo);
            this.orderActivity.loadingLayout.setVisibility(View.GONE);
            return;
        }
        ToastUtil.showShort(this.orderActivity, "订单信息获取失败，请重新登录");
        this.orderActivity.loadingLayout.setVisibility(View.GONE);
        this.orderActivity.startActivity(new Intent(this.orderActivity, Login1Activity.class));
    }
}
