/*
 * Robolectric tests for two password flows against the local server that setUp starts before each
 * test: recovery from the login screen through FindPwdActivity, and setting a new password from
 * UserInfoActivity through SetPwdActivity. Each step types into fields with RegisterTest.type and
 * asserts the message that RegisterTest.click returns. reset bundles the code and the two password
 * fields of the recovery form. Success is confirmed by logging in again with LoginTest.submit,
 * which returns null when the login goes through.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lanrefen.gusilu.activity.RegisterTest.click;
import static com.lanrefen.gusilu.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /**
     * Fills the code, the new password and the repeat in that order, then submits and returns the
     * message reported for the submit click.
     */
    static String reset(Activity find, String code, String password, String repeat) {
        type(find, R.id.et_forget_code, code);
        type(find, R.id.et_forget_pwd, password);
        type(find, R.id.et_forget_conf_pwd, repeat);
        return click(find, R.id.btn_forget_submit);
    }

    @Test
    public void findPasswordFromLoginThenLogIn() {
        AppHost.server.addUser("密码甲", "13772000001", "oldpass1");
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        // Picks up the activity that the forget-password link started, waiting at most the given
        // bound for it.
        Activity find = AppHost.follow(login, 1000);
        type(find, R.id.et_forget_mobile, "13772000001");
        // The server must have sent a code before lastCode can return one for this number.
        assertEquals("验证码已经发送", click(find, R.id.tv_forget_capcha));
        assertEquals("修改成功，请重新登录",
                reset(find, AppHost.server.lastCode("13772000001"), "newpass1", "newpass1"));
        // A successful reset leads back to Login1Activity, where the old password now fails and
        // the new one succeeds.
        Activity again = AppHost.follow(find, 1000);
        assertEquals(Login1Activity.class, again.getClass());
        assertEquals("手机号或者密码错误", LoginTest.submit(again, "13772000001", "oldpass1"));
        assertEquals(null, LoginTest.submit(again, "13772000001", "newpass1"));
    }

    @Test
    public void findPasswordRefusals() {
        AppHost.server.addUser("密码乙", "13772000002", "oldpass2");
        Activity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.et_forget_mobile, "13772000009");
        // An unregistered number is refused before any code is sent.
        assertEquals("手机号未注册", click(find, R.id.tv_forget_capcha));
        type(find, R.id.et_forget_mobile, "13772000002");
        assertEquals("验证码已经发送", click(find, R.id.tv_forget_capcha));
        String code = AppHost.server.lastCode("13772000002");
        // Mismatched passwords are refused before the code is checked.
        assertEquals("两次输入密码不同", reset(find, code, "newpass2", "newpass3"));
        // Picks a code that surely differs from the real one: a real code of 000000 gets 111111,
        // any other gets 000000.
        assertEquals("验证码错误", reset(find, code.equals("000000") ? "111111" : "000000", "newpass2", "newpass2"));
        // Refusals leave the recovery screen open.
        assertFalse(find.isFinishing());
    }

    @Test
    public void setPasswordFromUserInfo() {
        AppHost.signIn("密码丙", "13772000003", "oldpass3");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.password_item).performClick();
        Activity set = AppHost.follow(info, 1000);
        assertEquals(SetPwdActivity.class, set.getClass());
        // Ten digits, one short of a full number, so the format check refuses it before any code
        // request.
        type(set, R.id.phone_input, "1377200000");
        assertEquals("手机号格式不正确", click(set, R.id.auth_button));
        type(set, R.id.phone_input, "13772000003");
        assertEquals("验证码已经发送", click(set, R.id.auth_button));
        // Any code will do here, since the mismatch and length checks refuse the form first.
        type(set, R.id.auth_input, "123456");
        type(set, R.id.password_input, "newpass3");
        type(set, R.id.password_input2, "newpass4");
        assertEquals("两次密码不一致", click(set, R.id.set_pwd_button));
        type(set, R.id.password_input, "short");
        type(set, R.id.password_input2, "short");
        // "short" has five characters, under the six-character minimum.
        assertEquals("请设置6位以上密码", click(set, R.id.set_pwd_button));
        type(set, R.id.password_input, "newpass3");
        type(set, R.id.password_input2, "newpass3");
        String code = AppHost.server.lastCode("13772000003");
        // The same differ-from-the-real-code choice as in the recovery test, so the server rejects
        // the change.
        type(set, R.id.auth_input, code.equals("000000") ? "111111" : "000000");
        assertEquals("密码修改失败,请稍后重试", click(set, R.id.set_pwd_button));
        type(set, R.id.auth_input, code);
        assertEquals("密码修改成功", click(set, R.id.set_pwd_button));
        // Success finishes SetPwdActivity, and a fresh login with the new password returns no
        // error.
        assertTrue(set.isFinishing());
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        assertEquals(null, LoginTest.submit(login, "13772000003", "newpass3"));
    }
}
