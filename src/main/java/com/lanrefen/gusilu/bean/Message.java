/*
 * The count has no setter, so it stays 0 unless a reflective parser fills it.
 */
package com.lanrefen.gusilu.bean;

/**
 * The unread message count.
 */
public class Message {

    private int count;

    public int getCount() {
        return count;
    }
}
