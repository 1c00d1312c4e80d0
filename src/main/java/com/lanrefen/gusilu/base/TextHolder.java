/*
 * Wraps one String that is set in the constructor and only read afterwards.
 */
package com.lanrefen.gusilu.base;

public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
