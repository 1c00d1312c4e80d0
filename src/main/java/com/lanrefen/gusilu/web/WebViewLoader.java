/*
 * Loads pages into one WebView placed in a caller's LinearLayout. When the application reports a
 * login, it first copies the user's two stored cookies into the shared CookieManager. load
 * configures the settings and client before the request, then swaps the WebView into the
 * container. clearWebView, canGoBack and goBack act on that same WebView, so back navigation
 * follows the pages load has opened.
 */
package com.lanrefen.gusilu.web;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
 * WebView loader that syncs the login cookies before loading
 */
public class WebViewLoader {
    private static WebViewLoader instance = null;
    /**
     * Fetched again from CookieManager.getInstance on every sync.
     */
    private CookieManager cookieManager;
    private WebView webView;
    private Context context;
    private LinearLayout container;
    private ImageView loadingView;
    private LinearLayout errorLayout;
    private Myapp app;

    /**
     * Each loader makes its own WebView from the given context and stores the views that load
     * hides or shows.
     */
    private WebViewLoader(Context context,LinearLayout container,ImageView loadingView,LinearLayout errorLayout){
        this.context = context;
        app = Myapp.getInstance();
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
    public static WebViewLoader getInstance(Context context,LinearLayout container,ImageView loadingView,LinearLayout errorLayout){
        if(instance==null){
            return new WebViewLoader(context,container,loadingView,errorLayout);
        }
        return instance;
    }

    /**
     * Sync cookies for WebView authentication
     */
    public void syncCookies(Context context, String url) {
        // All cookies are cleared first, and then only the two stored cookies are set. Each stored
        // value must be name=value. The split cuts at the first '=', so "remember=ab=c" yields value
        // "ab=c". A failure while reading the stored values is logged and leaves the cookie store
        // empty.
        try {
            Log.d("Nat: webView", url);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String cookierem=app.getLoginUser().getCookiemap().getCookierem();
            String keyrem=cookierem.split("=")[0];
            String valueRem=cookierem.split("=", 2)[1];
            String cookie=app.getLoginUser().getCookiemap().getCookie();
            String key=cookie.split("=")[0];
            String value=cookie.split("=", 2)[1];
            // With cookie laravel_session=abc this yields laravel_session=abc;domain=, then the
            // fixed host and ;path=/, so it covers every path on that host. The remember cookie on
            // the next line is stored as a bare pair.
            String cookieValue2 = String.format(key+"=%s", value) + String.format(";domain=%s", "m.shop.example") +
                    String.format(";path=%s", "/");
            cookieManager.setCookie("m.shop.example", cookieValue2);
            cookieManager.setCookie("m.shop.example",  keyrem+"="+valueRem);
            // Persists the cookie store, through CookieSyncManager before API 21 and flush from
            // API 21 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
            String newCookie = cookieManager.getCookie(url);
            if(newCookie!=null){
            }
        } catch (Exception e) {
            Log.e("Nat: webView failed", e.toString());
        }
    }

    /**
     * Unlike the other loaders, this one does not empty the container until after loadUrl. The old
     * content stays in place while cookies sync and settings apply.
     */
    public void load(String url, WebViewClient client){
         if(!NetworkUtil.CheckConnection(context)){
            ToastUtil.showShort(context,"请检查网络");
            errorLayout.setVisibility(View.VISIBLE);
            container.setVisibility(View.INVISIBLE);
        }
        if(app.loggedIn){
            syncCookies(context,url);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The loading image is hidden when the load starts, not when the page finishes.
        loadingView.setVisibility(View.INVISIBLE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        // Attached before loadUrl so the caller's client receives this page's callbacks.
        webView.setWebViewClient(client);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The map becomes extra request headers for this load only, sending device: android.
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", "android"); //标示Android端
        webView.loadUrl(url, map);
        // Removing all views before addView keeps the WebView the container's only child, even
        // when load runs again on the same loader.
        container.removeAllViews();
        container.addView(webView);
    }

    public void clearWebView(){
        webView.removeAllViews();
        webView.clearCache(true);
        webView.clearHistory();
    }

    /**
     * Lets a screen route back presses into the WebView's own history first; clearWebView empties
     * that history.
     */
    public boolean canGoBack(){
        return  webView.canGoBack();
    }

    public void goBack(){
        webView.goBack();
    }
}
