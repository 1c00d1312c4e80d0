/*
 * Handles the buttons of the agreement dialog in OrderActivity. The left button only dismisses the
 * dialog. The right button ticks the agreement checkbox, dismisses the dialog and then submits the
 * order, so submitOrder runs with the box already checked.
 */
package com.lanrefen.gusilu.activity;

import android.view.View;

import com.wevey.selector.dialog.DialogOnClickListener;

class OrderDialogListener implements DialogOnClickListener {
    final OrderActivity orderActivity;

    OrderDialogListener(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void clickLeftButton(View view) {
        this.orderActivity.agreementDialog.dismiss();
    }

    @Override
    public void clickRightButton(View view) {
        this.orderActivity.agreeCheckBox.setChecked(true);
        this.orderActivity.agreementDialog.dismiss();
        this.orderActivity.submitOrder();
    }
}
