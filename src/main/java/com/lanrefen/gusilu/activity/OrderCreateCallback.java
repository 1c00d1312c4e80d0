/*
 * Handles the create-order reply for Payactivity. Known failures are matched in a fixed order:
 * missing product, then error_msg, then the literal "1". Each shows a toast and closes the
 * activity, and the error_msg case first opens RephoneActivity. Any other non-empty body is read
 * as Dingdannum JSON, its order id is stored on the application, and fetchOrderDetail runs 500 ms
 * later through OrderCreateDelayRunnable. An empty body instead sets payType to 1 and calls
 * refreshToken.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.callback.DefaultCallback;
import com.lanrefen.gusilu.bean.Dingdannum;
import com.lanrefen.gusilu.util.ToastUtil;
import com.lanrefen.gusilu.util.Util;

import okhttp3.Call;

class OrderCreateCallback extends DefaultCallback {
    final Payactivity activity;

    OrderCreateCallback(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handleOrderCreate(o, i);
    }

    public void handleOrderCreate(String orderid, int i) {
        Log.d("aaaaorder", orderid);
        if (!"".equals(orderid)) {
            if (orderid.contains(Util.string2Unicode("产品不存在"))) {
                ToastUtil.showShort(activity, "该产品不存在");
                activity.finish();
            } else if (orderid.contains("error_msg")) {
                activity.loadingLayout.setVisibility(View.GONE);
                ToastUtil.showShort(activity, "手机号未绑定，请绑定手机");
                activity.startActivity(new Intent(activity, RephoneActivity.class));
                activity.finish();
            } else if ("1".equals(orderid)) {
                activity.loadingLayout.setVisibility(View.GONE);
                ToastUtil.showShort(activity, "请求服务器失败，请稍后重试");
                activity.finish();
            } else {
                Dingdannum dingdannum = new Gson().fromJson(orderid, Dingdannum.class);
                activity.mApplication.orderId = dingdannum.getOrder_id();
                // new Handler() binds to the looper of the thread running this callback, so the
                // delayed runnable runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new OrderCreateDelayRunnable(this), 500);
            }
        } else {
            // This path neither hides the loading layout nor finishes the activity.
            activity.payType = 1;
            activity.refreshToken();

        }

    }

    @Override
    public void onError(Call call, Exception e, int i) {
        ToastUtil.showShort(activity, "网络错误，请稍后重试");

        activity.loadingLayout.setVisibility(View.GONE);
        activity.finish();
    }
}
