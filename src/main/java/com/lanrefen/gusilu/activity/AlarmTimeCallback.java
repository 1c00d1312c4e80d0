/*
 * Handles the reply to an alarm-time request. The body is parsed with Gson into an AlarmBean,
 * stored on the MainActivity and on its application object, and then MainActivity.scheduleAlarms
 * is called. Errors are only logged.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.AlarmBean;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class AlarmTimeCallback extends StringCallback {
    final MainActivity mainActivity;

    AlarmTimeCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("RequestliveTime", "请求错误");
    }

    @Override
    public void onResponse(String response, int id) {
        handleAlarmResponse(response, id);
    }

    public void handleAlarmResponse(String response, int id) {
        // An empty body makes Gson return null, and that null is then stored in both places before
        // scheduling.
        this.mainActivity.alarmBean = new Gson().fromJson(response, AlarmBean.class);
        this.mainActivity.app.setAlarmBean(this.mainActivity.alarmBean);
        this.mainActivity.scheduleAlarms();
    }
}
