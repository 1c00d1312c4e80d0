/*
 * Stand-in for the dialog-selector library's two-button listener (obfuscated name kept as the app
 * calls it): a(View) for the left button, b(View) for the right one.
 */
package com.wevey.selector.dialog;

import android.view.View;

public interface a {
    void a(View view);

    void b(View view);
}
