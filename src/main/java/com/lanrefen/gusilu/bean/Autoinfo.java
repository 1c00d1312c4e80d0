/*
 * Only reflection, as a JSON parser does, can set token, since the class has no setter or
 * constructor.
 */
package com.lanrefen.gusilu.bean;

/**
 * The refreshed token.
 */
public class Autoinfo {

    private String token;

    public String getToken() {
        return token;
    }
}
