/*
 * Runs the three registration steps under Robolectric against the server that AppHost starts
 * before each test. The steps are the phone-and-code screen, the nickname-and-password screen, and
 * the return to the login screen. The static helpers type into EditTexts and click a view, and
 * they hand back the latest toast. Each assertion therefore compares the message one screen shows
 * for one input. The full path test signs in with the new account at the end, so registration is
 * proved by a working login rather than by the screens alone.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /**
     * ShadowToast is reset first, so a null result means this click raised no toast at all. The
     * wait also ends when the screen finishes, because a step that succeeds may close without
     * showing a toast.
     */
    static String click(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing(), 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * All three fields are typed before every submit. Each call in the refusal test therefore
     * replaces the values of the attempt before it instead of building on them.
     */
    static String register2(Activity step2, String name, String password, String repeat) {
        type(step2, R.id.nickname_edit, name);
        type(step2, R.id.pwd_edit, password);
        type(step2, R.id.repeat_pwd_edit, repeat);
        return click(step2, R.id.btn_submit);
    }

    @Test
    public void registerFromLoginThenLogIn() {
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        // The register link on the login screen starts the first step; AppHost.follow then gives
        // back the screen that this start opened.
        login.findViewById(R.id.tv_register).performClick();
        Activity step1 = AppHost.follow(login, 1000);
        type(step1, R.id.phone_edit, "13771000001");
        assertEquals("验证码已经发送", click(step1, R.id.code_btn));
        // After a send that succeeds, the code button shows a countdown whose text ends in 秒.
        assertTrue(((TextView) step1.findViewById(R.id.code_btn)).getText().toString().endsWith("秒"));
        // The code comes from the server's record of what it sent for this number, so the test can
        // fill in the right code.
        type(step1, R.id.captcha_edit, AppHost.server.lastCode("13771000001"));
        step1.findViewById(R.id.btn_next).performClick();
        Activity step2 = AppHost.follow(step1, 5000);
        assertEquals("13771000001", step2.getIntent().getStringExtra("phone"));
        assertEquals("注册成功，请登录", register2(step2, "注册甲", "newpass1", "newpass1"));
        Activity again = AppHost.follow(step2, 1000);
        assertEquals(Login1Activity.class, again.getClass());
        // A null toast from LoginTest.submit means the login went through; the name check then
        // proves the signed-in account is the one just made.
        assertEquals(null, LoginTest.submit(again, "13771000001", "newpass1"));
        assertEquals("注册甲", Myapp.getInstance().getLoginUser().getUser().getName());
    }

    @Test
    public void register1ChecksNumberAndCode() {
        AppHost.server.addUser("注册乙", "13771000002", "pass222");
        Activity step1 = Robolectric.buildActivity(Register1Activity.class).setup().get();
        assertEquals("手机号不能为空", click(step1, R.id.code_btn));
        // Ten digits instead of eleven, so the number is refused before any request is made.
        type(step1, R.id.phone_edit, "1377100000");
        assertEquals("手机号不正确", click(step1, R.id.code_btn));
        type(step1, R.id.phone_edit, "13771000002");
        assertEquals("手机号已被注册", click(step1, R.id.code_btn));
        type(step1, R.id.phone_edit, "13771000003");
        assertEquals("验证码已经发送", click(step1, R.id.code_btn));
        assertEquals("验证码不能为空", click(step1, R.id.btn_next));
        String code = AppHost.server.lastCode("13771000003");
        // Chooses a code that cannot match the sent one: "111111" when the server sent "000000",
        // and "000000" otherwise.
        type(step1, R.id.captcha_edit, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", click(step1, R.id.btn_next));
        // A refused code keeps the first step open.
        assertFalse(step1.isFinishing());
    }

    @Test
    public void register2ChecksFormAndServerRefusals() {
        AppHost.server.addUser("注册丙", "13771000004", "pass444");
        // The extras carry the phone and code as the first step would pass them; the server has
        // not sent 123456, as the last case shows.
        Intent intent = new Intent().putExtra("phone", "13771000004").putExtra("checknum", "123456");
        Activity step2 = Robolectric.buildActivity(Register2Activity.class, intent).setup().get();
        // The form checks run in this order: empty field, a one-character nickname, a
        // five-character password (seven are accepted), then mismatched passwords.
        assertEquals("内容不能为空", register2(step2, "", "pass555", "pass555"));
        assertEquals("昵称不合法", register2(step2, "丁", "pass555", "pass555"));
        assertEquals("请输入6位以上的密码", register2(step2, "注册丁", "pass5", "pass5"));
        assertEquals("两次输入密码不同", register2(step2, "注册丁", "pass555", "pass556"));
        // The server refuses a taken name before a taken phone, and a taken phone before a bad
        // code. So 13771000004 only reaches the phone refusal once the name is new.
        assertEquals("该名称已被他人注册", register2(step2, "注册丙", "pass555", "pass555"));
        assertEquals("该手机已被他人注册", register2(step2, "注册丁", "pass555", "pass555"));
        intent = new Intent().putExtra("phone", "13771000005").putExtra("checknum", "123456");
        step2 = Robolectric.buildActivity(Register2Activity.class, intent).setup().get();
        assertEquals("验证码不正确", register2(step2, "注册丁", "pass555", "pass555"));
        assertFalse(step2.isFinishing());
    }
}
