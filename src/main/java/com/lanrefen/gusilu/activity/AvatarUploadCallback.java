/*
 * Handles the HTTP result of the avatar upload for UserInfoActivity. A non-empty body is parsed as
 * a PhotoInfo. Its path becomes both the pending avatar and the logged-in user's avatar, and the
 * user is saved under the "user" key. The local photo then shows in avatarView. Upload progress
 * drives uploadProgress, and the progress layout is hidden after any response and after a network
 * error.
 */
package com.lanrefen.gusilu.activity;

import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.PhotoInfo;
import com.lanrefen.gusilu.callback.ApiCallback;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import okhttp3.Call;

class AvatarUploadCallback extends ApiCallback {
    final UserInfoActivity userInfoActivity;

    AvatarUploadCallback(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    public void onAvatarUploaded(String response, int id) {
        if (!"".equals(response)) {
            // Backslashes are stripped so escaped JSON such as {\"path\":\"a\"} parses.
            // pendingAvatar holds this JSON text only until it is overwritten with the parsed path
            // two lines down.
            userInfoActivity.pendingAvatar = response.replace("\\", "");
            PhotoInfo photoInfo = new Gson().fromJson(userInfoActivity.pendingAvatar, PhotoInfo.class);
            userInfoActivity.pendingAvatar = photoInfo.getPath();
            ToastUtil.showShort(userInfoActivity, "上传成功");
            userInfoActivity.mApplication.getLoginUser().getUser().setAvatar(photoInfo.getPath());
            // Saving the whole login user under "user" keeps the new avatar after a restart.
            SharePreferenceUtil.saveObject(userInfoActivity, "user", userInfoActivity.mApplication.getLoginUser());
            // Shows the local photoFile, not the returned path, so the image appears without
            // downloading it again.
            Glide.with(userInfoActivity)
                    .load(userInfoActivity.photoFile)
                    .into(userInfoActivity.avatarView);
        } else {
            ToastUtil.showShort(userInfoActivity, "文件过大或格式不正确");
        }
        userInfoActivity.uploadProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        // Scales the fraction to a whole percentage; the cast truncates, so 0.357 gives 35.
        userInfoActivity.uploadProgress.setProgress((int) (progress * 100));
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.showShort(userInfoActivity, "网络错误,请稍后重试！");
        userInfoActivity.uploadProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int id) {
        onAvatarUploaded(response, id);
    }
}
