/*
 * Posted by PinlunTokenCallback.handleAutoLogin with a one-second delay. It holds the callback, so
 * both the activity and the url are read at run time.
 */
package com.lanrefen.gusilu.activity;

/**
 * Delayed step that calls rememberLogin with the callback's saved url.
 */
class PinlunCookieRefreshRunnable implements Runnable {
    final PinlunTokenCallback autoLoginCallback;

    PinlunCookieRefreshRunnable(PinlunTokenCallback autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    @Override
    public void run() {
        autoLoginCallback.activity.rememberLogin(autoLoginCallback.url);
    }
}
