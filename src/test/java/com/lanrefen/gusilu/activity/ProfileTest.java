/*
 * Robolectric tests for UserInfoActivity and the screens it opens: avatar upload through the photo
 * picker, nickname change, phone rebinding, the bind-existing and photo-viewer screens, and
 * reloading the user after a token expires or is voided. Changes are checked in memory on Myapp's
 * login user and in the "user" entry that SharePreferenceUtil stores. Results from child screens
 * go back to UserInfoActivity through receiveResult, because Robolectric does not deliver them by
 * itself. The helpers build a real JPEG, drive the picker's selection dialog, and void the app's
 * token from outside.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.lanrefen.gusilu.activity.RegisterTest.click;
import static com.lanrefen.gusilu.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /** Refreshes the token with the server as another client would, so the app's one is void. */
    static void voidToken() throws Exception {
        // The empty-body POST refreshes with the app's current token. The new token in the reply
        // is dropped, so the app keeps one the server no longer accepts.
        Request request = new Request.Builder().url(AppHost.server.baseUrl() + "/auth/refreshToken")
                .header("Authorization", "Bearer " + Myapp.getInstance().getLoginUser().getToken())
                .post(RequestBody.create(null, new byte[0])).build();
        // A status other than 200 fails the test here, before any screen relies on the token being
        // void.
        assertEquals(200, new OkHttpClient().newCall(request).execute().code());
    }

    /** A real JPEG image file, as a camera or the gallery leaves it. */
    static String photo(Activity activity) throws Exception {
        // A 64 by 48 bitmap saved as a quality-90 JPEG under the app's external DCIM directory,
        // giving the upload real image bytes.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "photo.jpg");
        // The DCIM directory may not exist yet, and FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Picks the photo from the latest selection dialog, as the picker returns it. */
    static void pickPhoto(Activity activity, String path) {
        ArrayList<String> selected = new ArrayList<>();
        selected.add(path);
        // The latest dialog is the selection dialog that the avatar click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> items = new ArrayList<>();
        // The album item is found by its label text. The test fails on get(0) if the label is
        // absent.
        dialog.getWindow().getDecorView().findViewsWithText(items, "从手机相册选择", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The album choice closes the dialog and starts PhotoPickerActivity for result with
        // request code 233.
        assertEquals(233, started.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result carries the one path under SELECTED_PHOTOS, the key the screen reads its
        // picked photos from.
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selected));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userInfoShowsUserAndUploadsPickedAvatar() throws Exception {
        AppHost.signIn("资料甲", "13773000001", "pass111");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("资料甲", text(info, R.id.nickname_text));
        assertEquals("13773000001", text(info, R.id.phone_view_text));
        info.findViewById(R.id.avatar_item).performClick();
        pickPhoto(info, photo(info));
        // The progress layout shows as soon as the upload starts. After the success toast the bar
        // stands at 100 and the layout is gone.
        assertEquals(View.VISIBLE, info.findViewById(R.id.uploadProgressLayout).getVisibility());
        assertTrue(AppHost.runUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(100, ((ProgressBar) info.findViewById(R.id.uploadProgressBar)).getProgress());
        assertEquals(View.GONE, info.findViewById(R.id.uploadProgressLayout).getVisibility());
        String avatar = Myapp.getInstance().getLoginUser().getUser().getAvatar();
        // The server returns an avatar URL under its /avatar/ path, which is kept both in memory
        // and in the stored user.
        assertTrue(avatar.startsWith(AppHost.server.baseUrl() + "/avatar/"));
        assertEquals(avatar, SharePreferenceUtil.readObject(info, "user", User.class).getUser().getAvatar());
    }

    @Test
    public void userInfoReloadsAfterRefreshingAnExpiredToken() throws Exception {
        AppHost.signIn("资料乙", "13773000002", "pass222");
        String token = Myapp.getInstance().getLoginUser().getToken();
        // The server expires the token. Clearing the mobile makes the reload visible: the field
        // shows the bind-phone placeholder until the reloaded user puts the number back.
        AppHost.server.expireToken(token);
        Myapp.getInstance().getLoginUser().getUser().setMobile("");
        Myapp.getInstance().needReloadUser = true;
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("绑定手机", text(info, R.id.phone_view_text));
        assertTrue(AppHost.runUntil(() -> "13773000002".equals(text(info, R.id.phone_view_text)), 8000));
        assertTrue(Myapp.getInstance().userInfoUpdated);
        assertFalse(token.equals(Myapp.getInstance().getLoginUser().getToken()));
        // After the refresh and reload, userInfoUpdated is set, the token has changed and
        // needReloadUser is cleared.
        assertFalse(Myapp.getInstance().needReloadUser);
    }

    @Test
    public void userInfoWithVoidTokenAsksForLogin() throws Exception {
        AppHost.signIn("资料丙", "13773000003", "pass333");
        // With a voided token the refresh fails too, so the reload ends in the sign-in-again
        // toast.
        voidToken();
        Myapp.getInstance().needReloadUser = true;
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        assertTrue(AppHost.runUntil(() -> "用户信息失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void resiveNickFromUserInfo() {
        // A second user already holds the nickname tried later, so the server refuses it.
        AppHost.server.addUser("昵称占用", "13773000010", "pass000");
        AppHost.signIn("资料丁", "13773000004", "pass444");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.nickname_item).performClick();
        Activity nick = AppHost.follow(info, 1000);
        assertEquals("资料丁", text(nick, R.id.nick_edit));
        // Save stays disabled while the text equals the current nickname, and becomes clickable
        // once it differs, even when empty.
        assertFalse(nick.findViewById(R.id.save_button).isClickable());
        type(nick, R.id.nick_edit, "资料丁");
        assertFalse(nick.findViewById(R.id.save_button).isClickable());
        type(nick, R.id.nick_edit, "");
        assertTrue(nick.findViewById(R.id.save_button).isClickable());
        assertEquals("昵称不能为空", click(nick, R.id.save_button));
        type(nick, R.id.nick_edit, "丁");
        // A one-character nickname is refused as invalid.
        assertEquals("昵称不合法", click(nick, R.id.save_button));
        type(nick, R.id.nick_edit, "昵称占用");
        assertEquals("昵称已存在", click(nick, R.id.save_button));
        type(nick, R.id.nick_edit, "新昵称丁");
        assertEquals("修改成功", click(nick, R.id.save_button));
        assertEquals("新昵称丁", Myapp.getInstance().getLoginUser().getUser().getName());
        assertEquals("新昵称丁", SharePreferenceUtil.readObject(nick, "user", User.class).getUser().getName());
        ShadowActivity shadow = Shadows.shadowOf(nick);
        // The nickname screen's result is handed back so UserInfoActivity shows the new name.
        Shadows.shadowOf(info).receiveResult(new Intent(info, ResiveNickActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("新昵称丁", text(info, R.id.nickname_text));
    }

    @Test
    public void rephoneChangesNumberAndUserInfoReloads() {
        AppHost.signIn("资料戊", "13773000005", "pass555");
        AppHost.server.addUser("号码占用", "13773000011", "pass000");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.phone_item).performClick();
        Activity rephone = AppHost.follow(info, 1000);
        // With a mobile stored, the screen is titled for rebinding a number.
        assertEquals("换绑手机", text(rephone, R.id.title_text));
        type(rephone, R.id.new_phone_edit, "13773000011");
        // A number another user holds is refused when a code is requested.
        assertEquals("此手机号已经注册", click(rephone, R.id.sms_code_btn));
        type(rephone, R.id.sms_code_edit, "123456");
        // A made-up code fails the bind.
        assertEquals("绑定失败，请稍后重试", click(rephone, R.id.bind_btn));
        type(rephone, R.id.new_phone_edit, "13773000015");
        assertEquals("验证码已经发送", click(rephone, R.id.sms_code_btn));
        type(rephone, R.id.sms_code_edit, AppHost.server.lastCode("13773000015"));
        assertEquals("绑定手机号成功", click(rephone, R.id.bind_btn));
        assertTrue(rephone.isFinishing());
        User user = Myapp.getInstance().getLoginUser();
        assertEquals("13773000015", user.getUser().getMobile());
        // A successful bind replaces the session cookie, which starts with laravel_session=.
        assertTrue(user.getCookiemap().getCookie().startsWith("laravel_session="));
        ShadowActivity shadow = Shadows.shadowOf(rephone);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Clearing the mobile before passing back the result shows that UserInfoActivity reloads
        // the number from the server.
        user.getUser().setMobile("");
        Shadows.shadowOf(info).receiveResult(new Intent(info, RephoneActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(AppHost.runUntil(() -> "13773000015".equals(text(info, R.id.phone_view_text)), 5000));
    }

    @Test
    public void rephoneBindsANumberWhenNoneIsStored() {
        AppHost.signIn("资料己", "13773000006", "pass666");
        AppHost.server.addUser("号码占用二", "13773000012", "pass000");
        Myapp.getInstance().getLoginUser().getUser().setMobile("");
        Activity rephone = Robolectric.buildActivity(RephoneActivity.class).setup().get();
        // With no mobile stored, the same screen is titled for binding a number.
        assertEquals("绑定手机", text(rephone, R.id.title_text));
        type(rephone, R.id.new_phone_edit, "13773000012");
        assertEquals("此手机号已经注册", click(rephone, R.id.sms_code_btn));
        type(rephone, R.id.new_phone_edit, "13773000016");
        assertEquals("验证码已经发送", click(rephone, R.id.sms_code_btn));
        // After sending a code, the code button is disabled.
        assertFalse(rephone.findViewById(R.id.sms_code_btn).isEnabled());
        // A reply without the session cookies is a failed bind.
        new BindPhoneCallback((RephoneActivity) rephone).onResponse("{\"message\":\"ok\"}", 0);
        assertEquals("绑定失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(rephone.isFinishing());
    }

    @Test
    public void bindExistNumAndLookPhotoOpen() {
        AppHost.signIn("资料庚", "13773000007", "pass777");
        assertTrue(Robolectric.buildActivity(BindExistNumActivity.class).setup().get()
                .findViewById(R.id.et_add_name).isShown());
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.avatar_view).performClick();
        Activity look = AppHost.follow(info, 1000);
        assertEquals(LookPhotoActivity.class, look.getClass());
        // With no avatar set, the photo viewer asks for one and shows the default head drawable.
        assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
        ImageView avatar = look.findViewById(R.id.civ_describe_head);
        assertEquals(R.drawable.default_head, Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // After the reset, a null latest toast proves that an avatar URL keeps the viewer from
        // asking.
        ShadowToast.reset();
        Myapp.getInstance().getLoginUser().getUser().setAvatar(AppHost.server.baseUrl() + "/avatar/none.jpg");
        Robolectric.buildActivity(LookPhotoActivity.class).setup();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
