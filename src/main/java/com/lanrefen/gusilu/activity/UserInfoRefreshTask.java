/*
 * Fills the profile views from userInfoActivity.user and does nothing while user is null. An empty
 * avatar shows the default drawable at once; otherwise Glide loads the avatar URL with that
 * drawable as placeholder. The name is shown as is. The mobile number is shown when present; when
 * it is empty, a bind-phone prompt replaces it.
 */
package com.lanrefen.gusilu.activity;

import com.bumptech.glide.Glide;
import com.lanrefen.gusilu.R;

class UserInfoRefreshTask implements Runnable {
    final UserInfoActivity userInfoActivity;

    UserInfoRefreshTask(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void run() {
        if (userInfoActivity.user != null) {
            if (userInfoActivity.user.getAvatar().isEmpty()) {
                userInfoActivity.avatarView.setImageResource(R.drawable.ic_avatar_default_3x);
            } else {
                // dontAnimate skips Glide's default fade, so the placeholder is swapped for the
                // loaded image directly.
                Glide.with(userInfoActivity).load(userInfoActivity.user.getAvatar())
                        .dontAnimate()
                        .placeholder(R.drawable.ic_avatar_default_3x)
                        .into(userInfoActivity.avatarView);
            }
            userInfoActivity.nameText.setText(userInfoActivity.user.getName());
            // Only the empty string triggers the prompt.
            if (!"".equals(userInfoActivity.user.getMobile())) {
                userInfoActivity.mobileText.setText(userInfoActivity.user.getMobile());
            } else {
                userInfoActivity.mobileText.setText("绑定手机");
            }
        }
    }
}
