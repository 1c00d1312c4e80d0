/*
 * Handles the dialog button that enters the app through enterApp and then finishes SplashActivity,
 * so the splash screen is not left behind it.
 */
package com.lanrefen.gusilu.activity;

import android.content.DialogInterface;

class SplashExitListener implements DialogInterface.OnClickListener {
    final SplashActivity splashActivity;

    SplashExitListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        splashActivity.enterApp();
        splashActivity.finish();
    }
}
