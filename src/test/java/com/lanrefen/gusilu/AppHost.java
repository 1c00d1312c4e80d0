/*
 * Shared test plumbing around the in-process API server. startServer creates the server once per
 * JVM, seeds a version and two products, and redirects UrlConstants to it. signIn, follow and the
 * tests rely on runUntil, which alternates fake looper time with short real sleeps, so okhttp's
 * background replies can arrive and be handled on the main thread.
 */
package com.lanrefen.gusilu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.lanrefen.gusilu.activity.Login1Activity;
import com.lanrefen.gusilu.base.UrlConstants;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * The host's part shared by the start command and the tests: the API server's replacement on a
 * loopback port, UrlConstants' API URLs pointed at it, and a main looper that runs while replies
 * arrive on okhttp's threads.
 */
public class AppHost {
    /**
     * One server for the whole JVM; later calls reuse it.
     */
    public static ApiServer server;

    public static ApiServer startServer() throws Exception {
        // Created and seeded only on the first call; later calls only repeat the URL rewrite.
        if (server == null) {
            server = new ApiServer().start();
            server.setVersion("1.0", false, "", new byte[0]);
            server.addProduct(1, "直播解盘", "30.00", "每个交易日盘中直播", "analyst");
            server.addProduct(2, "策略精选", "99.00", "每周三条策略", "strategy");
        }
        // Goes through every public static String in UrlConstants by reflection and sets it in
        // place.
        for (Field field : UrlConstants.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                // Only a leading match is replaced, with or without the 12, and the rest of the
                // path is kept. A field already pointing at the server no longer matches, so a
                // repeated call leaves it alone.
                field.set(null, value.replaceFirst("^https://api(12)?\\.app\\.example", server.baseUrl()));
            }
        }
        return server;
    }

    /** Registers a user with the server and signs in through Login1Activity, as a user does. */
    public static void signIn(String name, String mobile, String password) {
        server.addUser(name, mobile, password);
        Activity login = Robolectric.buildActivity(Login1Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userphone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing counts as success; a failed sign-in just uses up the 5
        // seconds.
        runUntil(login::isFinishing, 5000);
    }

    /** Runs the main looper, advancing its clock, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's fake clock 50 ms so delayed posts run, and the real
            // sleep below gives okhttp's threads time to deliver.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time had run out.
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one, and sets that one up as the system would. */
    public static Activity follow(Activity from, long millis) {
        runUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, millis);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Nothing was started within the time.
        if (next == null) {
            return null;
        }
        try {
            // Loads the class named by the intent's component, so only explicit intents can be
            // followed.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
