package com.lanrefen.gusilu.activity;

/**
 * Calls saveRememberFlagNoDevice 1000 ms after the auto-login token was saved.
 */
class AutoLoginDelayedTask implements Runnable {
    final AutoLoginCallback4 autoLoginCallback;

    AutoLoginDelayedTask(AutoLoginCallback4 autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    @Override
    public void run() {
        autoLoginCallback.homeActivity.saveRememberFlagNoDevice();
    }
}
