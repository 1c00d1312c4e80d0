/*
 * Handles the order-count request for MainActivity. A non-empty body is parsed into an
 * OrderCountBean, and the result is posted on EventBus as a TextHolder. Success, empty body and
 * network error all end with profileLoaded set to false.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.bean.OrderCountBean;
import com.lanrefen.gusilu.callback.ApiCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

class OrderCountCallback extends ApiCallback {
    final MainActivity mainActivity;

    OrderCountCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        this.mainActivity.profileLoaded = false;
        Log.d("aaa", "网络错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handlePurchaseInfo(response, id);
    }

    /**
     * A non-empty body sends one TextHolder: "foumai_yes" when a pass or a paying order is
     * counted, else "foumai_no".
     */
    public void handlePurchaseInfo(String response, int id) {
        if (!"".equals(response)) {
            OrderCountBean orderCountBean = new Gson().fromJson(response, OrderCountBean.class);
            // Pass is checked before paying, but both post "foumai_yes". For pass 0 and paying 2
            // the second branch posts it; for 0 and 0, "foumai_no" is posted.
            if (orderCountBean.getPass() > 0) {
                EventBus.getDefault().post(new TextHolder("foumai_yes"));
            } else if (orderCountBean.getPaying() > 0) {
                EventBus.getDefault().post(new TextHolder("foumai_yes"));
            } else {
                EventBus.getDefault().post(new TextHolder("foumai_no"));
            }
            Log.d("aaa", "获取到购买信息");
        } else {
            Log.d("aaa", "购买信息失效2");
        }
        this.mainActivity.profileLoaded = false;
    }
}
