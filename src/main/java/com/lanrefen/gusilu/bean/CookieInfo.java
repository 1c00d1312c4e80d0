/*
 * Wraps a nested CookiesBean that holds one session string. Both classes are Serializable, and the
 * nested bean must stay Serializable for the outer object to serialize.
 */
package com.lanrefen.gusilu.bean;

import java.io.Serializable;

public class CookieInfo implements Serializable{
    private CookiesBean cookies;

    public CookiesBean getCookies() {
        return cookies;
    }

    public void setCookies(CookiesBean cookies) {
        this.cookies = cookies;
    }

    public static class CookiesBean implements Serializable {
        private String laravel_session;

        public String getLaravel_session() {
            return laravel_session;
        }

        public void setLaravel_session(String laravel_session) {
            this.laravel_session = laravel_session;
        }
    }
}
