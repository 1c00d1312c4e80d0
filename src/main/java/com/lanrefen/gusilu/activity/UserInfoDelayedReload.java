/*
 * Calls loadUserInfo on UserInfoActivity, so a profile reload can be scheduled as a task.
 */
package com.lanrefen.gusilu.activity;

class UserInfoDelayedReload implements Runnable {
    final UserInfoActivity userInfoActivity;

    UserInfoDelayedReload(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void run() {
        userInfoActivity.loadUserInfo();
    }
}
