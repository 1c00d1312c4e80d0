/*
 * Holds a LoginActivity reference and, when run, sets that activity's progressLayout to GONE. This
 * is the same step LoginTokenCallback and LoginUserCallback take on error.
 */
package com.lanrefen.gusilu.activity;

import android.view.View;

class HideLoginProgressRunnable implements Runnable {
    final LoginActivity loginActivity;

    HideLoginProgressRunnable(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Hides the login progress overlay when posted.
     */
    @Override
    public void run() {
        this.loginActivity.progressLayout.setVisibility(View.GONE);
    }
}
