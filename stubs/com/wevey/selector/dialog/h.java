/*
 * Stand-in for the dialog-selector library's selection-list builder (obfuscated names kept as the
 * app calls them): a(boolean) cancel on touching outside, b(boolean) cancelable, a(String) title,
 * a(int) title height and d(int) item height in dp, c(int) title and f(int) item text size in sp,
 * b(int) title colour and e(int) background colour resources, a(float) width as a share of the
 * screen, b(String) the cancel button's text, a(listener), m() builds the dialog e.
 */
package com.wevey.selector.dialog;

import android.content.Context;

public class h {
    final Context context;
    boolean canceledOnTouchOutside;
    boolean cancelable;
    String title;
    int titleHeight;
    int titleTextSize;
    int titleColor;
    int itemHeight;
    int itemTextSize;
    int backgroundColor;
    float width;
    String cancelText;
    b listener;

    public h(Context context) {
        this.context = context;
    }

    public h a(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public h b(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public h a(String title) {
        this.title = title;
        return this;
    }

    public h a(int titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public h c(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public h b(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public h d(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public h a(float width) {
        this.width = width;
        return this;
    }

    public h e(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public h f(int itemTextSize) {
        this.itemTextSize = itemTextSize;
        return this;
    }

    public h b(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public h a(b listener) {
        this.listener = listener;
        return this;
    }

    public e m() {
        return new e(this);
    }
}
