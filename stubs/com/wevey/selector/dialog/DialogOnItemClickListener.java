/*
 * Stand-in for the dialog-selector library's list item listener, written from this app's calls:
 * onItemClick(Button, position) for a click on an item.
 */
package com.wevey.selector.dialog;

import android.widget.Button;

public interface DialogOnItemClickListener {
    void onItemClick(Button button, int position);
}
