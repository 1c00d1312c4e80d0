/*
 * After the first layout, measures the horizontal distance between the first two indicator
 * children and stores it in indicatorGap for the page-change listener. The listener removes itself
 * first, so later layouts do not repeat the measurement. At least two indicator children are
 * needed.
 */
package com.lanrefen.gusilu.activity;

import android.view.ViewTreeObserver;

class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GuideActivity guideActivity;

    GuideLayoutListener(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public void onGlobalLayout() {
        guideActivity.selectedIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        guideActivity.indicatorGap = guideActivity.indicatorLayout.getChildAt(1).getLeft() -
                guideActivity.indicatorLayout.getChildAt(0).getLeft();
    }
}
