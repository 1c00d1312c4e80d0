package com.lanrefen.gusilu.activity;

import android.view.View;

import com.wevey.selector.dialog.DialogOnClickListener;

/**
 * The left button only dismisses exitDialog. The right one calls logout first, then dismisses it.
 */
class HomeDialogListener implements DialogOnClickListener {
    final HomeActivity homeActivity;

    HomeDialogListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void clickLeftButton(View v) {
        homeActivity.exitDialog.dismiss();
    }

    @Override
    public void clickRightButton(View v) {
        homeActivity.logout();
        homeActivity.exitDialog.dismiss();
    }
}
