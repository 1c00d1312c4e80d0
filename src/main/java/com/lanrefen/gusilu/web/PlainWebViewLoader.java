/*
 * Follows the same loader shape as the other WebView loaders. Here, though, load issues loadUrl
 * before configuring settings, installs a default WebViewClient and then the caller's, and never
 * touches the loading image. When the application is logged in, syncCookies first empties the
 * shared CookieManager and writes the user's two stored cookies for the fixed shop host.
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
 * WebView loader that starts loading the page before applying the settings
 */
public class PlainWebViewLoader {
    private static PlainWebViewLoader instance = null;
    /**
     * Reassigned from CookieManager.getInstance on each sync.
     */
    private CookieManager cookieManager;
    private WebView webView;
    private Context context;
    private LinearLayout container;
    private ImageView loadingView;
    private LinearLayout errorLayout;
    private Myapp app;

    /**
     * Builds a dedicated WebView; the container, loading image and error layout belong to the
     * caller's screen.
     */
    private PlainWebViewLoader(Context context, LinearLayout container, ImageView loadingView, LinearLayout errorLayout){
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
    public static PlainWebViewLoader getInstance(Context context, LinearLayout container, ImageView loadingView, LinearLayout errorLayout){
        if(instance==null){
            return new PlainWebViewLoader(context,container,loadingView,errorLayout);
        }
        return instance;
    }

    /**
     * Clears all cookies, then sets the two stored ones. Each stored value must be name=value;
     * "remember=ab=c" yields value "ab=c". A failure is logged and leaves the store empty.
     */
    public void syncCookies(Context context, String url) {
        try {
            Log.d("Nat: webView", url);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Both removals use the synchronous calls on every API level, so the store is empty
            // before the new cookies are written.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String cookierem=app.getLoginUser().getCookiemap().getCookierem();
            String keyrem=cookierem.split("=")[0];
            String valueRem=cookierem.split("=", 2)[1];
            String cookie=app.getLoginUser().getCookiemap().getCookie();
            String key=cookie.split("=")[0];
            String value=cookie.split("=", 2)[1];
            // For cookie laravel_session=abc this builds laravel_session=abc;domain=, then the
            // fixed host and ;path=/. The remember cookie below carries no domain or path
            // attribute.
            String cookieValue2 = String.format(key+"=%s", value) + String.format(";domain=%s", "m.shop.example") +
                    String.format(";path=%s", "/");
            cookieManager.setCookie("m.shop.example", cookieValue2);
            cookieManager.setCookie("m.shop.example",  keyrem+"="+valueRem);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.getInstance().flush();
            }
            // Reads back by the requested URL rather than the fixed host, and only logs when a
            // cookie is found.
            String newCookie = cookieManager.getCookie(url);
            if(newCookie!=null){
                Log.d("Nat: webView"+"newCookie","cookie set");
            }
        }catch (Exception e) {
            Log.e("Nat: webView failed", e.toString());
        }
    }

    /**
     * Cookies are synced before loadUrl so the request can carry them. The container is emptied at
     * both ends so the WebView ends up as its only child.
     */
    public void load(String url, final WebViewClient client){
        if(!NetworkUtil.CheckConnection(context)){
            ToastUtil.showShort(context,"请检查网络");
            errorLayout.setVisibility(View.VISIBLE);
            container.setVisibility(View.INVISIBLE);
        }
        container.removeAllViews();
        webView.removeAllViews();
        if(app.loggedIn){
            syncCookies(context,url);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("device", "android"); //标示Android端
        webView.loadUrl(url, map);
        // This default client is replaced by the caller's client further down; the last
        // setWebViewClient call is the one that stays.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(client);
        // The WebView fills the container in both directions.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.removeAllViews();
        container.removeView(webView);
        container.addView(webView);
    }
}
