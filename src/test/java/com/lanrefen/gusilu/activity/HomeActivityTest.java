/*
 * Exercises HomeActivity, a web view with bottom tabs and a profile panel, against the AppHost
 * server started before each test. The helpers click a view and read the web view's last loaded
 * URL, read a view's text or visibility, and turn a profile entry into the url extra of the
 * SencodActivity it starts, or into "login" plus the request code when it asks for a login. The
 * tests cover an analyst's sign-in with its token and cookie refresh, tab pages, badge counts,
 * entries and exit; signed-out entries and the network retry; and an expired token that keeps the
 * panel hidden until sign-out and a fresh login.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /** Signs in on LoginActivity, which opens HomeActivity when no screen waits for a result. */
    private static HomeActivity loginToHome(String mobile, String password) {
        // Logging in through the screen means follow returns whatever screen the login flow
        // started. The cast fails if that screen is not HomeActivity.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userphone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return (HomeActivity) AppHost.follow(login, 5000);
    }

    private static String click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Idling the main looper lets the click handler finish its load before the URL is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(home.webHelper.getWebView()).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The page the entry opens in SencodActivity, or the request code of a login it asks for. */
    private static String entry(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Entries start their screens for a result, so the request code is available to tell a
        // login prompt apart from a page.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(home).getNextStartedActivityForResult();
        String to = next.intent.getComponent().getClassName();
        // For example, a signed-out entry that starts Login1Activity with request code 1005 yields
        // "login 1005". Any target other than the login screen or SencodActivity yields its class
        // name.
        return to.equals(Login1Activity.class.getName()) ? "login " + next.requestCode
                : to.equals(SencodActivity.class.getName()) ? next.intent.getStringExtra("url") : to;
    }

    private static void confirmExit(HomeActivity home) {
        // The menu_vip view opens the exit confirmation. The helper finds the confirm button by
        // its text in the latest dialog's window and clicks the first match.
        home.findViewById(R.id.menu_vip).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void analystTabsPanelBadgesEntriesAndExit() throws Exception {
        // The user gets role 1 before logging in. The later assertions tie this role to the review
        // badge, the role group and the creator entries being shown.
        AppHost.server.setRole(AppHost.server.addUser("周八", "13660000011", "secret1"), 1);
        // Three messages give the count of 3 that both badges must show below.
        for (String text : new String[]{"新策略", "新回复", "新直播"}) {
            AppHost.server.addMessage("13660000011", text);
        }
        HomeActivity home = loginToHome("13660000011", "secret1");
        Myapp app = Myapp.getInstance();
        String cookie = app.getLoginUser().getCookiemap().getCookie();
        assertEquals("http://m.portal.example/home?android=1",
                Shadows.shadowOf(home.webHelper.getWebView()).getLastLoadedUrl());
        // Once per run: a new token, then new cookies, saved.
        assertTrue(AppHost.runUntil(() -> !MainActivityTest.saved().getCookiemap().getCookie().equals(cookie), 5000));
        assertEquals(app.getLoginUser().getToken(), MainActivityTest.saved().getToken());
        // The saved token must be accepted for an order request, giving a status line that starts
        // with 200.
        assertTrue(MainActivityTest.post("/order/weipay", MainActivityTest.saved().getToken(), "product_id=1").startsWith("200"));

        int[] tabs = {R.id.tab_train, R.id.tab_strategy, R.id.tab_article, R.id.tab_live};
        String[] pages = {"train 培训", "strategy 策略", "article 博文", "home 直播"};
        for (int i = 0; i < tabs.length; i++) {
            // The regex reduces the loaded URL to its path word plus a space, so the word joins
            // the title text. For the first tab, "train " plus the title gives "train 培训".
            String url = click(home, tabs[i]).replaceFirst("http://m.portal.example/(\\w+)\\?android=1", "$1 ");
            assertEquals(pages[i], url + text(home, R.id.title));
        }
        // The message badge appears only after an asynchronous fetch, so it is polled for up to
        // 5000 ms.
        assertTrue(AppHost.runUntil(() -> shown(home, R.id.menu_message), 5000));
        assertEquals("3", text(home, R.id.messages));
        assertTrue(shown(home, R.id.menu_review));
        assertEquals("3", text(home, R.id.reviews));

        click(home, R.id.tab_profile);
        assertTrue(shown(home, R.id.guest_layout));
        assertEquals("周八,你好", text(home, R.id.user_name));
        assertTrue(shown(home, R.id.role_group));
        assertTrue(shown(home, R.id.user_screen));
        assertTrue(AppHost.runUntil(() -> shown(home, R.id.lives_layout), 5000));

        // Each entry must open its own UrlConstants page, and these assertions fix the mapping
        // from view id to URL even where the names differ, such as menu_user_history opening
        // vipUrl.
        assertEquals(UrlConstants.createStatusUrl, entry(home, R.id.menu_create_status));
        assertEquals(UrlConstants.createStrategyUrl, entry(home, R.id.menu_create_strategy));
        assertEquals(UrlConstants.createArticleUrl, entry(home, R.id.menu_create_article));
        assertEquals(UrlConstants.userUrlPrefix + app.getLoginUser().getUser().getId() + "?android=1",
                entry(home, R.id.user_screen));
        assertEquals(UrlConstants.vipUrl, entry(home, R.id.menu_user_history));
        assertEquals(UrlConstants.myOrderUrl, entry(home, R.id.menu_my_order));
        assertEquals(UrlConstants.messageUrl, entry(home, R.id.menu_user_certificate));
        assertEquals(UrlConstants.qaUrl, entry(home, R.id.menu_course));
        assertEquals(UrlConstants.followUrl, entry(home, R.id.menu_user_qa));
        assertEquals(UrlConstants.feedbackPageUrl, entry(home, R.id.menu_credit));

        // The registration made at login is taken back on exit: the server accepts it anew.
        String now = app.getLoginUser().getToken();
        // While the user is signed in, posting the same registration id returns 422. After exit,
        // the same post must reach 200 within 5000 ms, which shows the registration was taken
        // back.
        assertTrue(MainActivityTest.post("/push", now, "registration_id=" + app.registrationId).startsWith("422"));
        confirmExit(home);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exit clears the logged-in flag and the saved login, and the panel falls back to the
        // signed-out label with the role group hidden.
        assertFalse(app.loggedIn);
        assertNull(MainActivityTest.saved());
        assertEquals("登录/注册", text(home, R.id.user_name));
        assertFalse(shown(home, R.id.role_group));
        // Exceptions from the post become false, so the polling goes on until the timeout instead
        // of aborting.
        assertTrue(AppHost.runUntil(() -> {
            try {
                return MainActivityTest.post("/push", now, "registration_id=" + app.registrationId).startsWith("200");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    @Test
    public void signedOutEntriesAskForLoginAndRetryNeedsTheNetwork() {
        AppHost.server.addUser("吴九", "13660000012", "secret2");
        // The activity is built straight from an intent without a sign-in, so the profile shows
        // the signed-out state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        click(home, R.id.tab_profile);
        assertEquals("登录/注册", text(home, R.id.user_name));
        int[] entries = {R.id.user_avatar, R.id.menu_my_order, R.id.menu_user_certificate,
                R.id.menu_course, R.id.menu_user_qa, R.id.menu_credit, R.id.user_name};
        for (int id : entries) {
            // resultPending is reset before each entry, so the assertion shows that every entry
            // sets it when it asks for login with code 1005.
            Myapp.getInstance().resultPending = false;
            assertEquals("login 1005", entry(home, id));
            assertTrue(Myapp.getInstance().resultPending);
        }
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        assertEquals(null, LoginTest.submit(login, "13660000012", "secret2"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        // The two activities were built separately, so the login result is handed to home by hand.
        // Home then shows the signed-in name, and with no role the role group stays hidden.
        Shadows.shadowOf(home).receiveResult(new Intent(home, Login1Activity.class), Activity.RESULT_OK, null);
        assertEquals("吴九,你好", text(home, R.id.user_name));
        assertFalse(shown(home, R.id.role_group));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes retry show the check-network toast and keep the
        // no-network view. The saved network info is put back afterwards.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowToast.reset();
        click(home, R.id.no_net_retry);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, R.id.no_net_root));
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        click(home, R.id.tab_train);
        // With the network back, retry loads the home page address asserted here, even after the
        // train tab was clicked, and replaces the no-network view with the web view.
        assertEquals("http://m.portal.example/home?android=1", click(home, R.id.no_net_retry));
        assertFalse(shown(home, R.id.no_net_root));
        assertTrue(shown(home, R.id.web_root));
    }

    @Test
    public void expiredTokenKeepsThePanelAndExitStillSignsOut() throws Exception {
        AppHost.signIn("郑十", "13660000013", "secret3");
        AppHost.server.addMessage("13660000013", "新回复");
        Myapp app = Myapp.getInstance();
        String stale = app.getLoginUser().getToken();
        // Refreshing the token directly on the server leaves the saved copy stale. After a 2000 ms
        // wait, the checks show the saved token unchanged and the message badge and lives panel
        // hidden.
        assertTrue(MainActivityTest.post("/auth/refreshToken", stale, "").startsWith("200"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        click(home, R.id.tab_live);
        click(home, R.id.tab_profile);
        AppHost.runUntil(() -> false, 2000);
        assertEquals(stale, MainActivityTest.saved().getToken());
        assertEquals("郑十,你好", text(home, R.id.user_name));
        assertFalse(shown(home, R.id.menu_message));
        assertFalse(shown(home, R.id.lives_layout));
        // A pass alone counts as a purchase.
        new OrderCountCallback2(home).onResponse("{\"pass\":1,\"paying\":0}", 0);
        assertTrue(shown(home, R.id.lives_layout));
        // "loginok" (a login elsewhere) reloads the page and the panel.
        int before = Shadows.shadowOf(home.webHelper.getWebView()).getReloadInvocations();
        // Posting the event reloads the web view exactly once, and the reload count is checked
        // right after the post.
        EventBus.getDefault().post(new TextHolder("loginok"));
        assertEquals(before + 1, Shadows.shadowOf(home.webHelper.getWebView()).getReloadInvocations());

        confirmExit(home);
        // Exit still signs out with the stale token. The 1000 ms run lets any requests that follow
        // it settle.
        AppHost.runUntil(() -> false, 1000);
        assertFalse(app.loggedIn);
        assertNull(MainActivityTest.saved());
        assertEquals("登录/注册", text(home, R.id.user_name));
        // Signed in again, the live tab asks for the unread count anew.
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        assertEquals(null, LoginTest.submit(login, "13660000013", "secret3"));
        // After the new login, the live tab fetches the count again and the badge appears within
        // 5000 ms.
        click(home, R.id.tab_live);
        assertTrue(AppHost.runUntil(() -> shown(home, R.id.menu_message), 5000));
    }
}
