/*
 * Opens every Activity the manifest declares, one by one, with a signed-in user and one shared
 * intent whose extras cover the screens that read a page url or a push message. A screen passes if
 * its window is shown or if it finished itself. Each screen is then paused and stopped to check
 * that its EventBus registration is kept. Last, it is destroyed to check that any registration is
 * removed.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.base.Myapp;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every Activity of the manifest opens: a missing view, id or resource fails it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpens() throws Exception {
        AppHost.startServer();
        AppHost.signIn("张三", "13800000001", "secret1");
        assertTrue(Myapp.getInstance().loggedIn);
        Myapp.getInstance().orderUrl = "1";
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.lanrefen.gusilu", PackageManager.GET_ACTIVITIES).activities;
        // This stops a package lookup that finds few or no activities from letting the loop pass
        // without testing anything.
        assertTrue(activities.length >= 20);
        for (ActivityInfo info : activities) {
            // Every screen gets the same intent: a page url, plus a push alert whose extra is JSON
            // holding another url.
            Intent intent = new Intent().setClassName("com.lanrefen.gusilu", info.name)
                    .putExtra("url", "http://m.app.example/article/1")
                    .putExtra(JPushInterface.EXTRA_ALERT, "新消息")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"http://m.app.example/my/message\"}");
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // The class name is the assertion message, so a failure names the screen that did not
            // open.
            assertTrue(info.name, activity.getWindow().getDecorView().isShown() || activity.isFinishing());
            // A screen stays on EventBus while another covers it, and leaves it when closed.
            boolean registered = EventBus.getDefault().isRegistered(activity);
            // Whatever registration the screen had after setup, true or false, must be the same
            // after pause and stop.
            controller.pause().stop();
            assertEquals(info.name, registered, EventBus.getDefault().isRegistered(activity));
            controller.destroy();
            assertFalse(info.name, EventBus.getDefault().isRegistered(activity));
        }
    }
}
