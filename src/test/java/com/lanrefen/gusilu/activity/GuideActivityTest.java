/*
 * Checks the first-start flow: the splash screen leads to GuideActivity, whose pager has three
 * pages with a matching dot indicator and a skip button shown only on the last page. Clicking skip
 * stores the first-entry flag, finishes the guide and opens MainActivity, and a later splash goes
 * straight to MainActivity.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** A first start: the splash opens the guide; three pages, the skip button on the last one only. */
    @Test
    public void firstStartShowsThreePagesAndSkipOpensMain() throws Exception {
        AppHost.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity guide = AppHost.follow(splash, 5000);
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        View skip = guide.findViewById(R.id.guide_skip_btn);
        LinearLayout dots = guide.findViewById(R.id.guide_indicator_layout);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        int[] shown = new int[3];
        // The pages are visited forward and back (1, 2, 1, 2), so visibility is also checked after
        // returning from the last page. The array keeps the state last seen for each page, and
        // index 0 is never written.
        for (int page : new int[]{1, 2, 1, 2}) {
            pager.setCurrentItem(page);
            // Idling the main looper lets the page-change callback run before the visibility is
            // read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown[page] = skip.getVisibility();
        }
        assertEquals(View.INVISIBLE, shown[1]);
        assertEquals(View.VISIBLE, shown[2]);

        skip.performClick();
        // This stored "1" is what makes the second splash below skip the guide.
        assertEquals("1", SharePreferenceUtil.get(guide, "is_first_enter"));
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class, AppHost.follow(guide, 1000).getClass());
        // The next start skips the guide.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class, AppHost.follow(splash, 5000).getClass());
    }
}
