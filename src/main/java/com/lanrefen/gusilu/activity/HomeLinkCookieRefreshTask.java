/*
 * Runnable posted by HomeLinkTokenCallback.onAutoLoginSuccess. It reaches HomeActivity through the
 * callback's homeActivity field, so it holds both until it runs.
 */
package com.lanrefen.gusilu.activity;

/**
 * Calls refreshCookiesForLink 1000 ms after the auto-login token was saved.
 */
class HomeLinkCookieRefreshTask implements Runnable {
    final HomeLinkTokenCallback autoLoginCallback;

    HomeLinkCookieRefreshTask(HomeLinkTokenCallback autoLoginCallback) {
        this.autoLoginCallback = autoLoginCallback;
    }

    @Override
    public void run() {
        autoLoginCallback.homeActivity.refreshCookiesForLink();
    }
}
