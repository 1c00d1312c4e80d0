/*
 * Handles the order-status reply fetched by PayStatusRequestRunnable and reaches the activity
 * through that runnable's field. A body containing paid shows success and opens SencodActivity on
 * the order page for the stored order id. Anything else shows a failure toast, and network errors
 * show their own toast. The loading layout is hidden on all three paths.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class PayStatusCallback extends ApiCallback {
    final PayStatusRequestRunnable payStatusRequest;

    PayStatusCallback(PayStatusRequestRunnable payStatusRequest) {
        this.payStatusRequest = payStatusRequest;
    }

    @Override
    public void onResponse(String o, int i) {
        handlePayCheck((String) o, i);
    }

    public void handlePayCheck(String string, int i) {
        // Any body containing "paid" counts as success. Anything else, even empty, shows the
        // failure toast. Either way the loading overlay is hidden.
        payStatusRequest.activity.loadingLayout.setVisibility(View.GONE);
        if (string.contains("paid")) {
            ToastUtil.showShort(payStatusRequest.activity, "支付成功");
            Intent intent = new Intent(payStatusRequest.activity, SencodActivity.class);
            // The page URL is orderUrlPrefix followed by mApplication.orderId, e.g. an order id of
            // 42 gives orderUrlPrefix + "42"; the activity itself is not finished.
            intent.putExtra("url", UrlConstants.orderUrlPrefix + payStatusRequest.activity.mApplication.orderId);
            payStatusRequest.activity.startActivity(intent);
        } else {
            ToastUtil.showShort(payStatusRequest.activity, "支付失败!");
        }
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        Log.d("aaa支付回调", e.getMessage() + "网络错误！!!!!");
        ToastUtil.showShort(payStatusRequest.activity, "网络错误，请稍后重试");
        payStatusRequest.activity.loadingLayout.setVisibility(View.GONE);

    }
}
