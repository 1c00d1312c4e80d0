/*
 * Drives the home WebView for HomeActivity. When a page finishes, the loading layout gives way to
 * the web container, and session cookies from the WebView's cookie store are copied into the
 * logged-in user. On load or HTTP errors, the network error layout appears only when there is no
 * connection. Every link is intercepted: pay, message, login, comment, report, feedback and
 * bind-mobile links go to native screens. Section links load in place, and other app-host links
 * open in SencodActivity. Most forwarded URLs get an android=1 query flag.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Routes home WebView links: app page links open native screens or load in place. Every URL is
 * consumed.
 */
class HomeWebViewClient extends WebViewClient {

    final HomeActivity homeActivity;

    HomeWebViewClient(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        homeActivity.contentLayout.setVisibility(View.GONE);
        homeActivity.webContainer.setVisibility(View.VISIBLE);
        CookieManager cookieManager = CookieManager.getInstance();
        // Returns null when no cookie is stored for that host; the check below skips that case.
        String CookieStr = cookieManager.getCookie("m.webshop.example");
        // Cookies are synced only for a logged-in user. Entries are split on ";" and each one has
        // the form "name=value".
        if (homeActivity.app.loggedIn == true && CookieStr != null) {
            String[] temp = CookieStr.split(";");
            for (int i = 0; i < temp.length; i++) {
                if (temp[i].contains("laravel_session")) {
                    String[] temp1;
                    // The limit of 2 keeps any "=" inside the value, so " laravel_session=ab=c"
                    // yields the value "ab=c". The user is saved only when the value changed,
                    // which avoids a write on every page.
                    temp1 = temp[i].split("=", 2);
                    if (!temp1[1].equals(homeActivity.app.getLoginUser().getCookies().getLaravel_session())) {
                        homeActivity.app.getLoginUser().getCookies().setLaravel_session(temp1[1]);
                        SharePreferenceUtil.saveObject(homeActivity.app, "user", homeActivity.app.getLoginUser());
                    }
                } else if (temp[i].contains("remember")) {
                    String[] temp2;
                    temp2 = temp[i].split("=", 2);
                    // Unlike the session value, the remember cookie is changed in memory only. It
                    // is written to storage only when the user object is saved again.
                    homeActivity.app.getLoginUser().getCookiemap().setCookierem(temp2[0] + "=" + temp2[1]);
                }
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView v, WebResourceRequest req, WebResourceError rerr) {
        homeActivity.contentLayout.setVisibility(View.GONE);
        // The content layout is hidden either way. The error layout replaces the web container
        // only when the device reports no connection; otherwise the WebView's own error page stays
        // visible.
        if (!NetworkUtil.CheckConnection(homeActivity)) {
            ToastUtil.showShort(homeActivity, "请检查网络");
            homeActivity.networkErrorLayout.setVisibility(View.VISIBLE);
            homeActivity.webContainer.setVisibility(View.INVISIBLE);
        }
        super.onReceivedError(v, req, rerr);
    }

    /**
     * Gets the same handling as onReceivedError, but for HTTP error statuses. This callback exists
     * only from Android M onward, hence the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse
    ) {
        homeActivity.contentLayout.setVisibility(View.GONE);
        if (!NetworkUtil.CheckConnection(homeActivity)) {
            ToastUtil.showShort(homeActivity, "请检查网络");
            homeActivity.networkErrorLayout.setVisibility(View.VISIBLE);
            homeActivity.webContainer.setVisibility(View.INVISIBLE);
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Rebuilt from sectionUrls on every call. It must hold at least seven entries, or the
        // section check below throws IndexOutOfBoundsException.
        homeActivity.urlList = new ArrayList<>(Arrays.asList(UrlConstants.sectionUrls));
        String sencodeUrl;

        // URLs off the app's page host still return true, so the WebView drops them.
        if (url.contains("m.app.example")) {
            if (url.contains(UrlConstants.payUrlPrefix)) {
                // The pay prefix is removed, and the rest is kept on the app object with
                // fromPayUrl set. Payactivity is started with no extras, so these fields are the
                // only way the URL reaches it here.
                homeActivity.app.payUrl = url.replace(UrlConstants.payUrlPrefix, "");
                homeActivity.app.fromPayUrl = true;
                homeActivity.startActivity(new Intent(homeActivity, Payactivity.class));
            } else if (url.equals(UrlConstants.unreadMessageUrl)) {
                homeActivity.tabProfile.setChecked(true);
                homeActivity.showGuestPanel(true);
                // Adds the flag in the right way for the URL: ".../msg" becomes
                // ".../msg?android=1" and ".../msg?p=2" becomes ".../msg?p=2&android=1".
                if (url.contains("?")) {
                    sencodeUrl = url + "&android=1";
                } else {
                    sencodeUrl = url + "?android=1";
                }
                Intent intent = new Intent(homeActivity, SencodActivity.class);
                intent.putExtra("url", sencodeUrl);
                homeActivity.startActivity(intent);
            } else if (url.equals(UrlConstants.loginUrl)) {
                // When logged in, the link is parked in pendingUrl and the token is refreshed.
                // CookieLoginCallback opens pendingUrl once the new cookies are stored.
                if (homeActivity.app.loggedIn == true) {
                    homeActivity.pendingUrl = url;
                    homeActivity.refreshTokenForLink();
                } else {
                    Intent logininIntent = new Intent(homeActivity, Login1Activity.class);
                    homeActivity.startActivity(logininIntent);
                    // returnUrl records the page the WebView was showing, not the login link
                    // itself.
                    homeActivity.app.returnUrl = homeActivity.webHelper.getWebView().getOriginalUrl();
                }
            } else if (url.contains(UrlConstants.commentHost)) {
                // Any URL containing the comment host opens PinlunActivity, with the android flag
                // added.
                Intent intent = new Intent(homeActivity, PinlunActivity.class);
                if (url.contains("?")) {
                    sencodeUrl = url + "&android=1";
                } else {
                    sencodeUrl = url + "?android=1";
                }
                intent.putExtra("url", sencodeUrl);
                homeActivity.startActivity(intent);
            } else if (url.contains(UrlConstants.reportUrl)) {
                if (url.contains("?")) {
                    sencodeUrl = url + "&android=1";
                } else {
                    sencodeUrl = url + "?android=1";
                }
                Intent intent = new Intent(homeActivity, SencodActivity.class);
                intent.putExtra("url", sencodeUrl);
                homeActivity.startActivity(intent);

            } else if(url.contains(UrlConstants.feedbackPageUrl)) {
                if (url.contains("?")) {
                    sencodeUrl = url + "&android=1";
                } else {
                    sencodeUrl = url + "?android=1";
                }
                Intent intent = new Intent(homeActivity, SencodActivity.class);
                intent.putExtra("url", sencodeUrl);
                homeActivity.startActivity(intent);
            } else if (url.equals(UrlConstants.bindMobileUrl)) {
                // Needs an exact match; RephoneActivity is started with no URL extra.
                Intent intent = new Intent(homeActivity, RephoneActivity.class);
                homeActivity.startActivity(intent);
            } else {
                // The query is dropped only for matching. For example, ".../list?page=2" matches
                // the section ".../list", and the full URL, query included, is what gets loaded.
                String noParamsUrl;
                if (url.contains("?")) {
                    noParamsUrl = url.substring(0, url.indexOf("?"));
                } else {
                    noParamsUrl = url;
                }
                // 导航栏链接
                if (noParamsUrl.equals(homeActivity.urlList.get(0)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(1)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(2)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(3)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(4)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(5)) ||
                        noParamsUrl.equals(homeActivity.urlList.get(6))
                        ) {
                    if (url.contains("?")) {
                        sencodeUrl = url + "&android=1";
                    } else {
                        sencodeUrl = url + "?android=1";
                    }
                    // Section links stay in this WebView. Every other app-host link opens in
                    // SencodActivity below.
                    view.loadUrl(sencodeUrl);
                } else {
                    // 非导航栏链接新开页面
                    if (url.contains("?")) {
                        sencodeUrl = url + "&android=1";
                    } else {
                        sencodeUrl = url + "?android=1";
                    }
                    Intent intent = new Intent(homeActivity, SencodActivity.class);
                    intent.putExtra("url", sencodeUrl);
                    homeActivity.startActivity(intent);
                }
            }
        }
        // Returning true for every URL means the WebView never follows a link on its own. The
        // explicit loadUrl for section links is the only way this page changes.
        return true;
    }
}
