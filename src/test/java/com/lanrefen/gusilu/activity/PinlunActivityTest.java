/*
 * Robolectric tests for PinlunActivity, the comment-detail web screen opened with a "url" extra.
 * open builds it fully set up, and title reads its header text. SencodActivityTest.click feeds a
 * link to the page and returns the simple name of the activity it started, or "" when the link
 * stays inside the WebView. The tests cover link routing, the login link (token and cookie
 * refresh, then a reload), EventBus "loginok" reloads, sign-out on a dead token, and retrying
 * after starting offline.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinlunActivityTest {

    /**
     * Both the first page every test loads and the page the retry button reloads.
     */
    static final String COMMENT = "http://m.app.example/comment/3?android=1";

    static ActivityController<PinlunActivity> open(String url) {
        return Robolectric.buildActivity(PinlunActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PinlunActivity.class).putExtra("url", url)).setup();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void opensCommentPageAndRoutesLinks() throws Exception {
        AppHost.startServer();
        AppHost.signIn("评论一", "13900000611", "secret1");
        Activity page = open(COMMENT).get();
        WebView view = SencodActivityTest.webView(page);
        assertEquals("评论详情", title(page));
        assertEquals(COMMENT, shadowOf(view).getLastLoadedUrl());
        // The page is requested with a "device: android" header.
        assertEquals("android", shadowOf(view).getLastAdditionalHttpHeaders().get("device"));

        // A pay link opens Payactivity and leaves the part of the link after the prefix, here
        // "31", in Myapp.payUrl with fromPayUrl set.
        assertEquals("Payactivity", SencodActivityTest.click(page, UrlConstants.payUrlPrefix + "31"));
        assertEquals("31", Myapp.getInstance().payUrl);
        assertTrue(Myapp.getInstance().fromPayUrl);
        assertEquals("RephoneActivity", SencodActivityTest.click(page, UrlConstants.bindMobileUrl));
        // Ordinary site links stay in the WebView, and the title changes to match the loaded page.
        assertEquals("", SencodActivityTest.click(page, "http://m.app.example/user/6"));
        assertEquals("http://m.app.example/user/6", shadowOf(view).getLastLoadedUrl());
        assertEquals("个人主页", title(page));

        // An image's HTTP error leaves the loaded page shown.
        shadowOf(view).getWebViewClient().onReceivedHttpError(view, SencodActivityTest.request(
                "http://m.app.example/logo.png", false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertNotEquals(View.VISIBLE, ((PinlunActivity) page).retryLayout.getVisibility());
        // A cookie reply without the cookies is passed over: nothing is saved or loaded.
        new CookieSaveCallback((PinlunActivity) page, COMMENT).onResponse("{\"message\":\"ok\"}", 0);
        assertEquals("http://m.app.example/user/6", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void loginLinkRefreshesTokenThenCookiesAndReloads() throws Exception {
        AppHost.startServer();
        AppHost.signIn("评论二", "13900000612", "secret1");
        User user = Myapp.getInstance().getLoginUser();
        String token = user.getToken();
        // Token and cookie are captured first, so the refresh can be shown to have replaced both.
        String cookie = user.getCookiemap().getCookie();
        ActivityController<PinlunActivity> controller = open(COMMENT);
        Activity page = controller.get();
        WebView view = SencodActivityTest.webView(page);
        // With a user signed in, the login link starts no activity. It refreshes token and cookies
        // in the background, then reloads once.
        assertEquals("", SencodActivityTest.click(page, UrlConstants.loginUrl));
        assertTrue(AppHost.runUntil(() -> shadowOf(view).getReloadInvocations() == 1, 8000));
        assertFalse(token.equals(user.getToken()));
        assertFalse(cookie.equals(user.getCookiemap().getCookie()));

        EventBus.getDefault().post(new TextHolder("loginok"));
        // The "loginok" event reloads the page again, at once, while the activity is registered.
        assertTrue(shadowOf(view).getReloadInvocations() > 1);

        // A token the server rejects makes the refresh fail, so the screen sends the user to
        // Login1Activity with the sign-in-again toast.
        user.setToken("expired");
        assertEquals("", SencodActivityTest.click(page, UrlConstants.loginUrl));
        assertTrue(AppHost.runUntil(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals(Login1Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户信息失效,请重新登录", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Destroying the activity unregisters it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    @Test
    public void signedOutLoginAndRetryAfterNoNetwork() throws Exception {
        AppHost.startServer();
        Activity page = open(COMMENT).get();
        // No one is signed in here, so the login link opens Login1Activity.
        assertEquals("Login1Activity", SencodActivityTest.click(page, UrlConstants.loginUrl));
        WebView view = SencodActivityTest.webView(page);
        // The page starting to load the login URL also leaves Login1Activity started and finishes
        // the screen.
        shadowOf(view).getWebViewClient().onPageStarted(view, UrlConstants.loginUrl, null);
        assertEquals(Login1Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // goOffline returns the Runnable that restores the network.
        Runnable reconnect = SencodActivityTest.goOffline();
        PinlunActivity offline = open(COMMENT).get();
        // Opening without a network shows the check-network toast and the retry layout instead of
        // the page.
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.retryLayout.getVisibility());
        // A link followed while offline does not change what the retry button loads.
        SencodActivityTest.click(offline, "http://m.app.example/train/2");
        reconnect.run();
        offline.findViewById(R.id.reload_button).performClick();
        // The retry reloads the original COMMENT URL, hides the retry layout and shows the comment
        // content.
        assertEquals(COMMENT, shadowOf(SencodActivityTest.webView(offline)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, offline.retryLayout.getVisibility());
        assertTrue(offline.findViewById(R.id.comment_detail_content).isShown());
    }
}
