/*
 * Robolectric tests for the two sign-in screens, run against the server AppHost starts before each
 * test. Each test registers an account on that server, then drives a screen through submit, which
 * types a phone and password, taps the button and returns the toast that follows, or null when the
 * screen finishes with no toast. Success is checked through the Myapp login state, the user saved
 * in shared preferences, the "loginok" event on the default EventBus, or the next activity
 * started. Failures are checked through the exact toast text.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.widget.EditText;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Collects the text of every TextHolder posted on the bus while registered, in posting order,
     * so a test can assert the exact event sequence.
     */
    public static class Events {
        final List<String> texts = new ArrayList<>();

        @Subscribe
        public void on(TextHolder holder) {
            texts.add(holder.getText());
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /**
     * Shared with MainActivityTest, which signs in from a Login1Activity opened for a result.
     */
    static String submit(Activity login, String phone, String password) {
        // Cleared first so a toast from an earlier submit cannot end the wait below at once or be
        // returned as this call's answer.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_userphone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Stops at the first toast or once the screen starts finishing, whichever comes first,
        // within the 5000 limit.
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing(), 5000);
        // Null here means the wait ended on finishing with no toast shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void login1SignsInSavesUserAndPostsLoginok() {
        AppHost.server.addUser("登录甲", "13770000001", "pass111");
        Events events = new Events();
        // Registered before the screen is built so the post made on a successful sign-in is not
        // missed.
        EventBus.getDefault().register(events);
        try {
            Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
            assertEquals(null, submit(login, "13770000001", "pass111"));
            assertTrue(login.isFinishing());
            User user = Myapp.getInstance().getLoginUser();
            assertTrue(Myapp.getInstance().loggedIn);
            assertTrue(Myapp.getInstance().loginOk);
            assertFalse(user.getToken().isEmpty());
            // The session cookie is its name and 40 hex digits; the remember cookie's name carries
            // 40 hex digits and its value 60.
            assertTrue(user.getCookiemap().getCookie().matches("laravel_session=[0-9a-f]{40}"));
            assertTrue(user.getCookiemap().getCookierem().matches("remember_web_[0-9a-f]{40}=[0-9a-f]{60}"));
            // The persisted copy must carry the same cookie as the in-memory user, so a restart
            // would resume this session.
            User saved = SharePreferenceUtil.readObject(login, "user", User.class);
            assertEquals(user.getCookiemap().getCookie(), saved.getCookiemap().getCookie());
            assertEquals(List.of("loginok"), events.texts);
        } finally {
            // Unregistered in finally so the default bus does not keep this instance and feed it
            // posts from later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void login1RejectsBadInputWrongPasswordAndWechat() {
        AppHost.server.addUser("登录乙", "13770000002", "pass222");
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        // Each call checks one rule in turn: an empty phone, a phone one digit short, an empty
        // password, then a wrong password for a real account.
        assertEquals("手机号为空", submit(login, "", "pass222"));
        assertEquals("手机号不正确", submit(login, "1377000000", "pass222"));
        assertEquals("密码为空", submit(login, "13770000002", ""));
        assertEquals("手机号或者密码错误", submit(login, "13770000002", "wrong22"));
        // None of the failures may close the screen or mark the app signed in.
        assertFalse(login.isFinishing());
        assertFalse(Myapp.getInstance().loggedIn);
        // A whole number, as pasted, leaves the field open for a correction.
        assertTrue(login.findViewById(R.id.et_userphone).isEnabled());
        ShadowToast.reset();
        // Two taps must give two toasts, so repeated taps are not collapsed into one.
        login.findViewById(R.id.iv_wechat).performClick();
        login.findViewById(R.id.iv_wechat).performClick();
        assertEquals("微信未安装,请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void loginActivityChecksThenOpensHome() {
        AppHost.server.addUser("登录丙", "13770000003", "pass333");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("手机号为空", submit(login, "", "pass333"));
        assertEquals("手机号或者密码错误", submit(login, "13770000003", "wrong33"));
        // The same screen, after two failures, still signs in on the third try and then starts
        // HomeActivity.
        assertEquals(null, submit(login, "13770000003", "pass333"));
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录丙", Myapp.getInstance().getLoginUser().getUser().getName());
        assertTrue(Myapp.getInstance().loginOk);
    }
}
