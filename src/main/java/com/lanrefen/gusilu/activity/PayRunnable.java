/*
 * Runs the Alipay payV2 call, which blocks until the payment flow ends, so it belongs on a worker
 * thread. The result map is posted to activity.handler as message what 1 so it can be handled
 * there.
 */
package com.lanrefen.gusilu.activity;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

class PayRunnable implements Runnable {
    final Payactivity activity;
    final String payInfo;

    PayRunnable(Payactivity activity, String payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        Map<String, String> result = new PayTask(activity).payV2(payInfo, true);

        Message msg;
        msg = new Message();
        msg.what = 1;
        msg.obj = result;
        activity.handler.sendMessage(msg);
    }
}
