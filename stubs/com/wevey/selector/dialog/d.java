/*
 * Stand-in for the dialog-selector library's two-button alert builder (obfuscated names kept as the
 * app calls them): a(float) height and b(float) width as shares of the screen, a(boolean) title
 * shown, a/b/c/d(String) title, message, left and right button texts, a/b/c/d(int) their colour
 * resources, a(listener), u() builds the dialog c.
 */
package com.wevey.selector.dialog;

import android.content.Context;

public class d {
    final Context context;
    float height;
    float width;
    boolean titleVisible;
    String title;
    String message;
    String leftText;
    String rightText;
    int titleColor;
    int messageColor;
    int leftColor;
    int rightColor;
    a listener;

    public d(Context context) {
        this.context = context;
    }

    public d a(float height) {
        this.height = height;
        return this;
    }

    public d b(float width) {
        this.width = width;
        return this;
    }

    public d a(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }

    public d a(String title) {
        this.title = title;
        return this;
    }

    public d a(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public d b(String message) {
        this.message = message;
        return this;
    }

    public d b(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public d c(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public d c(int leftColor) {
        this.leftColor = leftColor;
        return this;
    }

    public d d(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public d d(int rightColor) {
        this.rightColor = rightColor;
        return this;
    }

    public d a(a listener) {
        this.listener = listener;
        return this;
    }

    public c u() {
        return new c(this);
    }
}
