/*
 * Serves guideActivity.pageViews to a ViewPager. Each ImageView is added to the container when its
 * page is created and removed when the page is destroyed. Because the returned page object is the
 * view itself, isViewFromObject is an identity check.
 */
package com.lanrefen.gusilu.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per ImageView in pageViews. The views themselves are the pages.
 */
class GuidePagerAdapter extends PagerAdapter {
    final GuideActivity guideActivity;

    GuidePagerAdapter(GuideActivity guideActivity) {
        this.guideActivity = guideActivity;
    }

    @Override
    public int getCount() {
        return guideActivity.pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = guideActivity.pageViews.get(position);
        // A view that already has a parent cannot be added again. The removeView in destroyItem
        // frees each ImageView so it can be shown again later.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
