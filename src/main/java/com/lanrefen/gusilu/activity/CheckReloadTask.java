package com.lanrefen.gusilu.activity;

/**
 * Reloads the activity held by the given FeedBackLoginCallback.
 */
class CheckReloadTask implements Runnable {
    final FeedBackLoginCallback parentCallback;

    CheckReloadTask(FeedBackLoginCallback callback) {
        this.parentCallback = callback;
    }

    @Override
    public void run() {
        parentCallback.activity.uploadFeedback();
    }
}
