/*
 * Stand-in for the dialog-selector library's two-button listener, written from this app's calls:
 * clickLeftButton(View) for the left button, clickRightButton(View) for the right one.
 */
package com.wevey.selector.dialog;

import android.view.View;

public interface DialogOnClickListener {
    void clickLeftButton(View view);

    void clickRightButton(View view);
}
