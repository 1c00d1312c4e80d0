package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Message;
import com.lanrefen.gusilu.callback.ApiCallback;

import okhttp3.Call;

class MessageCountCallback extends ApiCallback {
    final MainActivity mainActivity;

    MessageCountCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("aaa", "用户信息失效1");
    }

    @Override
    public void onResponse(String response, int id) {
        handleMessageCount(response, id);
    }

    /**
     * A count above zero shows the badge with that number; zero or negative hides it.
     */
    public void handleMessageCount(String response, int id) {
        if (!"".equals(response)) {
            this.mainActivity.message = new Gson().fromJson(response, Message.class);
            if (this.mainActivity.message.getCount() > 0) {
                this.mainActivity.badgeLayout.setVisibility(View.VISIBLE);
                this.mainActivity.badge.setText("" + this.mainActivity.message.getCount());
            } else {
                this.mainActivity.badgeLayout.setVisibility(View.GONE);
            }
            // Cleared only on a non-empty body; the error and empty paths leave unreadCountLoading as
            // it was.
            this.mainActivity.unreadCountLoading = false;
            Log.d("aaa", "获取到用户信息");
            return;
        }
        Log.d("aaa", "用户信息失效2");
    }
}
