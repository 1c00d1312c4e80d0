/*
 * Keeps the selected indicator dot in step with the pager while the user swipes. Its left margin
 * is computed from indicatorGap, the page position and the scroll offset. skipButton is shown only
 * on the last guide page.
 */
package com.lanrefen.gusilu.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity guideActivity;

    GuidePageChangeListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // indicatorGap holds the pixel gap between indicators. With gap 40, position 1 and offset
        // 0.5, the margin is 40*0.5+40*1 = 60.
        int leftMarin = (int) (guideActivity.indicatorGap * positionOffset) +
                guideActivity.indicatorGap * position;
        // The cast requires selectedIndicator to sit in a RelativeLayout. Setting the params again
        // is what makes the new margin take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideActivity.selectedIndicator
                .getLayoutParams();
        layoutParams.leftMargin = leftMarin;
        guideActivity.selectedIndicator.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // Only the last index shows the button; with 4 pages, only position 3 does. INVISIBLE
        // keeps the button's space on the other pages.
        if (position == guideActivity.pageViews.size() - 1) {
            guideActivity.skipButton.setVisibility(View.VISIBLE);
        } else {
            guideActivity.skipButton.setVisibility(View.INVISIBLE);
        }
    }
}
