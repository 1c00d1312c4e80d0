package com.lanrefen.gusilu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrefen.gusilu.activity.SplashActivity;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host part (README): launches the app as its launcher does, on Robolectric,
 * against the API server's replacement, and prints the screen it reached and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.guideSeen")) {
            SharePreferenceUtil.put(context, "is_first_enter", "1");
        }
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Activity next = screen; next != null; next = AppHost.follow(screen, 6000)) {
            screen = next;
        }
        AppHost.runUntil(() -> false, 1000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AppHost.server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
