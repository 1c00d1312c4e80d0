/*
 * Task that calls requestAlipayPay on its Payactivity when a Handler runs it.
 */
package com.lanrefen.gusilu.activity;

class PayStatusRunnable implements Runnable {
    final Payactivity payActivity;

    PayStatusRunnable(Payactivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void run() {
        this.payActivity.requestAlipayPay();
    }
}
