package com.lanrefen.gusilu.activity;

/**
 * Keeps the callback, and through it the activity, alive until it runs.
 */
class LoginDelayTask implements Runnable {
    final LoginCallback callback;

    LoginDelayTask(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs one second after a successful login
     */
    @Override
    public void run() {
        callback.activity.uploadDeviceInfo();
    }
}
