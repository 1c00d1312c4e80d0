package com.lanrefen.gusilu.activity;

class HideLoginProgressRunnable implements Runnable {
    final LoginActivity loginActivity;

    HideLoginProgressRunnable(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * 8 is View.GONE; this hides the login progress overlay when posted.
     */
    @Override
    public void run() {
        this.loginActivity.progressLayout.setVisibility(8);
    }
}
