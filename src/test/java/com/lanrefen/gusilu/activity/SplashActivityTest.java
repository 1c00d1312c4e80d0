package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Activity enterOffline() {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return AppHost.follow(splash, 5000);
    }

    @Test
    public void offlineFirstStartOpensGuideThenMain() {
        assertEquals(GuideActivity.class, enterOffline().getClass());
        SharePreferenceUtil.put(RuntimeEnvironment.getApplication(), "is_first_enter", "1");
        assertEquals(MainActivity.class, enterOffline().getClass());
    }
}
