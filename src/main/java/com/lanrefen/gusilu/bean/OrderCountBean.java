/*
 * Holds two int counts, pass and paying, which read 0 until set; no range is checked, so negative
 * values are kept.
 */
package com.lanrefen.gusilu.bean;

import java.io.Serializable;

public class OrderCountBean implements Serializable {


    private int pass;
    private int paying;

    public int getPass() {
        return pass;
    }

    public int getPaying() {
        return paying;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public void setPaying(int paying) {
        this.paying = paying;
    }
}
