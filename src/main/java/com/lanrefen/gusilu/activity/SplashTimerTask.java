/*
 * Runs on the Timer's thread when the splash delay ends. It leaves the splash screen for the guide
 * screen on first launch, or for the main screen otherwise, and uses a fade transition.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;

import com.lanrefen.gusilu.util.SharePreferenceUtil;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {
    final SplashActivity activity;
    SplashTimerTask(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // An empty stored "is_first_enter" value counts as first launch.
        if (SharePreferenceUtil.get(activity, "is_first_enter").equals("")) { // 首次进入
            Intent intent = new Intent(activity, GuideActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        //添加淡入淡出动画
        activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
