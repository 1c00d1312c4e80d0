/*
 * Reacts to the server reply for a feedback submission made by FeedBackActivity: a non-empty body
 * counts as success and closes the activity, an empty body shows a failure toast and refreshes the
 * token, and a network error only shows a toast.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class FeedBackCallback extends ApiCallback {
    final FeedBackActivity feedBackActivity;

    FeedBackCallback(FeedBackActivity activity) {
        this.feedBackActivity = activity;
    }

    public void handleResult(String response, int id) {
        if (!"".equals(response)) {
            ToastUtil.showShort(feedBackActivity, "提交成功");
            feedBackActivity.finish();
        } else {
            ToastUtil.showShort(feedBackActivity, "提交失败");
            feedBackActivity.refreshToken();
        }
    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(feedBackActivity, "网络错误,请稍后重试！");
    }

    @Override
    public void onResponse(String response, int id) {
        handleResult(response, id);
    }
}
