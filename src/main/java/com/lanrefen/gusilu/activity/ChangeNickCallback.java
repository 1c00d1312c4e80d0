/*
 * Handles the server's reply to a nickname change. A body that is exactly the text "null" means
 * the name is taken. Any other body counts as success: the user's name is updated, the user is
 * stored again, and the new name is returned to the caller with RESULT_OK.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;

import com.lanrefen.gusilu.callback.StringResultCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class ChangeNickCallback extends StringResultCallback {
    final ResiveNickActivity activity;
    final String nickname;
    ChangeNickCallback(ResiveNickActivity activity,String nickname){
        this.activity = activity;
        this.nickname = nickname;
    }
    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(activity,"网络错误,请稍后重试！");
    }

    @Override
    public void onResponse(String response, int id) {
        handleNickResult(response,id);
    }
    public void handleNickResult(String response,int id){
        if ("null".equals(response)){
            ToastUtil.showShort(activity,"昵称已存在");
        }else{
            ToastUtil.showShort(activity,"修改成功");
            // The in-memory user is changed before saving so that the copy stored under "user" has
            // the new name.
            activity.mApplication.getLoginUser().getUser().setName(nickname);
            SharePreferenceUtil.saveObject(activity,"user",activity.mApplication.getLoginUser());
            Intent intent = new Intent(activity,UserInfoActivity.class);
            intent.putExtra("newname",nickname);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }
    }
}
