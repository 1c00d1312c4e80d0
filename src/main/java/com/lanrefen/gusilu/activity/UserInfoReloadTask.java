/*
 * Calls loadUserInfo on UserInfoActivity when run, so a profile reload can be passed around as a
 * task.
 */
package com.lanrefen.gusilu.activity;

class UserInfoReloadTask implements Runnable {
    final UserInfoActivity userInfoActivity;

    UserInfoReloadTask(UserInfoActivity userInfoActivity) {
        this.userInfoActivity = userInfoActivity;
    }

    @Override
    public void run() {
        userInfoActivity.loadUserInfo();
    }
}
