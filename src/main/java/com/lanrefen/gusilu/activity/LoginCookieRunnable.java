/*
 * Delayed task posted by LoginTokenCallback; when run, it calls uploadDeviceInfo on the callback's
 * LoginActivity after the login cookies are stored.
 */
package com.lanrefen.gusilu.activity;

class LoginCookieRunnable implements Runnable {
    final LoginTokenCallback callback;

    LoginCookieRunnable(LoginTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.loginActivity.uploadDeviceInfo();
    }
}
