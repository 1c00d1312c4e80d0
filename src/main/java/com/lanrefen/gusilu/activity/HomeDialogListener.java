package com.lanrefen.gusilu.activity;

import android.view.View;

/**
 * a only calls exitDialog.b(). b calls logout first, then exitDialog.b().
 */
class HomeDialogListener implements com.wevey.selector.dialog.a {
    final HomeActivity homeActivity;

    HomeDialogListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void a(View v) {
        homeActivity.exitDialog.b();
    }

    @Override
    public void b(View v) {
        homeActivity.logout();
        homeActivity.exitDialog.b();
    }
}
