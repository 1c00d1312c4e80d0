/*
 * Receives the result of the asynchronous removeAllCookies that CookieWebViewLoader starts above
 * API 21. The Boolean tells whether any cookie was removed, and the handler ignores it.
 */
package com.lanrefen.gusilu.web;

import android.webkit.ValueCallback;

class RemoveAllCookiesCallback implements ValueCallback<Boolean> {
    final CookieWebViewLoader loader;
    RemoveAllCookiesCallback(CookieWebViewLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        onCookiesRemoved(value);
    }

    /**
     * Callback when all cookies are removed
     */
    public void onCookiesRemoved(Boolean value) {
    }
}
