/*
 * Reports the reply to a password change: any non-empty body counts as success and closes
 * SetPwdActivity, while an empty body shows a failure toast and keeps the screen open.
 */
package com.lanrefen.gusilu.activity;

import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class ChangePwdCallback extends ApiCallback {
    final SetPwdActivity activity;
    ChangePwdCallback(SetPwdActivity activity){
        this.activity = activity;
    }
    @Override
    public void onError(Call call, Exception e, int id) {
        // A network failure leaves the screen open so the user can try again.
        ToastUtil.showShort(activity,"网络错误,请稍后重试");
    }

    @Override
    public void onResponse(String response, int id) {
        handlePwdResult(response,id);
    }
    public void handlePwdResult(String response,int id){
        if (!"".equals(response)){
            ToastUtil.showShort(activity,"密码修改成功");
            activity.finish();
        }else{
            ToastUtil.showShort(activity,"密码修改失败,请稍后重试");
        }
    }
}
