/*
 * Holds a signed-in session: the token, the nested UserBean profile, a cookies object of
 * CookieInfo's nested type, and a Cookiemap of two cookie strings. Token, cookiemap and the
 * profile's name, mobile and avatar have setters, so a kept copy can be updated in place. The id
 * and role stay as they were parsed.
 */
package com.lanrefen.gusilu.bean;

/**
 * The signed-in user as the login reply gives it, plus the two cookies kept for the web pages.
 */
public class User {

    private String token;
    private UserBean user;
    /**
     * Typed as CookieInfo's nested bean with no setter, unlike cookiemap below, which can be
     * replaced through setCookiemap.
     */
    private CookieInfo.CookiesBean cookies;
    private Cookiemap cookiemap;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserBean getUser() {
        return user;
    }

    public CookieInfo.CookiesBean getCookies() {
        return cookies;
    }

    public Cookiemap getCookiemap() {
        return cookiemap;
    }

    public void setCookiemap(Cookiemap cookiemap) {
        this.cookiemap = cookiemap;
    }

    /**
     * id and role have no setter, so only parsing a fresh reply changes them; the three setters
     * let profile edits be applied to the kept user.
     */
    public static class UserBean {
        private int id;
        private String name;
        private String mobile;
        private String avatar;
        private int role;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getRole() {
            return role;
        }
    }

    /**
     * The session cookie and the remember cookie, each as "name=value".
     */
    public static class Cookiemap {
        private String cookie;
        private String cookierem;

        public String getCookie() {
            return cookie;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public String getCookierem() {
            return cookierem;
        }

        public void setCookierem(String cookierem) {
            this.cookierem = cookierem;
        }
    }
}
