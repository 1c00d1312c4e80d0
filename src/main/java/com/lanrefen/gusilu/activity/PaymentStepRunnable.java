/*
 * Runs Payactivity.fetchOrderDetail when posted, holding only the activity reference.
 */
package com.lanrefen.gusilu.activity;

class PaymentStepRunnable implements Runnable {
    final Payactivity activity;

    PaymentStepRunnable(Payactivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchOrderDetail();
    }
}
