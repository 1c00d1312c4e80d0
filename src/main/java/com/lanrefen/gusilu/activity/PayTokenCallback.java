/*
 * Token-refresh callback for Payactivity. A reply is handed unchanged to onTokenRefreshed, which
 * does the parsing, and any request error ends the session.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.view.View;

import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 * Forwards the token reply to Payactivity.onTokenRefreshed.
 */
class PayTokenCallback extends StringCallback {
    final Payactivity activity;

    PayTokenCallback(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String o, int i) {
        handleToken(o, i);
    }

    public void handleToken(String response, int i) {
        // No parsing happens here; the raw string, empty or not, goes straight to the activity.
        activity.onTokenRefreshed(response);
    }

    @Override
    public void onError(Call call, Exception e, int i) {
        // Any request error is treated as an expired session. The stored user is blanked, "tuichu"
        // is posted, login opens and the pay screen closes.
        ToastUtil.showShort(activity, "用户信息失效，请重新登录");
        Intent intent1 = new Intent(activity, Login1Activity.class);
        activity.startActivity(intent1);
        // The empty string overwrites the saved User object.
        SharePreferenceUtil.put(activity, "user", "");
        EventBus.getDefault().post(new TextHolder("tuichu"));

        // The spinner is hidden before finish so the screen is not left loading.
        activity.loadingLayout.setVisibility(View.GONE);
        activity.finish();

    }
}
