/*
 * Drives PinlunActivity's WebView. After each page load it copies the WebView's laravel_session
 * and remember cookies into the logged-in user. Links to the pay prefix, loginUrl and
 * bindMobileUrl become native screens, and every other link loads in the same view. Main-frame
 * load failures show the retry layout, and link clicks also set the title bar from the detail URL
 * tables.
 */
package com.lanrefen.gusilu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;

class PinlunWebViewClient extends WebViewClient {
    final PinlunActivity activity;

    PinlunWebViewClient(PinlunActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie can return null when no cookie is stored for the URL, which the check below
        // covers.
        String cookieStr = cookieManager.getCookie(url);

        if (activity.mApplication.loggedIn && cookieStr != null) {
            Log.d("aaa11", cookieStr);
            String[] cookies = cookieStr.split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].contains("laravel_session")) {
                    // The value taken is the text after the first '='.
                    String[] cookie = cookies[i].split("=", 2);
                    // The session is written and saved to preferences only when it differs from
                    // the stored one, so unchanged reloads do not rewrite the user.
                    if (!cookie[1].equals(activity.mApplication.getLoginUser().getCookies().getLaravel_session())) {
                        activity.mApplication.getLoginUser().getCookies().setLaravel_session(cookie[1]);
                        SharePreferenceUtil.saveObject(activity, "user", activity.mApplication.getLoginUser());
                    }
                } else if (cookies[i].contains("remember")) {
                    String[] cookie = cookies[i].split("=", 2);
                    // Unlike the session, the remember cookie is only set on the in-memory user
                    // here, with no save; an entry containing both names takes the session branch
                    // instead.
                    activity.mApplication.getLoginUser().getCookiemap().setCookierem(cookie[0] + "=" + cookie[1]);
                }
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Any page start on exactly loginUrl replaces this activity with the native login screen.
        if (url.equals(UrlConstants.loginUrl)) {
            activity.startActivity(new Intent(activity, Login1Activity.class));
            activity.finish();
        }

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Shown on an error of the page itself, and hidden again only when the network is up and
        // the user is logged out.
        if (request.isForMainFrame()) {
            activity.retryLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.CheckConnection(activity) && !activity.mApplication.loggedIn) {
                activity.retryLayout.setVisibility(View.GONE);
            }
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Same rule as onReceivedError, applied to HTTP error statuses on the main frame; the
        // framework calls this only on API 23 and up.
        if (request.isForMainFrame()) {
            activity.retryLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.CheckConnection(activity) && !activity.mApplication.loggedIn) {
                activity.retryLayout.setVisibility(View.GONE);
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The list of app page URLs is rebuilt on every link and decides below whether the title
        // is updated.
        activity.list = new ArrayList<>(Arrays.asList(UrlConstants.appPageUrls));

        if (url.contains(UrlConstants.payUrlPrefix)) {
            // The rest of the URL becomes payUrl, e.g. payUrlPrefix + "15" gives "15".
            activity.mApplication.payUrl = url.replace(UrlConstants.payUrlPrefix, "");
            activity.mApplication.fromPayUrl = true;
            activity.startActivity(new Intent(activity, Payactivity.class));
        } else if (url.equals(UrlConstants.loginUrl)) {
            // When logged in, the login link calls requestToken with the URL instead of opening
            // the login screen.
            if (activity.mApplication.loggedIn) {
                activity.requestToken(url);
            } else {
                Intent intent = new Intent(activity, Login1Activity.class);
                activity.startActivity(intent);
            }
        } else if (url.equals(UrlConstants.bindMobileUrl)) {
            Intent intent = new Intent(activity, RephoneActivity.class);
            activity.startActivity(intent);
        } else {

            view.loadUrl(url);
        }
        // The title step runs after every branch, including those that open another activity. Each
        // prefix found in the URL sets the title from detailTitles at the same index, so a later
        // match overwrites an earlier one, and detailTitles needs at least as many entries as
        // detailUrlPrefixes.
        if (!activity.list.contains(url)) {
            for (int i = 0; i < UrlConstants.detailUrlPrefixes.length; i++) {
                if (url.indexOf(UrlConstants.detailUrlPrefixes[i]) != -1) {
                    ((TextView) activity.findViewById(R.id.title)).setText(UrlConstants.detailTitles[i]);
                }

            }

        }
        // Returning true means the WebView never follows a link by itself; only the final else
        // branch loads it.
        return true;
    }

}
