/*
 * Dialog button listener for SplashActivity. Any button it is attached to finishes the activity,
 * whatever the which argument says.
 */
package com.lanrefen.gusilu.activity;

import android.content.DialogInterface;

/**
 * Quits: finishes the splash screen without entering the app.
 */
class SplashQuitListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;

    SplashQuitListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        splashActivity.finish();
    }
}
