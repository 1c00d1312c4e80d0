/*
 * Handles messages sent to the Payactivity's handler. A message with what 1 carries a payment
 * result map. A status of "9000" shows a success toast and calls delayedReload, while any other
 * status shows a failure toast. Other message codes are ignored.
 */
package com.lanrefen.gusilu.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrefen.gusilu.util.PayResult;

import java.util.Map;

class PayHandler extends Handler {
    final Payactivity payActivity;

    PayHandler(Payactivity payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                PayResult payResult = new PayResult((Map) msg.obj);
                payResult.getResult();
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    // The length argument 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this.payActivity, "支付成功", 0).show();
                    this.payActivity.delayedReload();
                    return;
                }
                Toast.makeText(this.payActivity, "支付失败", 0).show();
                return;
            default:
                return;
        }
    }
}
