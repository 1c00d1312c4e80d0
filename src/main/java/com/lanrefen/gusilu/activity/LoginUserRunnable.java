/*
 * Delayed task posted by LoginUserCallback; when run, it calls uploadDeviceInfo on its
 * LoginActivity.
 */
package com.lanrefen.gusilu.activity;

class LoginUserRunnable implements Runnable {
    final LoginUserCallback callback;

    LoginUserRunnable(LoginUserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.loginActivity.uploadDeviceInfo();
    }
}
