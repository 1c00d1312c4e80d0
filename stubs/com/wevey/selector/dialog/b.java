/*
 * Stand-in for the dialog-selector library's list item listener (obfuscated name kept as the app
 * calls it): a(Button, position) for a click on an item.
 */
package com.wevey.selector.dialog;

import android.widget.Button;

public interface b {
    void a(Button button, int position);
}
