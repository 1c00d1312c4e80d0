/*
 * Drives the in-app web view for SencodActivity. It shows or hides the header and bottom bars
 * based on the URL and network state, and keeps the logged-in user's session and remember cookies
 * in step with the WebView's cookie store. It also intercepts navigation: order, payment, login,
 * feedback, comment, phone-binding, home and "my" links open native screens or close this one.
 * Every other URL is loaded again in place with an android=1 parameter. Shared state is kept on
 * the application object: loggedIn, the login user, orderUrl, payUrl and fromPayUrl.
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

import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

class SencodWebViewClient extends WebViewClient {
    final SencodActivity activity;
    SencodWebViewClient(SencodActivity activity){
        this.activity = activity;
    }
    @Override
    public void onPageFinished(WebView webView, String s) {
        activity.progressContainer.setVisibility(View.INVISIBLE);
        activity.progressLayout.setVisibility(View.VISIBLE);
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns this URL's cookies as one "name=value; name=value" string, or null
        // when there are none.
        String cookieStr = cookieManager.getCookie(s);
        if (activity.mApplication.loggedIn){
            if (cookieStr != null ){
                Log.d("aaa11",cookieStr);
                String[] strings = cookieStr.split(";");
                for (int i = 0;i<strings.length;i++){
                    String str = strings[i];
                    if (str.contains("laravel_session")){
                        // The split limit of 2 keeps any '=' inside the value, so
                        // "laravel_session=a=b" gives "a=b". The user is saved only when the
                        // session value has changed.
                        String str1 = str.split("=", 2)[1];
                        if (!str1.equals(activity.mApplication.getLoginUser().getCookies().getLaravel_session())){
                            activity.mApplication.getLoginUser().getCookies().setLaravel_session(str1);
                            SharePreferenceUtil.saveObject(activity,"user",activity.mApplication.getLoginUser());
                        }
                    }else if (str.contains("remember")){
                        // Unlike the session cookie, the remember cookie is kept as a whole
                        // "name=value" pair and is changed only in memory here, not saved.
                        String str1 = str.split("=", 2)[0];
                        String str2 = str.split("=", 2)[1];
                        activity.mApplication.getLoginUser().getCookiemap().setCookierem(str1+"="+str2);
                    }
                }
            }
        }
        super.onPageFinished(webView, s);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        // The list page is checked first because its URL also contains the general user path.
        // Other user pages hide the header, and every other page shows it.
        if (s.contains("m.site.example/user/list")){
            activity.headerLayout.setVisibility(View.VISIBLE);
        }else if (s.contains("m.site.example/user/")){
            activity.headerLayout.setVisibility(View.GONE);
        }else{
            activity.headerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // With no connection the bottom layout is shown. When connected and logged out it is
        // hidden, and when connected and logged in it is left as it is.
        if (!NetworkUtil.CheckConnection(activity)){
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }else if (!activity.mApplication.loggedIn) {
            activity.bottomLayout.setVisibility(View.GONE);
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if (!NetworkUtil.CheckConnection(activity)){
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }else if (!activity.mApplication.loggedIn) {
            activity.bottomLayout.setVisibility(View.GONE);
        }
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The same header rule as onPageStarted is applied here, as soon as a link is intercepted.
        if (url.contains("m.site.example/user/list")){
            activity.headerLayout.setVisibility(View.VISIBLE);
        }else if (url.contains("m.site.example/user/")){
            activity.headerLayout.setVisibility(View.GONE);
        }else{
            activity.headerLayout.setVisibility(View.VISIBLE);
        }

        // The branches are tested in this order and only the first match runs. Prefix links are
        // matched with contains, and the fixed pages with exact equality.
        if (url.contains(UrlConstants.createOrderUrlPrefix)) {
            if (activity.mApplication.loggedIn) {
                // 已经登录状态

                String payurl = url.replace(UrlConstants.createOrderUrlPrefix, "");
                // The prefix is removed wherever it appears. The rest is passed to Payactivity
                // through the application object, not through the intent.
                activity.mApplication.orderUrl = payurl;
                Intent intent = new Intent(activity, Payactivity.class);
                activity.startActivity(intent);
            } else {
                //没有登录状态，需要登录
                Intent intent = new Intent(activity, Login1Activity.class);
                activity.startActivity(intent);
            }
        } else if (url.contains(UrlConstants.payUrlPrefix)) {
            if (activity.mApplication.loggedIn) {
                //已经登录转入pay页面
                // 已经登录状态
                String payurl = url.replace(UrlConstants.payUrlPrefix, "");
                activity.mApplication.payUrl = payurl;
                // This branch sets payUrl and fromPayUrl, while the order branch above sets only
                // orderUrl.
                activity.mApplication.fromPayUrl = true;
                Intent intent = new Intent(activity, Payactivity.class);
                activity.startActivity(intent);

            } else {
                //没有登录状态，需要登录
                Intent intent = new Intent(activity, Login1Activity.class);
                activity.startActivity(intent);
            }
        } else if (url.equals(UrlConstants.loginUrl)) {
            // A logged-in user gets a token request for this URL instead of the login screen.
            if (activity.mApplication.loggedIn) {
                //已经登录，更新用户信息
                activity.requestToken(url);
            } else {
                //未登录跳转至登录页面
                Intent intent = new Intent(activity, Login1Activity.class);
                activity.startActivity(intent);
            }
        } else if (url.equals(UrlConstants.feedbackCreateUrl)) {
            Intent intent = new Intent(activity, FeedBackActivity.class);
            activity.startActivity(intent);
        } else if (url.contains(UrlConstants.commentHost)){
            //判断是否为评论链接
            Intent intent = new Intent(activity,PinlunActivity.class);
            // android=1 is appended as a new query or as an extra parameter: "a/b" becomes
            // "a/b?android=1" and "a/b?x=1" becomes "a/b?x=1&android=1".
            if (url.contains("?")){
                url = url+"&android=1";
            }else {
                url = url+"?android=1";
            }
            intent.putExtra("url",url);
            activity.startActivity(intent);
        } else if (url.equals(UrlConstants.bindMobileUrl)){
            Intent intent = new Intent(activity,RephoneActivity.class);
            activity.startActivity(intent);
        } else if (url.equals(UrlConstants.homeUrl)){
            Intent intent = new Intent(activity,HomeActivity.class);
            activity.startActivity(intent);
            // Finishing here removes this screen, so going back from the home screen does not
            // return to it.
            activity.finish();
        } else if (url.equals(UrlConstants.myUrl)){
            // The "my" page and the site root both close this screen instead of loading a page.
            activity.finish();
        } else if (url.equals("http://m.site.example/")){
            activity.finish();
        } else {
            // Each detail prefix found in the URL sets the title at the same index, so
            // detailTitles needs at least as many entries as detailUrlPrefixes. When several
            // prefixes match, the last one wins.
            for (int i = 0; i < UrlConstants.detailUrlPrefixes.length; i++) {
                if (url.indexOf(UrlConstants.detailUrlPrefixes[i]) != -1) {
                    activity.titleText.setText(UrlConstants.detailTitles[i]);
                }
            }
            if (url.contains("?")){
                url = url+"&android=1";
            }else {
                url = url+"?android=1";
            }
            webView.loadUrl(url);
        }
        // Returning true stops the WebView from loading the intercepted URL by itself; only the
        // loadUrl call above loads a page.
        return true;
    }
}
