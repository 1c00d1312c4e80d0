package com.lanrefen.gusilu.activity;

import android.view.View;

class OrderDialogListener implements com.wevey.selector.dialog.a {
    final OrderActivity orderActivity;

    OrderDialogListener(OrderActivity orderActivity) {
        this.orderActivity = orderActivity;
    }

    @Override
    public void a(View view) {
        this.orderActivity.agreementDialog.b();
    }

    /**
     * Ticks agreeCheckBox before submitOrder runs, so the box matches the user's choice in the
     * dialog.
     */
    @Override
    public void b(View view) {
        this.orderActivity.agreeCheckBox.setChecked(true);
        this.orderActivity.agreementDialog.b();
        this.orderActivity.submitOrder();
    }
}
