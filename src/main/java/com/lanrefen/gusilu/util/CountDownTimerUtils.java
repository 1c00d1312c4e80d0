/*
 * Runs a countdown on a TextView and restores it at the end.
 */
package com.lanrefen.gusilu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Disables the view and shows the seconds left on it, then gives back its text and enables it.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView textView;
    private CharSequence text;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        // Captured when the timer is built, so the label shown at that moment is what onFinish
        // puts back.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // onTick also runs right after start, so the view is disabled at once. Integer division
        // floors: 59999 ms left shows 59.
        textView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
