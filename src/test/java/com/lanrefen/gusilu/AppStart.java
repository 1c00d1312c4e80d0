package com.lanrefen.gusilu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrefen.gusilu.activity.MessageActivity;
import com.lanrefen.gusilu.activity.SplashActivity;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage
        if (Boolean.getBoolean("start.guideSeen")) {
            SharePreferenceUtil.put(context, "is_first_enter", "1");
        }
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        }
        AppHost.server.addUser("演示用户", "13800000000", "123456");
        if (System.getProperty("start.version") != null) {
            AppHost.server.setVersion(System.getProperty("start.version"), Boolean.getBoolean("start.forceUpdate"),
                    "新版本 " + System.getProperty("start.version"), "not an apk".getBytes());
        }
        Activity screen = settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The user's input, in order (README): "id=text", "id", "text:words", "link:url", "push:url",
        // "open:Name[=url]", "back".
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            View root = screen.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (step.startsWith("text:") && dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
            }
            String name = step.split("=", 2)[0];
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            if (step.equals("back")) {
                screen.onBackPressed();
            } else if (step.startsWith("open:")) {
                screen.startActivity(new Intent().setClassName(screen, "com.lanrefen.gusilu.activity."
                        + name.substring(5)).putExtra("url", step.contains("=") ? step.split("=", 2)[1] : null));
            } else if (step.startsWith("push:")) {
                screen.startActivity(new Intent(screen, MessageActivity.class)
                        .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
                        .putExtra(JPushInterface.EXTRA_ALERT, step.substring(5))
                        .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + step.substring(5) + "\"}"));
            } else if (step.startsWith("link:")) {
                WebView page = findWebView(root);
                page.getWebViewClient().shouldOverrideUrlLoading(page, step.substring(5));
            } else if (step.startsWith("text:")) {
                findText(root, step.substring(5)).performClick();
            } else if (step.contains("=")) {
                String text = step.split("=", 2)[1];
                if (text.startsWith("sms:")) {
                    text = AppHost.server.lastCode(text.substring(4));
                }
                ((TextView) root.findViewById(id)).setText(text);
            } else {
                root.findViewById(id).performClick();
            }
            screen = settle(screen);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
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

    private static final Deque<Activity> screens = new ArrayDeque<>();
    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** Lets the app run: a started screen opens on top, a finished one closes and hands on its result. */
    private static Activity settle(Activity top) {
        if (screens.isEmpty()) {
            screens.push(top);
        }
        while (true) {
            Activity current = screens.peek();
            AppHost.runUntil(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null
                    || current.isFinishing(), 4000);
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = Shadows.shadowOf(current).peekNextStartedActivityForResult();
            if (next != null && next.getComponent() == null) {
                continue; // a request to the system, such as a permission request
            } else if (next != null) {
                try {
                    Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent()
                            .getClassName()).asSubclass(Activity.class), next).setup().get();
                    if (forResult != null && forResult.intent == next) {
                        Shadows.shadowOf(current).getNextStartedActivityForResult();
                        requests.put(opened, next);
                    }
                    screens.push(opened);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (current.isFinishing() && screens.size() > 1) {
                screens.pop();
                while (screens.size() > 1 && screens.peek().isFinishing()) {
                    screens.pop();
                }
                if (requests.containsKey(current)) {
                    Shadows.shadowOf(screens.peek()).receiveResult(requests.get(current),
                            Shadows.shadowOf(current).getResultCode(), Shadows.shadowOf(current).getResultIntent());
                }
            } else {
                return current;
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
