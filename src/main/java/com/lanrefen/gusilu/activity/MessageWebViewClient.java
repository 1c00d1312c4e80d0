/*
 * Drives the WebView of MessageActivity. After each page load, for a logged-in user, it copies the
 * page's session cookie into the user's cookie store, persisting only on change. It also copies
 * the remember-me cookie into the cookie map. Page starts hide the error layout and main-frame
 * errors show it. Link clicks are routed: payment links open Payactivity, the login link requests
 * a token or opens Login1Activity, and comment links open PinlunActivity. The bind-mobile and home
 * links open their screens, and any other URL loads in the same view.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

class MessageWebViewClient extends WebViewClient {
    final MessageActivity messageActivity;

    MessageWebViewClient(MessageActivity messageActivity) {
        this.messageActivity = messageActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // When the URL has no cookies, getCookie returns null, which skips the whole block.
        String cookieStr = CookieManager.getInstance().getCookie(url);
        if (this.messageActivity.mApplication.loggedIn && cookieStr != null) {
            Log.d("aaa11", cookieStr);
            // The cookie string has the form "a=b; c=d", so later parts keep a leading space, and
            // split("=", 2) keeps everything after the first '=' as the value.
            String[] cookies = cookieStr.split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].contains("laravel_session")) {
                    String[] ses = cookies[i].split("=", 2);
                    // Only a changed session value is stored and persisted, so repeated loads with
                    // the same cookie do not rewrite the preferences.
                    if (!ses[1].equals(this.messageActivity.mApplication.getLoginUser().getCookies().getLaravel_session())) {
                        this.messageActivity.mApplication.getLoginUser().getCookies().setLaravel_session(ses[1]);
                        SharePreferenceUtil.saveObject(this.messageActivity, "user", this.messageActivity.mApplication.getLoginUser());
                    }
                } else if (cookies[i].contains("remember")) {
                    String[] rem = cookies[i].split("=", 2);
                    // The remember-me cookie is updated in memory only; this method does not
                    // persist it. Its name keeps any leading space left by splitting on ";".
                    this.messageActivity.mApplication.getLoginUser().getCookiemap().setCookierem(rem[0] + "=" + rem[1]);
                }
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new load hides the error layout; an error reported during it shows it again.
        this.messageActivity.errorLayout.setVisibility(View.GONE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Shown on a load error of the page itself, then hidden again when the network is up and
        // no user is logged in.
        if (request.isForMainFrame()) {
            this.messageActivity.errorLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.CheckConnection(this.messageActivity) && !this.messageActivity.mApplication.loggedIn) {
                this.messageActivity.errorLayout.setVisibility(View.GONE);
            }
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The checks run in order, so a URL containing the payment prefix counts as a payment even
        // if it matches a later rule. The stored payUrl is the URL with every occurrence of the
        // prefix removed.
        if (url.contains(UrlConstants.payUrlPrefix)) {
            this.messageActivity.mApplication.payUrl = url.replace(UrlConstants.payUrlPrefix, "");
            this.messageActivity.mApplication.fromPayUrl = true;
            this.messageActivity.startActivity(new Intent(this.messageActivity, Payactivity.class));
        } else if (url.equals(UrlConstants.loginUrl)) {
            if (this.messageActivity.mApplication.loggedIn) {
                // When the user is already logged in, the login page is not loaded; a token is
                // requested instead.
                this.messageActivity.requestToken();
            } else {
                Intent intent = new Intent(this.messageActivity, Login1Activity.class);
                this.messageActivity.startActivity(intent);
            }
        } else if (url.contains(UrlConstants.commentHost)) {
            Intent intent = new Intent(this.messageActivity, PinlunActivity.class);
            intent.putExtra("url", url);
            this.messageActivity.startActivity(intent);
        } else if (url.equals(UrlConstants.bindMobileUrl)) {
            Intent intent = new Intent(this.messageActivity, RephoneActivity.class);
            this.messageActivity.startActivity(intent);
        } else if (url.equals(UrlConstants.homeUrl)) {
            Intent intent = new Intent(this.messageActivity, MainActivity.class);
            this.messageActivity.startActivity(intent);
            this.messageActivity.finish();
        } else {
            view.loadUrl(url);
        }
        // Returning true for every URL means the WebView never loads a clicked link on its own;
        // the last branch loads it explicitly.
        return true;
    }
}
