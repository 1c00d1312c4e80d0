/*
 * Ends the guide. It sets "is_first_enter" to "1" in shared preferences, starts MainActivity and
 * finishes GuideActivity, so going back does not reopen the guide.
 */
package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.view.View;

import com.lanrefen.gusilu.util.SharePreferenceUtil;

class GuideFinishClickListener implements View.OnClickListener {
    final GuideActivity guideActivity;

    GuideFinishClickListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public void onClick(View v) {
        SharePreferenceUtil.put(guideActivity, "is_first_enter", "1");
        guideActivity.startActivity(new Intent(guideActivity, MainActivity.class));
        guideActivity.finish();
    }
}
