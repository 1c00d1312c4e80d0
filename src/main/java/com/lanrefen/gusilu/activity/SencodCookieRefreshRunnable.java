/*
 * Posted by SencodTokenCallback.handleAutoLogin. Holding the callback keeps its activity and
 * pendingUrl until rememberLogin runs.
 */
package com.lanrefen.gusilu.activity;

/**
 * Runs the delayed cookie request for the callback's pendingUrl once the token has been refreshed.
 */
class SencodCookieRefreshRunnable implements Runnable{
    final SencodTokenCallback callback;
    SencodCookieRefreshRunnable(SencodTokenCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.activity.rememberLogin(callback.pendingUrl);
    }
}
