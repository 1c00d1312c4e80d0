/*
 * Tests SplashActivity's start-up. With no network, it opens GuideActivity until "is_first_enter"
 * is stored, and MainActivity after that. Online, it asks the server for the version and either
 * enters the app or shows an update dialog. The dialog's buttons defer the update, quit, or
 * download a file whose failure still leads into the app. setUp starts the server and marks
 * external storage as mounted so the download has somewhere to write. tearDown resets the served
 * version so no test inherits another's version.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Reports external storage as mounted, so the download step has storage to write the file
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Puts back version "1.0", not forced, with an empty file, which the same-version test
        // expects to give no dialog.
        AppHost.server.setVersion("1.0", false, "", new byte[0]);
    }

    private static Activity open() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Clearing the active NetworkInfo makes the splash go on without the online version path;
     * AppHost.follow gives back the screen it starts.
     */
    private static Activity enterOffline() {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        return AppHost.follow(open(), 5000);
    }

    /**
     * Waits for a dialog that is showing, then checks its title, the server's release note and the
     * positive button text. The dialog is returned so the test can press a button.
     */
    private static AlertDialog updateDialog() {
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级提醒", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("修复了已知问题", Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("立刻升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void offlineFirstStartOpensGuideThenMain() {
        assertEquals(GuideActivity.class, enterOffline().getClass());
        // Storing "1" under "is_first_enter" marks the guide as seen, so the next start goes to
        // MainActivity.
        SharePreferenceUtil.put(RuntimeEnvironment.getApplication(), "is_first_enter", "1");
        assertEquals(MainActivity.class, enterOffline().getClass());
    }

    @Test
    public void onlineSameVersionOpensGuide() {
        Activity splash = open();
        assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
        assertTrue(splash.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateLaterEntersTheAppAndForcedQuitLeavesIt() {
        // Version "2.0", not forced, shows the dialog with a "稍后升级" button.
        AppHost.server.setVersion("2.0", false, "修复了已知问题", new byte[0]);
        Activity splash = open();
        AlertDialog dialog = updateDialog();
        assertEquals("稍后升级", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // No screen is started while the dialog waits for an answer.
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(GuideActivity.class, AppHost.follow(splash, 2000).getClass());

        // Forced with a version that differs, even a lower one, the dialog still appears, and its
        // negative button reads "退出应用".
        AppHost.server.setVersion("0.9", true, "修复了已知问题", new byte[0]);
        Activity forced = open();
        dialog = updateDialog();
        assertEquals("退出应用", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The condition is never true, so this just runs for the whole limit and lets the quit
        // finish before the checks.
        AppHost.runUntil(() -> false, 500);
        assertTrue(forced.isFinishing());
        assertNull(Shadows.shadowOf(forced).getNextStartedActivity());
    }

    /** 立刻升级 in both dialogs: a file that is no APK signed like this app is deleted, and the app is entered. */
    @Test
    public void updateNowRejectsAFileNotSignedLikeTheApp() {
        byte[] notAnApk = "这不是安装包".getBytes(StandardCharsets.UTF_8);
        // Both the forced and the unforced dialog must handle a bad download the same way.
        for (boolean force : new boolean[]{true, false}) {
            AppHost.server.setVersion("2.0", force, "修复了已知问题", notAnApk);
            Activity splash = open();
            updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the progress dialog appear before it is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertFalse(progress.isShowing());
            // Max and progress both equal the file's size, so the whole body was received before
            // the file was refused.
            assertEquals(notAnApk.length, ((ProgressDialog) progress).getMax());
            assertEquals(notAnApk.length, ((ProgressDialog) progress).getProgress());
            // listFiles gives null when the directory does not exist, so both null and an empty
            // array mean no .apk file is left.
            File[] left = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".apk"));
            assertTrue(left == null || left.length == 0);
        }
        // No file to download (the server answers 404): "下载失败", and the app is entered as well.
        AppHost.server.setVersion("2.0", false, "修复了已知问题", null);
        // Clears the toast from the loop, so only this download's failure can match "下载失败".
        ShadowToast.reset();
        Activity splash = open();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVersionCheckStillEntersTheApp() {
        String versionUrl = UrlConstants.versionApiUrl;
        try {
            // Nothing listens on port 1: the request fails.
            UrlConstants.versionApiUrl = "http://127.0.0.1:1/version";
            Activity splash = open();
            assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
        } finally {
            // Restored in finally because the field is static; a failed assertion would otherwise
            // leave the dead address for later tests.
            UrlConstants.versionApiUrl = versionUrl;
        }
        // The server answers 404 (no version held).
        AppHost.server.setVersion(null, false, null, null);
        SplashActivity splash = (SplashActivity) open();
        assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
        // An empty body, however it was built, counts as a failed check too.
        new VersionCheckCallback(splash, Message.obtain()).onResponse(new String(""), 0);
        assertEquals(GuideActivity.class, AppHost.follow(splash, 5000).getClass());
    }
}
