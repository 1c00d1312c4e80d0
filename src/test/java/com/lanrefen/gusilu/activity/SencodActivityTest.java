/*
 * Tests SencodActivity, the screen that shows a web page in a WebView, against AppHost's server.
 * It covers the title chosen from the address, and links routed to native screens or loaded in
 * place. It also covers the token refresh behind the login link, the session cookie saved when a
 * page finishes, back through history, offline retry, and reload on a "loginok" EventBus post. The
 * helpers find the WebView by walking the view tree and follow links through the shadow's
 * WebViewClient. They read the next started intent and remove the network through the
 * ConnectivityManager shadow.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SencodActivityTest {

    /**
     * setup() takes the screen through create, start and resume. The controller is returned so a
     * test can pause, stop and destroy it later.
     */
    static ActivityController<SencodActivity> open(String url) {
        return Robolectric.buildActivity(SencodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SencodActivity.class).putExtra("url", url)).setup();
    }

    /** The page's WebView, wherever the screen put it. */
    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when there is
     * none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so a leaf that is
        // not a WebView gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Follows a link as the WebView would, and names the screen it opened (or "" for none). */
    static String click(Activity activity, String link) {
        WebView view = webView(activity);
        // Every link passed here must be claimed by the client (true), meaning the screen handles
        // it instead of letting the WebView load it directly.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also removes the start it returns. For example,
        // ".activity.Payactivity" becomes "Payactivity"; an empty string means the link started no
        // screen.
        return next == null ? "" : next.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** A request as a WebView reports it to its client, for the page itself or a part of it. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Takes the network away; returns what puts it back. */
    static Runnable goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept before it is cleared, so the returned Runnable puts back
        // the same object.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void opensPageAndRoutesLinksSignedIn() throws Exception {
        AppHost.startServer();
        AppHost.signIn("网页一", "13900000601", "secret1");
        Activity page = open(UrlConstants.messageUrl).get();
        assertEquals("我的消息", title(page));
        assertEquals(UrlConstants.messageUrl, shadowOf(webView(page)).getLastLoadedUrl());
        // The first load sends the header device=android.
        assertEquals("android", shadowOf(webView(page)).getLastAdditionalHttpHeaders().get("device"));

        Myapp app = Myapp.getInstance();
        // Signed in, an order link opens Payactivity and stores the text after
        // createOrderUrlPrefix, here "2", as Myapp.orderUrl.
        assertEquals("Payactivity", click(page, UrlConstants.createOrderUrlPrefix + "2"));
        assertEquals("2", app.orderUrl);
        // A pay link stores its suffix, "17", as payUrl and sets fromPayUrl.
        assertEquals("Payactivity", click(page, UrlConstants.payUrlPrefix + "17"));
        assertEquals("17", app.payUrl);
        assertTrue(app.fromPayUrl);
        // A link with no native screen starts nothing; it is loaded in the same WebView with
        // ?android=1 added, and the title follows the new address.
        assertEquals("", click(page, "http://m.app.example/strategy/12"));
        assertEquals("http://m.app.example/strategy/12?android=1", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("策略详情", title(page));
    }

    @Test
    public void otherLinksOpenTheirScreens() throws Exception {
        AppHost.startServer();
        Activity page = open("http://m.app.example/article/1").get();
        assertEquals("FeedBackActivity", click(page, UrlConstants.feedbackCreateUrl));
        WebView view = webView(page);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.app.example/comment/3?page=2");
        Intent comment = shadowOf(page).getNextStartedActivity();
        assertEquals(PinlunActivity.class.getName(), comment.getComponent().getClassName());
        // An address that already has a query gets &android=1 instead, and the PinlunActivity
        // intent carries it as its "url" extra.
        assertEquals("http://m.app.example/comment/3?page=2&android=1", comment.getStringExtra("url"));
        assertEquals("RephoneActivity", click(page, UrlConstants.bindMobileUrl));
        // Signed out, the order and pay links and the login link ask for a login.
        assertEquals("Login1Activity", click(page, UrlConstants.createOrderUrlPrefix + "1"));
        assertEquals("Login1Activity", click(page, UrlConstants.payUrlPrefix + "3"));
        assertEquals("Login1Activity", click(page, UrlConstants.loginUrl));
        assertFalse(page.isFinishing());
        // The home link starts HomeActivity and also finishes this page; the "my" link and the
        // site root below finish their pages too.
        assertEquals("HomeActivity", click(page, UrlConstants.homeUrl));
        assertTrue(page.isFinishing());
        Activity my = open(UrlConstants.vipUrl).get();
        click(my, UrlConstants.myUrl);
        assertTrue(my.isFinishing());
        Activity root = open(UrlConstants.qaUrl).get();
        click(root, "http://m.site.example/");
        assertTrue(root.isFinishing());
    }

    @Test
    public void titleFollowsTheAddress() throws Exception {
        AppHost.startServer();
        // Each pair gives an address and the title the screen must show for it; the report address
        // already carries its query.
        String[][] cases = {
                {"http://m.app.example/user/8", "个人主页"},
                {UrlConstants.createStatusUrl, "发直播"},
                {UrlConstants.createStrategyUrl, "发策略"},
                {UrlConstants.createArticleUrl, "发长文"},
                {UrlConstants.vipUrl, "我的服务"},
                {UrlConstants.qaUrl, "我的问答"},
                {UrlConstants.followUrl, "我的关注"},
                {UrlConstants.feedbackPageUrl, "产品反馈"},
                {UrlConstants.reportUrl + "?id=4&android=1", "举报"},
                {UrlConstants.serviceUrl, "服务协议"},
                {UrlConstants.myOrderUrl, "购买记录"},
                {UrlConstants.orderUrlPrefix + "21", "支付成功"},
        };
        for (String[] c : cases) {
            // The address is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], title(open(c[0]).get()));
        }
    }

    @Test
    public void loginLinkRefreshesTokenThenCookiesAndReloads() throws Exception {
        AppHost.startServer();
        AppHost.signIn("网页二", "13900000602", "secret1");
        User user = Myapp.getInstance().getLoginUser();
        String token = user.getToken();
        String cookie = user.getCookiemap().getCookie();
        Activity page = open("http://m.app.example/train/5").get();
        WebView view = webView(page);
        // Signed in, the login link starts no screen. The token refresh runs in the background and
        // ends with one reload.
        assertEquals("", click(page, UrlConstants.loginUrl));
        // The reload comes after the new token and cookie are set, so once it is seen both differ
        // from the values read before.
        assertTrue(AppHost.runUntil(() -> shadowOf(view).getReloadInvocations() == 1, 8000));
        assertFalse(token.equals(user.getToken()));
        assertFalse(cookie.equals(user.getCookiemap().getCookie()));
        // The refreshed user is also written under "user" in SharePreferenceUtil, and its cookie
        // is handed to CookieManager for the shop site.
        User saved = SharePreferenceUtil.readObject(page, "user", User.class);
        assertEquals(user.getToken(), saved.getToken());
        assertEquals(user.getCookiemap().getCookie(), saved.getCookiemap().getCookie());
        assertTrue(CookieManager.getInstance().getCookie("http://m.shop.example/").contains(user.getCookiemap().getCookie()));

        // A token the server no longer knows: the user is sent to the login screen.
        user.setToken("expired");
        // With a token the server refuses, the result is the login screen and a toast instead of a
        // reload.
        assertEquals("", click(page, UrlConstants.loginUrl));
        assertTrue(AppHost.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals(Login1Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户信息失效,请重新登录", ShadowToast.getTextOfLatestToast());
        // The count is still 1 from the first refresh, so the refused token caused no reload.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void finishedPageSavesSessionAndBackAndLoginokAndRetryWork() throws Exception {
        AppHost.startServer();
        AppHost.signIn("网页三", "13900000603", "secret1");
        ActivityController<SencodActivity> controller = open("http://m.app.example/article/9");
        SencodActivity page = controller.get();
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = "http://m.app.example/article/9";
        // onPageFinished reads laravel_session from CookieManager for the page address. It stores
        // the value on the login user and in the saved "user".
        CookieManager.getInstance().setCookie(url, "laravel_session=fresh1");
        client.onPageFinished(view, url);
        assertEquals("fresh1", Myapp.getInstance().getLoginUser().getCookies().getLaravel_session());
        assertEquals("fresh1", SharePreferenceUtil.readObject(page, "user", User.class).getCookies().getLaravel_session());

        // A TextHolder holding "loginok" posted on EventBus makes the open page reload its
        // WebView.
        EventBus.getDefault().post(new TextHolder("loginok"));
        assertTrue(shadowOf(view).getReloadInvocations() > 0);

        // Back steps through the page history, then closes the screen.
        click(page, "http://m.app.example/status/3");
        // The history is given two entries, so the first back can go back within the page.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        // With history behind it, back calls goBack on the WebView and keeps the screen open.
        page.findViewById(R.id.web_back_button).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // With the history down to one entry, back finishes the screen instead.
        page.findViewById(R.id.web_back_button).performClick();
        assertTrue(page.isFinishing());
        // Destroy must take the page off EventBus; a page left registered would still get later
        // "loginok" posts.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));

        // Without a network the page shows the retry bar; retry loads the address again.
        Runnable reconnect = goOffline();
        // Opened with no active network, the screen shows the "请检查网络" toast and the retry bar.
        SencodActivity offline = open(url).get();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.bottomLayout.getVisibility());
        reconnect.run();
        WebView again = webView(offline);
        // Retry, with the network back, loads the same address again and sets the bar to
        // INVISIBLE.
        offline.findViewById(R.id.retry_button).performClick();
        assertEquals(url, shadowOf(again).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, offline.bottomLayout.getVisibility());
    }

    /** Two pages open at once: closing the later one leaves the earlier one its own WebView. */
    @Test
    public void eachPageKeepsItsOwnWebView() throws Exception {
        // The second page is opened while the first is still alive, then destroyed on its own.
        AppHost.startServer();
        ActivityController<SencodActivity> first = open("http://m.app.example/article/1");
        ActivityController<SencodActivity> second = open("http://m.app.example/article/2");
        WebView view = webView(first.get());
        second.pause().stop().destroy();
        EventBus.getDefault().post(new TextHolder("loginok"));
        // Exactly one reload on the first page's view shows that the post still reached that page
        // after the second was destroyed, and that the first page reloaded its own WebView.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}
