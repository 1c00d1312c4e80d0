package com.lanrefen.gusilu.activity;

class PayQueryRunnable implements Runnable {
    final Payactivity payActivity;

    PayQueryRunnable(Payactivity payActivity) {
        this.payActivity = payActivity;
    }

    /**
     * Posted task that calls requestAlipayForOrder on the pay activity.
     */
    @Override
    public void run() {
        this.payActivity.requestAlipayForOrder();
    }
}
