/*
 * Shows a three-page intro pager with a matching row of indicator dots. addIndicators builds the
 * page image list and the dots before the adapter is created with this activity. Page changes, the
 * skip button and a layout pass on the selected indicator are each handled by a separate listener
 * class that receives this activity.
 */
package com.lanrefen.gusilu.activity;

import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe:引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.guide_activity);
        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        skipButton = (Button) findViewById(R.id.guide_skip_btn);
        selectedIndicator = (ImageView) findViewById(R.id.guide_start_btn);
        indicatorLayout = (LinearLayout) findViewById(R.id.guide_indicator_layout);
        addIndicators();
        viewPager.setAdapter(new GuidePagerAdapter(this));
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
        skipButton.setOnClickListener(new GuideFinishClickListener(this));
        // A global-layout listener fires after layout, once view sizes and positions are known.
        ViewTreeObserver vto2 = selectedIndicator.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new GuideLayoutListener(this));
    }

    @Override
    protected void setListener() {

    }

    private int[] guideImages = new int[]{
            R.mipmap.guide_page_one,
            R.mipmap.guide_page_two,
            R.mipmap.guide_page_three};

    List<ImageView> pageViews;

    private ViewPager viewPager;
    Button skipButton;
    ImageView selectedIndicator;
    LinearLayout indicatorLayout;
    int indicatorGap;

    /**
     * Each of the three images yields one page view and one dot, so the page count always equals
     * the dot count.
     */
    private void addIndicators() {
        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView img = new ImageView(this);
            // The image is set as a background, so it stretches to the view's bounds.
            img.setBackgroundResource(guideImages[i]);
            pageViews.add(img);
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.page_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // The first dot gets no left margin, and each later dot gets 10 px, so three dots
                // have margins of 0, 10 and 10.
                layoutParams.leftMargin = 10;
            }
            indicator.setLayoutParams(layoutParams);
            indicatorLayout.addView(indicator);
        }
    }

    @Override
    protected void initData() {

    }
}
