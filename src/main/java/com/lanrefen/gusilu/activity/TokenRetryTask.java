package com.lanrefen.gusilu.activity;

/**
 * Runs HttpToken for UserInfoCallback2 after an empty profile response.
 */
class TokenRetryTask implements Runnable {
    final UserInfoCallback2 userInfoCallback;

    TokenRetryTask(UserInfoCallback2 userInfoCallback) {
        this.userInfoCallback = userInfoCallback;
    }

    @Override
    public void run() {
        userInfoCallback.userInfoActivity.HttpToken();
    }
}
