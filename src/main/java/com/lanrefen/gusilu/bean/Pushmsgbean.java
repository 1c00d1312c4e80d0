/*
 * Holds two strings, url and redirect. The redirect field is declared after its accessors, which
 * Java allows because field order does not matter.
 */
package com.lanrefen.gusilu.bean;

public class Pushmsgbean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    private String redirect;
}
