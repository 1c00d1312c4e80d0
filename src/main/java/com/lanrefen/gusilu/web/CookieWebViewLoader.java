/*
 * Hosts one WebView inside a given LinearLayout and loads pages into it. load empties the
 * container and, when the application reports a login, copies the user's two stored cookies plus
 * an isAndroid flag into the shared CookieManager. It then applies the WebView settings, requests
 * the URL with a "device" header and adds the view back. syncCookies reads the cookie strings
 * stored on the login user in the name=value form the login and cookie callbacks write.
 * clearCookies and clearWebView reset cookie state and page state separately.
 */
package com.lanrefen.gusilu.web;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView loader that also sets a WebChromeClient and an isAndroid cookie
 */
public class CookieWebViewLoader {
    private static CookieWebViewLoader instance = null;
    /**
     * Holds the process-wide CookieManager, fetched again on each sync or clear.
     */
    private CookieManager cookieManager;
    private WebView webView;
    private Context context;
    private Myapp app;
    private LinearLayout container;
    private ImageView loadingView;
    private LinearLayout errorLayout;


    /**
     * Each loader creates its own WebView from the given context. It keeps the container, loading
     * image and error layout that load later shows or hides.
     */
    private CookieWebViewLoader(Context context, LinearLayout container, ImageView loadingView, LinearLayout errorLayout){
        this.context = context;
        app=Myapp.getInstance();
        this.container=container;
        this.webView = new WebView(context);
        this.loadingView=loadingView;
        this.errorLayout=errorLayout;
    }

    public WebView getWebView(){
        return  webView;
    }

    /**
     * Returns the stored instance, or a new loader if none is stored
     */
    public static CookieWebViewLoader getInstance(Context context, LinearLayout container, ImageView loadingView, LinearLayout errorLayout){
        if(instance==null){
            return new CookieWebViewLoader(context,container,loadingView,errorLayout);
        }
        return instance;
    }

    /**
     * Sync cookies for WebView authentication
     */
    public void syncCookies(Context context, String url) {
        // Only above API 21 does removal use the asynchronous calls. API 21 itself takes
        // removeAllCookie and removeSessionCookie but still uses flush below. Stored values must
        // be name=value; the split cuts at the first '=', so "laravel_session=a=b" yields "a=b". Any
        // failure is logged and the remaining steps are skipped.
        try {
            Log.d("Nat: webView", url);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (cookieManager.getCookie(url) != null)
            {
            }
            if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){//clear old cookies
                cookieManager.removeAllCookies(new RemoveAllCookiesCallback(this));
            }else{
                cookieManager.removeAllCookie();
            }
            if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
                cookieManager.removeSessionCookies(new RemoveSessionCookiesCallback(this));
            }else{
                cookieManager.removeSessionCookie();
            }
            String cookierem=app.getLoginUser().getCookiemap().getCookierem();
            String keyrem=cookierem.split("=")[0];
            String valueRem=cookierem.split("=", 2)[1];
            String cookie=app.getLoginUser().getCookiemap().getCookie();
            String key=cookie.split("=")[0];
            String value=cookie.split("=", 2)[1];
            // For key laravel_session and value abc this builds laravel_session=abc;domain=
            // followed by the fixed host and ;path=/. The remember cookie on the next line is set
            // as a bare name=value pair.
            String cookieValue2 = String.format(key+"=%s", value) + String.format(";domain=%s", "m.shop.example") +
                    String.format(";path=%s", "/");
            cookieManager.setCookie("m.shop.example", cookieValue2);
            cookieManager.setCookie("m.shop.example",  keyrem+"="+valueRem);
            // Set on every logged-in load alongside the two login cookies. Only this loader adds
            // it.
            cookieManager.setCookie("m.shop.example",  "isAndroid=1");
            // Writes the cookies to persistent storage, through CookieSyncManager below API 21 and
            // flush from API 21 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.getInstance().flush();
            }
            String newCookie = cookieManager.getCookie("m.shop.example");
            if(newCookie!=null){
            }

        } catch (Exception e) {
            Log.e("Nat: webView failed", e.toString());
        }
    }

    /**
     * Order matters here. The container is emptied before the WebView is re-added at the end, and
     * cookies are synced only when app.loggedIn is true, so guests load without them. The caller's
     * client is attached before loadUrl so it receives this page's callbacks.
     */
    public void load(String url, WebViewClient client) {
        if(!NetworkUtil.CheckConnection(context)){
            ToastUtil.showShort(context,"请检查网络");
            errorLayout.setVisibility(View.VISIBLE);
            container.setVisibility(View.INVISIBLE);
        }
        container.removeAllViews();
        if(app.loggedIn){
            syncCookies(context,url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        loadingView.setVisibility(View.INVISIBLE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(client);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Removes any JavaScript interfaces registered under these three names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // loadUrl sends these as extra headers for this request only, so the page receives device:
        // android.
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", "android"); //标示Android端
        webView.loadUrl(url, map);
        container.addView(webView);
    }

    /**
     * Leaves cookies untouched. clearCache(true) also drops disk-cached files, and clearHistory
     * empties back navigation.
     */
    public void clearWebView(){
        webView.removeAllViews();
        webView.clearCache(true);
        webView.clearHistory();
    }

    /**
     * Removes all cookies from the shared manager, then flushes.
     */
    public void clearCookies(){
        // Uses the synchronous removeAllCookie on every API level, unlike syncCookies, which picks
        // the call by API level.
        cookieManager = CookieManager.getInstance();
        if(cookieManager!=null){
            cookieManager.removeAllCookie();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    }
