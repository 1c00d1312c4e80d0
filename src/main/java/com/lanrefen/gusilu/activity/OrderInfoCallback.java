/*
 * Loads the order details for OrderActivity. A non-empty body becomes the activity's Orderbean,
 * the amount view starts reporting changes to the activity, and bindOrderData fills the screen. An
 * empty body shows a toast that the order does not exist and closes the activity. A network error
 * shows a toast, hides the loading layout and opens Login1Activity.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Orderbean;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class OrderInfoCallback extends ApiCallback {
    final OrderActivity orderActivity;

    OrderInfoCallback(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(this.orderActivity, "订单信息获取失败！");
        this.orderActivity.loadingLayout.setVisibility(View.GONE);
        this.orderActivity.startActivity(new Intent(this.orderActivity, Login1Activity.class));
    }

    @Override
    public void onResponse(String response, int id) {
        handleOrderResponse(response, id);
    }

    public void handleOrderResponse(String response, int id) {
        if (!"".equals(response)) {
            this.orderActivity.orderBean = new Gson().fromJson(response, Orderbean.class);
            this.orderActivity.amountView.setOnAmountChangeListener(this.orderActivity);
            this.orderActivity.bindOrderData();
            return;
        }
        ToastUtil.showShort(this.orderActivity, "订单信息不存在！");
        this.orderActivity.finish();
    }
}
