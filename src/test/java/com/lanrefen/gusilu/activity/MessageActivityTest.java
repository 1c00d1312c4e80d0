/*
 * Robolectric tests for MessageActivity, the screen a tapped push notification opens, which loads
 * the push extra's URL in a WebView. push builds the intent with the push library's title, alert
 * and extra keys, and next names the activity the screen started. The tests check link routing
 * from shouldOverrideUrlLoading through SencodActivityTest's click helper, falling back to
 * MainActivity when no URL is given, token refresh on the login link, retry while offline, and
 * cookie hand-over in both directions.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * The page every URL-carrying push here points at, and the URL the WebView is expected to
     * load.
     */
    static final String PAGE = "http://m.app.example/my/message?android=1";

    /** Opens the screen as a tapped push notification does, with its title, alert and extra JSON. */
    static MessageActivity push(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "股思录")
                .putExtra(JPushInterface.EXTRA_ALERT, "您有一条新回复")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the package, so ".activity.MainActivity" becomes
        // "MainActivity"; an empty string means nothing was started.
        return intent == null ? "" : intent.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** The page's own load fails; its error layout stays shown after the load ends. */
    @Test
    public void loadErrorStaysShownAndSessionCookiesPassWhole() throws Exception {
        AppHost.startServer();
        AppHost.signIn("消息二", "13900000622", "secret1");
        User user = Myapp.getInstance().getLoginUser();
        user.getCookiemap().setCookie("laravel_session=YWJj==");
        MessageActivity page = push("{\"url\":\"" + PAGE + "\"}");
        // A session value containing "=" characters must reach the WebView cookie store in full,
        // not cut at the first one.
        assertTrue(CookieManager.getInstance().getCookie("m.shop.example").contains("laravel_session=YWJj=="));
        WebView view = SencodActivityTest.webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client callbacks are called by hand in WebView order: page start, error, page
        // finish.
        client.onPageStarted(view, PAGE, null);
        client.onReceivedError(view, SencodActivityTest.request(PAGE, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        // The page leaves an empty session cookie, as after a sign-out elsewhere.
        CookieManager.getInstance().setCookie(PAGE, "laravel_session=");
        client.onPageFinished(view, PAGE);
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        // The empty session cookie the page leaves is copied back into the signed-in user when the
        // load finishes.
        assertEquals("", user.getCookies().getLaravel_session());
    }

    @Test
    public void pushWithUrlLoadsPageAndRoutesLinks() throws Exception {
        AppHost.startServer();
        // The URL comes with JSON-escaped slashes, which decode to the plain PAGE.
        MessageActivity page = push("{\"url\":\"http:\\/\\/m.app.example\\/my\\/message?android=1\"}");
        WebView view = SencodActivityTest.webView(page);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // Every load carries a "device: android" header, and the push title is not put in the
        // title bar.
        assertEquals("android", shadowOf(view).getLastAdditionalHttpHeaders().get("device"));
        assertEquals("", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // A pay link opens Payactivity and stores the part after the prefix, here "44", with the
        // fromPayUrl flag set.
        assertEquals("Payactivity", SencodActivityTest.click(page, UrlConstants.payUrlPrefix + "44"));
        assertEquals("44", Myapp.getInstance().payUrl);
        assertTrue(Myapp.getInstance().fromPayUrl);
        assertEquals("Login1Activity", SencodActivityTest.click(page, UrlConstants.loginUrl));
        // Called directly because the activity started here carries the link as its "url" extra
        // rather than being named by next.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.app.example/comment/8");
        assertEquals("http://m.app.example/comment/8", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        assertEquals("RephoneActivity", SencodActivityTest.click(page, UrlConstants.bindMobileUrl));
        // A link with no special route loads in the same WebView and starts nothing, hence the
        // empty name.
        assertEquals("", SencodActivityTest.click(page, "http://m.app.example/article/2"));
        assertEquals("http://m.app.example/article/2", shadowOf(view).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // The home link opens MainActivity and closes this screen.
        assertEquals("MainActivity", SencodActivityTest.click(page, UrlConstants.homeUrl));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pushWithoutUrlOpensMain() throws Exception {
        AppHost.startServer();
        // Empty text, an empty object, and an object with another key but no "url" all fall back
        // to MainActivity; the extra is used as the assert message so a failure names its input.
        for (String extra : new String[]{"", "{}", "{\"redirect\":\"order\"}"}) {
            MessageActivity page = push(extra);
            assertEquals(extra, "MainActivity", next(page));
            assertTrue(extra, page.isFinishing());
        }
    }

    @Test
    public void loginLinkSignedInRefreshesTokenAndReloads() throws Exception {
        AppHost.startServer();
        AppHost.signIn("消息一", "13900000621", "secret1");
        User user = Myapp.getInstance().getLoginUser();
        String token = user.getToken();
        MessageActivity page = push("{\"url\":\"" + PAGE + "\"}");
        WebView view = SencodActivityTest.webView(page);
        // Signed in, the login link starts nothing: it gets a new token and reloads the page once.
        assertEquals("", SencodActivityTest.click(page, UrlConstants.loginUrl));
        assertTrue(AppHost.runUntil(() -> shadowOf(view).getReloadInvocations() == 1, 5000));
        assertFalse(token.equals(user.getToken()));

        // With a token the server rejects, the same link instead shows the re-login toast and
        // opens Login1Activity.
        user.setToken("expired");
        SencodActivityTest.click(page, UrlConstants.loginUrl);
        assertTrue(AppHost.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals("Login1Activity", next(page));
        assertEquals("用户信息失效,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndRetry() throws Exception {
        AppHost.startServer();
        // Returns the action that brings the connection back, run below once the offline path is
        // checked.
        Runnable reconnect = SencodActivityTest.goOffline();
        // The slashes here are escaped twice over and must still load PAGE.
        MessageActivity page = push("{\"url\":\"http:\\\\/\\\\/m.app.example\\\\/my\\\\/message?android=1\"}");
        WebView view = SencodActivityTest.webView(page);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        SencodActivityTest.click(page, "http://m.app.example/status/1");
        page.findViewById(R.id.retry_button).performClick();
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        // Retry while offline tries the link last clicked and the error layout stays.
        assertEquals("http://m.app.example/status/1", shadowOf(view).getLastLoadedUrl());
        reconnect.run();
        page.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, page.errorLayout.getVisibility());
        assertTrue(page.findViewById(R.id.content_container).isShown());
        // Back online, retry shows the content and reloads the pushed page.
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

        // Back steps through WebView history when there is any; with none it opens MainActivity
        // and finishes.
        shadowOf(view).setCanGoBack(true);
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        page.findViewById(R.id.back).performClick();
        assertEquals("MainActivity", next(page));
        assertTrue(page.isFinishing());
    }
}
