/*
 * Receives the profile reply for UserInfoActivity. A non-empty body becomes the activity's user.
 * Its name and mobile are copied onto the application's login user, that user is saved,
 * userInfoUpdated is set and refreshView redraws. An empty body schedules TokenRetryTask after one
 * second, and request errors only toast.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

/**
 * Loads the profile into the activity and copies name and mobile into the cached user info.
 */
class UserInfoLoadCallback extends ApiCallback {
    final UserInfoActivity userInfoActivity;

    UserInfoLoadCallback(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    public void onUserInfoLoaded(String response, int id) {
        if (!"".equals(response)) {
            // The whole parsed UserBean replaces activity.user, but only name and mobile reach the
            // application's user; its other fields stay as they were.
            userInfoActivity.user = new Gson().fromJson(response, User.UserBean.class);
            userInfoActivity.mApplication.getLoginUser().getUser().setName(userInfoActivity.user.getName());
            userInfoActivity.mApplication.getLoginUser().getUser().setMobile(userInfoActivity.user.getMobile());
            // Persisted under "user" after both fields are set, so the stored copy matches memory.
            SharePreferenceUtil.saveObject(userInfoActivity, "user", userInfoActivity.mApplication.getLoginUser());
            // Set after the save, so other screens reading the flag find the stored user up to
            // date.
            userInfoActivity.mApplication.userInfoUpdated = true;
            userInfoActivity.refreshView();
        } else {
            // An empty body changes nothing and calls requestToken after 1000 ms.
            new Handler().postDelayed(
                    new TokenRetryTask(this),
                    1000
            );
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Errors only toast and are not retried.
        ToastUtil.showShort(userInfoActivity, "网络错误");
    }

    @Override
    public void onResponse(String response, int id) {
        onUserInfoLoaded(response, id);
    }
}
