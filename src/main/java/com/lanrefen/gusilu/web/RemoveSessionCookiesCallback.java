/*
 * Receives the Boolean from the asynchronous removeSessionCookies that CookieWebViewLoader starts
 * above API 21, telling whether any session cookie was removed. It passes the value to a handler
 * with an empty body.
 */
package com.lanrefen.gusilu.web;

import android.webkit.ValueCallback;

class RemoveSessionCookiesCallback implements ValueCallback<Boolean> {
    final CookieWebViewLoader loader;
    RemoveSessionCookiesCallback(CookieWebViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        onSessionCookiesRemoved(value);
    }

    /**
     * Callback when session cookies are removed
     */
    public void onSessionCookiesRemoved(Boolean value) {
    }
}
