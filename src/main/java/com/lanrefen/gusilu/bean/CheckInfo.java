/*
 * Holds a result string and a cookie string as a Serializable pair; neither is parsed or checked.
 */
package com.lanrefen.gusilu.bean;

import java.io.Serializable;

public class CheckInfo implements Serializable {

    private String result;
    private String cookie;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
