/*
 * Plays one scripted run of the app under Robolectric, set up wholly by system properties. start
 * seeds the server and the emulated device from the start.* properties, launches the splash
 * screen, then applies each step of start.steps to the top screen or a showing dialog, with settle
 * bringing the app to rest after each. settle keeps the static screens stack, the for-result
 * requests and the WebViews seen so far in step with what the app starts and finishes. At the end
 * it prints the final screen, its page, texts, dialog, toast and notifications, then stops the
 * server.
 */
package com.lanrefen.gusilu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrefen.gusilu.activity.MessageActivity;
import com.lanrefen.gusilu.activity.SplashActivity;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command's host part (README): launches the app as its launcher does, on Robolectric,
 * against the API server's replacement, and prints the screen it reached and its visible texts.
 * It does a device's part: key presses and taps reach the screen as a finger's do, screens below
 * another are paused and resumed, each page a WebView loads is finished, alarms fire on the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The demo account's mobile, used both to create the user and to address its messages.
     */
    private static final String DEMO = "13800000000";

    @Test
    public void start() throws Exception {
        // The server must run and the URL constants be redirected before any activity starts.
        AppHost.startServer();
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage
        if (Boolean.getBoolean("start.guideSeen")) {
            // With start.guideSeen, is_first_enter already holds "1" when the app starts.
            SharePreferenceUtil.put(context, "is_first_enter", "1");
        }
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, NetworkUtil.CheckConnection returns false throughout the
            // run.
            Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        }
        // The demo user always exists; its role comes from start.role, 0 by default.
        int demo = AppHost.server.addUser("演示用户", DEMO, "123456");
        AppHost.server.setRole(demo, Integer.getInteger("start.role", 0));
        // start.messages adds that many messages to the demo user, numbered from 1; with 0 none
        // are added.
        for (int i = 1; i <= Integer.getInteger("start.messages", 0); i++) {
            AppHost.server.addMessage(DEMO, "消息 " + i);
        }
        if (System.getProperty("start.train") != null) {
            // The text is passed to the server as given.
            AppHost.server.setTrain(System.getProperty("start.train"));
        }
        if (System.getProperty("start.version") != null) {
            // The server reports this version, forced only when start.forceUpdate is true, with a
            // note built from the version text.
            AppHost.server.setVersion(System.getProperty("start.version"), Boolean.getBoolean("start.forceUpdate"),
                    "新版本 " + System.getProperty("start.version"), "not an apk".getBytes());
        }
        if (System.getProperty("start.photo") != null) { // an image file of the user's, on the device
            File photo = new File(System.getProperty("start.photo"));
            // The copy goes under DCIM on the mounted emulated storage, keeping the file's name.
            File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
            album.mkdirs();
            Files.copy(photo.toPath(), new File(album, photo.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The splash screen is the bottom of the stack; settle follows every screen started from
        // it.
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        // Up to 4 seconds of wall time for the launch to come to rest.
        Activity screen = settle(4000);
        // The user's input, in order (README): "id=text", "id", "id:name", "text:words", "link:url",
        // "push:url", "open:Name[=url]", "back", "swipe", "alarm", "expire", "void".
        for (String step : System.getProperty("start.steps", "").split(";")) {
            // An empty property splits into one empty step, which is skipped.
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            // Steps act on the top screen's window unless a dialog takes them.
            View root = screen.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only text and back steps go to a showing dialog; id steps still search the screen
            // beneath it.
            if ((step.startsWith("text:") || step.equals("back")) && dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
            }
            // Example: "id:btn_ok" gives btn_ok and "et_password=abc" gives et_password; the other
            // forms give a name that is used only where their branch reads it.
            String name = step.replaceFirst("^id:", "").split("=", 2)[0];
            // 0 when the layout has no id of that name.
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            // Each step waits up to 4 s for the app to come to rest unless its branch shortens
            // this.
            long wait = 4000;
            if (step.equals("back")) { // the back key, pressed and let go
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                wait = 300; // a user's quick second press lands inside the app's 2-second window
            } else if (step.equals("swipe")) {
                ViewPager pager = find(root, ViewPager.class);
                // Moves one page forward; past the last page the pager stays where it is.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else if (step.equals("alarm")) { // the clock reaches the next alarm
                ShadowAlarmManager alarms = Shadows.shadowOf(context.getSystemService(AlarmManager.class));
                ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
                // No alarm is set, so the clock is left as it is.
                if (next == null) {
                    System.out.println("  (no alarm is set)");
                } else {
                    // The clock runs forward to the trigger time before firing, so anything timed
                    // earlier also runs first.
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(
                            Duration.ofMillis(Math.max(0, next.getTriggerAtMs() - SystemClock.elapsedRealtime())));
                    alarms.fireAlarm(next);
                }
            } else if (step.equals("expire") || step.equals("void")) {
                // Both steps need a signed-in user; the token is taken from the app's own session.
                String token = Myapp.getInstance().getLoginUser().getToken();
                if (step.equals("expire")) {
                    // Only the server's view of the token changes; the app finds out on its next
                    // call.
                    AppHost.server.expireToken(token);
                } else {
                    AppHost.server.voidToken(token); // as a sign-in elsewhere does
                }
            } else if (step.startsWith("open:")) {
                // Example: "open:Name=x" starts com.lanrefen.gusilu.activity.Name with url x; with
                // no "=", url is null. name still holds "open:", which substring(5) removes.
                screen.startActivity(new Intent().setClassName(screen, "com.lanrefen.gusilu.activity."
                        + name.substring(5)).putExtra("url", step.contains("=") ? step.split("=", 2)[1] : null));
            } else if (step.startsWith("push:")) {
                // Builds the intent a tapped push notice gives: a fixed title, the rest of the
                // step as alert text, and a JSON extra whose url is that same text.
                screen.startActivity(new Intent(screen, MessageActivity.class)
                        .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
                        .putExtra(JPushInterface.EXTRA_ALERT, step.substring(5))
                        .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + step.substring(5) + "\"}"));
            } else if (step.startsWith("link:")) {
                WebView page = find(root, WebView.class);
                // As a tapped link: the page's client may take the url itself; if it returns
                // false, the page loads it.
                if (!page.getWebViewClient().shouldOverrideUrlLoading(page, step.substring(5))) {
                    page.loadUrl(step.substring(5));
                }
            } else if (step.startsWith("text:")) {
                // Taps the first shown view whose whole text equals the words.
                tap(findText(root, step.substring(5)));
            } else if (step.contains("=")) {
                String text = step.split("=", 2)[1];
                // "sms:" followed by a mobile puts in the last code the server sent to that
                // number.
                if (text.startsWith("sms:")) {
                    text = AppHost.server.lastCode(text.substring(4));
                }
                ((TextView) root.findViewById(id)).setText(text);
            } else {
                // A bare id taps the view, and tap climbs to a clickable parent if needed.
                tap(root.findViewById(id));
            }
            // Screens started or closed by this step are followed before the next step.
            screen = settle(wait);
        }
        // "(closed)" appears only when the last screen has finished and no other screen is left
        // open.
        System.out.println("Screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        // The first shown WebView's url, if the final screen has one.
        WebView page = find(screen.getWindow().getDecorView(), WebView.class);
        if (page != null) {
            System.out.println("Page: " + page.getUrl());
        }
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // The latest toast of the whole run, even if it has already left the screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notices = context.getSystemService(NotificationManager.class);
        // Every notification still posted at the end, with its title and text.
        for (Notification notice : Shadows.shadowOf(notices).getAllNotifications()) {
            System.out.println("Notification: " + notice.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        AppHost.server.stop();
    }

    /**
     * The open screens, top first; each controller drives its activity's lifecycle.
     */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Screens started for a result, mapped to the intent that started them, so the result can go
     * back when they finish.
     */
    private static final Map<Activity, Intent> requests = new HashMap<>();
    /**
     * Each WebView seen so far, with its reload count when last checked; a page missing from the
     * map has its first load still to finish.
     */
    private static final Map<WebView, Integer> finishedPages = new HashMap<>();

    /**
     * Lets the app run for up to the given time: a started screen opens on top of the paused one,
     * a finished one closes, hands on its result and resumes the one below, and pages finish.
     */
    private static Activity settle(long wait) {
        while (true) {
            ActivityController<? extends Activity> top = screens.peek();
            Activity current = top.get();
            // Stops early once the top screen starts another or finishes; pages are finished on
            // every pass.
            AppHost.runUntil(() -> {
                finishPages();
                return Shadows.shadowOf(current).peekNextStartedActivity() != null || current.isFinishing();
            }, wait);
            // Taking the started intent consumes it, so each start is handled once.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = Shadows.shadowOf(current).peekNextStartedActivityForResult();
            if (next != null && next.getComponent() == null) {
                // The intent is dropped and the same screen waits again.
                continue; // a request to the system, such as a permission request
            } else if (next != null) {
                try {
                    // The order follows a device's: the old screen pauses, the new one is created,
                    // started and resumed, then the old one stops.
                    top.pause();
                    ActivityController<? extends Activity> opened = Robolectric.buildActivity(Class.forName(
                            next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                    top.stop();
                    // Matched by identity with the started intent, so a plain start is never
                    // registered for a result.
                    if (forResult != null && forResult.intent == next) {
                        // Consumed as well, to keep the for-result queue in step with the start
                        // queue.
                        Shadows.shadowOf(current).getNextStartedActivityForResult();
                        requests.put(opened.get(), next);
                    }
                    screens.push(opened);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (current.isFinishing() && screens.stream().anyMatch(s -> !s.get().isFinishing())) {
                screens.pop().pause();
                // Screens below that have also finished are destroyed without being resumed.
                while (screens.peek().get().isFinishing()) {
                    screens.pop().destroy();
                }
                ActivityController<? extends Activity> below = screens.peek();
                // restart, then the result, then resume, matching Android's order of delivering a
                // result before onResume.
                below.restart();
                if (requests.containsKey(current)) {
                    Shadows.shadowOf(below.get()).receiveResult(requests.remove(current),
                            Shadows.shadowOf(current).getResultCode(), Shadows.shadowOf(current).getResultIntent());
                }
                below.resume();
                // The closed screen stops and is destroyed only after the one below has resumed.
                top.stop().destroy();
            } else {
                // Nothing was started or closed within the wait, so this is the settled screen.
                return current;
            }
        }
    }

    /**
     * A device's WebView starts and finishes each page that the app loads: from the first time the
     * host sees a WebView, each load finishes on its own; its first page and each reload are
     * finished here.
     */
    private static void finishPages() {
        // Covers every screen on the stack, including paused ones below the top.
        for (ActivityController<? extends Activity> screen : screens) {
            for (WebView page : all(screen.get().getWindow().getDecorView(), WebView.class)) {
                ShadowWebView shadow = Shadows.shadowOf(page);
                // put returns the previous count: null the first time a page is seen.
                Integer reloads = finishedPages.put(page, shadow.getReloadInvocations());
                if (reloads == null) {
                    // A newly seen page has its first load reported as started and finished.
                    shadow.performSuccessfulPageLoadClientCallbacks();
                }
                // A changed count means reload was called since the last check, and the page's
                // client hears a start and finish for the last url. Example: on first sight, with
                // a url loaded and a client set, both reports run; stored 0 and now 1 reports once
                // and stores 1.
                if (!Integer.valueOf(shadow.getReloadInvocations()).equals(reloads)
                        && shadow.getLastLoadedUrl() != null && page.getWebViewClient() != null) {
                    page.getWebViewClient().onPageStarted(page, shadow.getLastLoadedUrl(), null);
                    page.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
                }
            }
        }
    }

    /** A finger's tap: it reaches the shown view, or the list item or clickable view around it. */
    private static void tap(View view) {
        // Climbs from a shown, unclickable view through its parents, as a touch reaches the
        // nearest view that takes it.
        while (view != null && view.isShown() && !view.isClickable()) {
            // A list row is clicked through its list, because the list, not the row, reports item
            // clicks.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // A null start, or a hidden or disabled target, takes no tap.
        if (view != null && view.isShown() && view.isEnabled()) {
            view.performClick();
        } else {
            System.out.println("  (nothing there takes a tap)");
        }
    }

    /** The view and the views in it, of the type, in their order. */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first, a parent before its children; a view that is not a group gives itself or
        // nothing.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The first shown view of the type. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Null when no view of the type is shown.
        return all(root, type).stream().filter(View::isShown).findFirst().orElse(null);
    }

    /** The first shown view with the text. */
    private static View findText(View root, String text) {
        // An exact whole-text match, so case and spaces count; null when none is found.
        return all(root, TextView.class).stream()
                .filter(view -> view.isShown() && view.getText().toString().equals(text)).findFirst().orElse(null);
    }

    /** The shown texts, in the order of the views. */
    private static void print(View root) {
        // Hidden views and empty texts are left out.
        all(root, TextView.class).stream().filter(view -> view.isShown() && view.getText().length() > 0)
                .forEach(view -> System.out.println("  " + view.getText()));
    }
}
