package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.base.UrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Queries orderApiUrl for mApplication.orderId with a bearer token. orderId and getLoginUser() must be
 * set before this runs.
 */
class PayStatusRequestRunnable implements Runnable {
    final Payactivity activity;

    PayStatusRequestRunnable(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        OkHttpUtils.get().url(UrlConstants.orderApiUrl)
                .addHeader("device", "android")
                .addHeader("Authorization", "Bearer " + activity.mApplication.getLoginUser().getToken())
                .addParams("id", activity.mApplication.orderId)
                .build()
                .execute(new PayStatusCallback(this));
    }
}
