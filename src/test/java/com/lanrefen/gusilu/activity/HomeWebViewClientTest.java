/*
 * Checks how HomeActivity's web view client routes links from the home page. The opened helper
 * hands a link to shouldOverrideUrlLoading, requires the link to be taken over, checks the class
 * of the screen started and returns that screen's url extra. The tests cover pay, comment, detail
 * and section links, then message, report, feedback, bind, login and off-site links, and the login
 * link again once a user is signed in.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWebViewClientTest {

    /** Follows a link of the home page; gives the url extra of the SencodActivity or PinlunActivity it opened. */
    static String opened(HomeActivity home, String link, Class<?> screen) {
        WebView view = home.webHelper.getWebView();
        // A true return means the web view does not load the link itself, and the started intent
        // is then read from the activity.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The link is the assertion message, so a failure names the link that went to the wrong
        // screen.
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void homePageLinksOpenTheirScreens() throws Exception {
        AppHost.startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView view = home.webHelper.getWebView();
        assertEquals("http://m.portal.example/home?android=1", shadowOf(view).getLastLoadedUrl());

        // A pay link opens Payactivity, stores the trailing id ("52" here) in payUrl and sets
        // fromPayUrl.
        opened(home, UrlConstants.payUrlPrefix + "52", Payactivity.class);
        assertEquals("52", Myapp.getInstance().payUrl);
        assertTrue(Myapp.getInstance().fromPayUrl);
        // The opened address gets "?android=1" when the link has no query and "&android=1" when it
        // has one, as the unread-message and feedback cases below also show.
        assertEquals("http://m.app.example/comment/9?android=1",
                opened(home, "http://m.app.example/comment/9", PinlunActivity.class));
        assertEquals("http://m.app.example/strategy/4?android=1",
                opened(home, "http://m.app.example/strategy/4", SencodActivity.class));
        // A section link loads in the home page itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.app.example/train?type=2"));
        assertEquals("http://m.app.example/train?type=2&android=1", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void messageReportFeedbackBindLoginAndForeignLinks() throws Exception {
        AppHost.startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView view = home.webHelper.getWebView();
        assertEquals(UrlConstants.unreadMessageUrl + "&android=1",
                opened(home, UrlConstants.unreadMessageUrl, SencodActivity.class));
        // The unread-message link also checks the profile tab and hides the web container.
        assertTrue(home.tabProfile.isChecked());
        assertEquals(View.GONE, home.webContainer.getVisibility());
        assertEquals(UrlConstants.reportUrl + "?android=1", opened(home, UrlConstants.reportUrl, SencodActivity.class));
        assertEquals(UrlConstants.feedbackPageUrl + "&android=1",
                opened(home, UrlConstants.feedbackPageUrl, SencodActivity.class));
        opened(home, UrlConstants.bindMobileUrl, RephoneActivity.class);
        opened(home, UrlConstants.loginUrl, Login1Activity.class);
        // Following the login link records the current home address in returnUrl.
        assertEquals("http://m.portal.example/home?android=1", Myapp.getInstance().returnUrl);
        // Links off the app's pages are dropped.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/a"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("http://m.portal.example/home?android=1", shadowOf(view).getLastLoadedUrl());

        // Signed in, the login link keeps the address and refreshes the token.
        AppHost.signIn("首页一", "13900000631", "secret1");
        String token = Myapp.getInstance().getLoginUser().getToken();
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, UrlConstants.loginUrl));
        // When a user is already signed in, the login link is kept in pendingUrl and the token is
        // refreshed within 5000 ms, while home stays open.
        assertEquals(UrlConstants.loginUrl, home.pendingUrl);
        assertTrue(AppHost.runUntil(() -> !token.equals(Myapp.getInstance().getLoginUser().getToken()), 5000));
        assertFalse(home.isFinishing());
    }
}
