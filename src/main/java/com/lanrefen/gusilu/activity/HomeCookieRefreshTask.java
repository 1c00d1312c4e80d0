/*
 * Delayed step that HomeTokenCallback posts after saving the auto-login token; it calls
 * refreshCookies on the callback's HomeActivity.
 */
package com.lanrefen.gusilu.activity;

/**
 * Keeps the callback, and through it the activity, alive until it runs.
 */
class HomeCookieRefreshTask implements Runnable {
    final HomeTokenCallback callback;

    HomeCookieRefreshTask(HomeTokenCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs one second after a successful auto login
     */
    @Override
    public void run() {
        callback.activity.refreshCookies();
    }
}
