/*
 * Callback interface; view is the AmountView whose amount changed.
 */
package com.lanrefen.gusilu.view;

import android.view.View;

/**
 * Told each time AmountView's amount changes.
 */
public interface OnAmountChangeListener {
    void onAmountChanged(View view, int amount);
}
