/*
 * Shows or hides the home screen's liveLayout from the order counts the server returns. It clears
 * the activity's courseCountLoaded flag once the request has ended, whether it succeeded, came
 * back empty or failed.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.OrderCountBean;
import com.lanrefen.gusilu.callback.ApiCallback;

import okhttp3.Call;

/**
 * Callback for the order count request
 */
class OrderCountCallback2 extends ApiCallback {
    final HomeActivity activity;

    OrderCountCallback2(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        activity.courseCountLoaded = false;
        Log.d("aaa", "网络错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handleOrderCount((String) response, id);
    }

    /**
     * liveLayout is shown when a pass or a paying order is counted, and hidden otherwise.
     */
    public void handleOrderCount(String response, int id) {
        // An empty body skips parsing and leaves liveLayout as it was. With pass 0 and paying 2
        // the second branch shows it, and with pass 0 and paying 0 it is hidden.
        if (!"".equals(response)) {
            Gson gson = new Gson();
            OrderCountBean orderCountBean = gson.fromJson(response, OrderCountBean.class);
            if (orderCountBean.getPass() > 0) {
                activity.liveLayout.setVisibility(View.VISIBLE);
            } else if (orderCountBean.getPaying() > 0) {
                activity.liveLayout.setVisibility(View.VISIBLE);
            } else {
                activity.liveLayout.setVisibility(View.GONE);
            }
            Log.d("aaa", "获取到购买信息");
        } else {
            Log.d("aaa", "购买信息失效2");
        }
        // This runs on every response, as onError also does, so the flag is false after any
        // outcome.
        activity.courseCountLoaded = false;
    }
}
