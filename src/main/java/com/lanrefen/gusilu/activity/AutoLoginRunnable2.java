package com.lanrefen.gusilu.activity;

/**
 * Runs the delayed cookie request for the callback's pendingUrl once the token has been refreshed.
 */
class AutoLoginRunnable2 implements Runnable{
    final AutoLoginCallback3 callback;
    AutoLoginRunnable2(AutoLoginCallback3 callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.activity.postRequest(callback.pendingUrl);
    }
}
