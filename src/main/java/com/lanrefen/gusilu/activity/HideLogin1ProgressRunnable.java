/*
 * Runnable that sets Login1Activity's progressLayout to GONE, used to clear the login progress
 * indicator from a posted task.
 */
package com.lanrefen.gusilu.activity;

import android.view.View;

/**
 * Touches a view, so it has to run on the main thread.
 */
class HideLogin1ProgressRunnable implements Runnable {
    final Login1Activity activity;

    HideLogin1ProgressRunnable(Login1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressLayout.setVisibility(View.GONE);
    }
}
