package com.lanrefen.gusilu.activity;

/**
 * Runs requestToken for UserInfoLoadCallback after an empty profile response.
 */
class TokenRetryTask implements Runnable {
    final UserInfoLoadCallback userInfoCallback;

    TokenRetryTask(UserInfoLoadCallback userInfoCallback) {
        this.userInfoCallback = userInfoCallback;
    }

    @Override
    public void run() {
        userInfoCallback.userInfoActivity.requestToken();
    }
}
