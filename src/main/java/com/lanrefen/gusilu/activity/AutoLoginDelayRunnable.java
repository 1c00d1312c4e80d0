package com.lanrefen.gusilu.activity;

/**
 * Delayed step that calls rememberLogin with the callback's saved url.
 */
class AutoLoginDelayRunnable implements Runnable {
    final AutoLoginCallback2 autoLoginCallback;

    AutoLoginDelayRunnable(AutoLoginCallback2 autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    @Override
    public void run() {
        autoLoginCallback.activity.rememberLogin(autoLoginCallback.url);
    }
}
