/*
 * Runs Payactivity.fetchOrderDetail through the callback's activity reference once
 * OrderCreateCallback's 500 ms delay has passed.
 */
package com.lanrefen.gusilu.activity;

class OrderCreateDelayRunnable implements Runnable {
    final OrderCreateCallback orderCallback;

    OrderCreateDelayRunnable(OrderCreateCallback orderCallback) {
        this.orderCallback = orderCallback;
    }

    @Override
    public void run() {
        orderCallback.activity.fetchOrderDetail();
    }
}
