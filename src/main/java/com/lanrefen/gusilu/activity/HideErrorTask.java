package com.lanrefen.gusilu.activity;

import android.view.View;

/**
 * Touches a view, so it has to run on the main thread.
 */
class HideErrorTask implements Runnable {
    final Login1Activity activity;

    HideErrorTask(Login1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressLayout.setVisibility(View.GONE);
    }
}
