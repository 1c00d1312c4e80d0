/*
 * Task that calls fetchOrderDetail on its Payactivity when a Handler runs it.
 */
package com.lanrefen.gusilu.activity;

class PayCheckRunnable implements Runnable {
    final Payactivity payActivity;

    PayCheckRunnable(Payactivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void run() {
        this.payActivity.fetchOrderDetail();
    }
}
