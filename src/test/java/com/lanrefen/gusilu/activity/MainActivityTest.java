/*
 * Robolectric tests of the main screen for a returning user, opened through the splash and driven
 * tab by tab against the server AppHost starts. Tabs are switched by clicking their views and
 * idling the main looper, and the fragment then in main_container is inspected. The live-style
 * tabs are read through the last URL their WebView loaded. A second client of the same account
 * calls the server through post to place orders or replace the token. State written by the app
 * (the saved user, WebView cookies, alarms, notifications) is read back from shared preferences
 * and Robolectric shadows. Tests cover the unread badge, the order-driven "my" section, token and
 * cookie refresh, the double-back exit, sign-in and sign-out from the "my" tab, a stale token, and
 * the live-schedule alarms.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.fragment.LiveFragment;
import com.lanrefen.gusilu.fragment.MyFragment;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /** A returning user's start: the splash opens MainActivity. */
    private static MainActivity openMain() {
        // Marking the first launch as done makes the splash move on to MainActivity;
        // AppHost.follow then returns the activity it started.
        SharePreferenceUtil.put(RuntimeEnvironment.getApplication(), "is_first_enter", "1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return (MainActivity) AppHost.follow(splash, 5000);
    }

    /**
     * An id of 0 clicks nothing and reads the current fragment; idling the main looper lets the
     * pending fragment transaction commit before the container is read.
     */
    private static Fragment tab(MainActivity main, int id) {
        if (id != 0) {
            main.findViewById(id).performClick();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String shownUrl(Fragment fragment) {
        assertTrue(fragment instanceof LiveFragment);
        // The page WebView is the first child of live_web_root.
        ViewGroup web = (ViewGroup) fragment.getView().findViewById(R.id.live_web_root);
        return Shadows.shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
    }

    /** A call to the server as another client of the account (an order, a new token). */
    static String post(String path, String token, String form) throws Exception {
        // The request is sent as a form POST with a bearer token, like another device on the same
        // account, so the app under test only learns of it from the server.
        Request request = new Request.Builder().url(AppHost.server.baseUrl() + path).header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // The result is the status code, a space, then the body, so callers can test a prefix such
        // as "200"; try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /**
     * Returns null once sign-out has cleared the stored user, as the sign-out test asserts.
     */
    static User saved() {
        return SharePreferenceUtil.readObject(RuntimeEnvironment.getApplication(), "user", User.class);
    }

    @Test
    public void signedInTabsBadgeOrdersRefreshAndDoubleBack() throws Exception {
        AppHost.signIn("王五", "13660000001", "secret1");
        AppHost.server.addMessage("13660000001", "直播开始了");
        AppHost.server.addMessage("13660000001", "策略更新了");
        User user = Myapp.getInstance().getLoginUser();
        String token = user.getToken();
        String cookie = user.getCookiemap().getCookie();
        // The order placed here is what later makes the "my" tab show its purchases section.
        assertTrue(post("/order/weipay", token, "product_id=1").startsWith("200"));

        MainActivity main = openMain();
        assertEquals("http://m.site.example/home?android=1", shownUrl(tab(main, 0)));
        // Once per run: a new token, then (a second later) new cookies, each saved.
        assertTrue(AppHost.runUntil(() -> !saved().getCookiemap().getCookie().equals(cookie), 5000));
        // The token check follows the cookie wait because the cookies change after the token.
        assertNotEquals(token, saved().getToken());

        // tabs and pages pair by index; the live tab comes last and leads back to the home page
        // first shown.
        int[] tabs = {R.id.train, R.id.strategy, R.id.article, R.id.live};
        String[] pages = {"train", "strategy", "article", "home"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("http://m.site.example/" + pages[i] + "?android=1", shownUrl(tab(main, tabs[i])));
        }
        View badge = main.findViewById(R.id.badge);
        assertTrue(AppHost.runUntil(() -> badge.getVisibility() == View.VISIBLE, 5000));
        // The badge count matches the two messages added for this account.
        assertEquals("2", ((TextView) main.findViewById(R.id.badge_v)).getText().toString());

        // The tab asks for the order count as it swaps in a new MyFragment; the host's loopback answer
        // can beat the first MyFragment's loading, so the tab is shown once before the one checked.
        tab(main, R.id.my);
        assertTrue(AppHost.runUntil(() -> !main.profileLoaded, 5000));
        Fragment my = tab(main, R.id.my);
        assertTrue(my instanceof MyFragment);
        assertEquals("王五", ((TextView) my.getView().findViewById(R.id.my_name)).getText().toString());
        View lives = my.getView().findViewById(R.id.my_lives_layout);
        assertTrue(AppHost.runUntil(() -> lives.getVisibility() == View.VISIBLE, 5000));
        my.getView().findViewById(R.id.my_name).performClick();
        ShadowActivity.IntentForResult info = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        // The name opens UserInfoActivity for a result under request code 1002.
        assertEquals(1002, info.requestCode);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int press = 0; press < 2; press++) {
            ShadowToast.reset();
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // The first press is followed by a 2100 wait, so the second press again only toasts;
            // the second wait is 2100 × 0, so the third press comes at once and finishes the
            // screen.
            Thread.sleep(2100 * (1 - press));
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void myTabSignsInForAResultAndTuichuSignsOut() {
        AppHost.server.addUser("赵六", "13660000002", "secret2");
        MainActivity main = openMain();
        Fragment my = tab(main, R.id.my);
        View login = my.getView().findViewById(R.id.my_login);
        login.performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The sign-in entry starts Login1Activity for a result under request code 1005, and that
        // same intent builds the screen below.
        assertEquals(1005, request.requestCode);
        Activity login1 = Robolectric.buildActivity(Login1Activity.class, request.intent).setup().get();
        assertEquals(null, LoginTest.submit(login1, "13660000002", "secret2"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login1).getResultCode());
        // "loginok" shows the user at once, as after a sign-in that was not asked for a result.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView name = my.getView().findViewById(R.id.my_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("赵六", name.getText().toString());
        assertEquals(View.GONE, login.getVisibility());
        // The result is only delivered back after the tab has already updated, which shows the
        // update came from the event and not the result.
        Shadows.shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Signed in, the pages get the session cookies.
        tab(main, R.id.live);
        // The shop host's cookie store holds the session once the live tab loads while signed in.
        assertTrue(CookieManager.getInstance().getCookie("m.shop.example").contains("laravel_session="));

        my = tab(main, R.id.my);
        // Posting "tuichu" is enough to sign out: it clears the login flag, the saved user and the
        // shop host's cookies.
        EventBus.getDefault().post(new TextHolder("tuichu"));
        assertFalse(Myapp.getInstance().loggedIn);
        // The shown "my" tab turns to the login entry at once.
        assertEquals(View.GONE, my.getView().findViewById(R.id.my_name).getVisibility());
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.my_login).getVisibility());
        assertNull(saved());
        assertNull(CookieManager.getInstance().getCookie("m.shop.example"));
    }

    @Test
    public void expiredTokenLeavesTokenBadgeAndPurchasesAlone() throws Exception {
        AppHost.signIn("孙七", "13660000003", "secret3");
        AppHost.server.addMessage("13660000003", "直播开始了");
        String stale = Myapp.getInstance().getLoginUser().getToken();
        // Refreshing through another client replaces the token on the server, so the one the app
        // holds is no longer accepted.
        assertTrue(post("/auth/refreshToken", stale, "").startsWith("200"));
        MainActivity main = openMain();
        tab(main, R.id.live);
        Fragment my = tab(main, R.id.my);
        // The condition never holds, so this waits the full 2000 and gives the app's calls with
        // the stale token time to return.
        AppHost.runUntil(() -> false, 2000);
        // A rejected token is kept as it was, the user stays signed in, and neither the badge nor
        // purchases appear.
        assertEquals(stale, saved().getToken());
        assertTrue(Myapp.getInstance().loggedIn);
        assertEquals(View.GONE, main.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, my.getView().findViewById(R.id.my_lives_layout).getVisibility());
        // A pass alone counts as a purchase.
        assertTrue(AppHost.runUntil(() -> !main.profileLoaded, 5000));
        // The callback is fed directly with one passed and no paying orders.
        new OrderCountCallback(main).onResponse("{\"pass\":1,\"paying\":0}", 0);
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.my_lives_layout).getVisibility());
    }

    @Test
    public void liveScheduleSetsAlarmsThatNotify() throws Exception {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Compares minutes since midnight in GMT+8 with 23×60+58 = 1438; at 23:57 (1437) there is
        // still time for an alarm today, at 23:58 there is not.
        boolean ahead = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 58;
        // Three schedule entries: one with a start and an end time, one with a start only, and one
        // tied to a day value of "3".
        AppHost.server.setTrain("{\"list\":["
                + "{\"title\":\"早盘直播\",\"start_time1\":\"00:00\",\"start_time2\":\"23:59\",\"days\":[\"\"]},"
                + "{\"title\":\"午盘直播\",\"start_time1\":\"23:58\",\"start_time2\":\"\",\"days\":[\"\"]},"
                + "{\"title\":\"周三直播\",\"start_time1\":\"23:59\",\"start_time2\":\"\",\"days\":[\"3\"]}]}");
        try {
            MainActivity main = openMain();
            ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
            AppHost.runUntil(() -> !alarms.getScheduledAlarms().isEmpty(), 3000);
            List<String> actions = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                actions.add(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());
            }
            // Sorted because the alarm manager's order is not fixed; the test expects exactly
            // actions "11" and "20", or none when the day is too late.
            actions.sort(null);
            // The day-"3" entry never adds an alarm of its own in this test.
            assertEquals(ahead ? List.of("11", "20") : List.of(), actions);
            if (ahead) {
                // The app's process restarts before the alarm: the schedule is read back.
                new Myapp() {
                    {
                        attachBaseContext(main.getApplicationContext());
                    }
                }.onCreate();
                // The first scheduled alarm is unsorted, so its action is read back below to know
                // which title to expect.
                PendingIntent first = alarms.getScheduledAlarms().get(0).operation;
                first.send();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification shown = Shadows.shadowOf(manager).getAllNotifications().get(0);
                String action = Shadows.shadowOf(first).getSavedIntent().getAction();
                // Action "11" is tied to the second entry's title, any other action to the first
                // entry's.
                assertEquals(action.equals("11") ? "午盘直播" : "早盘直播",
                        shown.extras.getString(Notification.EXTRA_TITLE));
            }
        } finally {
            // Resets the schedule in finally so later tests in the same run see an empty list.
            AppHost.server.setTrain("{\"list\":[]}");
        }
    }
}
