/*
 * Delayed step posted by FeedBackTokenCallback that runs uploadFeedback again on its activity once
 * the refreshed token has been saved.
 */
package com.lanrefen.gusilu.activity;

/**
 * Retries uploadFeedback for the activity held by the given FeedBackTokenCallback.
 */
class FeedBackUploadRetryTask implements Runnable {
    final FeedBackTokenCallback parentCallback;

    FeedBackUploadRetryTask(FeedBackTokenCallback callback) {
        this.parentCallback = callback;
    }

    @Override
    public void run() {
        parentCallback.activity.uploadFeedback();
    }
}
