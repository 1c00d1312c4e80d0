/*
 * Delayed task posted by AutoLoginCallback; when run, it calls refreshCookies on the callback's
 * MainActivity.
 */
package com.lanrefen.gusilu.activity;

class AutoLoginRunnable implements Runnable {
    final AutoLoginCallback callback;

    AutoLoginRunnable(AutoLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.mainActivity.refreshCookies();
    }
}
