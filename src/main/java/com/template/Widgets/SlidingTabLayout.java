/*
 * Horizontal scroll strip that holds one TextView title per page of a ViewPager. setViewPager
 * rebuilds the titles from the adapter's count and titles, and a page-change listener keeps the
 * selection mark in step whether pages change by swipe or by tap. setDistributeEvenly must be
 * called before setViewPager to affect the tabs it builds. The titles are rebuilt only by another
 * setViewPager call, not when the adapter's count changes.
 */
package com.template.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of the ViewPager's page titles. A tap on a title selects its page, and the selected
 * title is marked in the colorizer's colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The strip is the scroll view's single child, and every tab is added to it.
     */
    private final LinearLayout mTabStrip;
    private boolean mDistributeEvenly;
    private TabColorizer mTabColorizer;
    private ViewPager mViewPager;

    /**
     * A single listener instance, so it can be removed from the old pager when the strip switches
     * pagers.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markSelected(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport, so evenly weighted tabs can stretch across the full width when they
        // fit.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
    }

    /**
     * Builds the titles again from the pager's adapter.
     */
    public void setViewPager(final ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching from the old pager stops it from marking tabs after the switch.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            // The padding values are raw pixels, so their size on screen depends on the display
            // density.
            tab.setPadding(16, 24, 16, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab captures its own position, so a tap selects that page and the page
                    // listener then moves the mark.
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 shares the width equally; for example, four tabs each get
            // a quarter.
            mTabStrip.addView(tab, mDistributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Marks the current page straight away, since setup fires no page-change event.
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Without a colorizer every tab stays transparent, and the selection is not marked.
            mTabStrip.getChildAt(i).setBackgroundColor(i == position && mTabColorizer != null
                    ? mTabColorizer.getIndicatorColor(i) : Color.TRANSPARENT);
        }
    }
}
