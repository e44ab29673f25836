/*
 * Only page selection does anything, writing the new index to the debug log under the tag
 * FullScreen; scrolling and scroll-state changes are ignored.
 */
package com.welmerix.Bowler;

import android.support.v4.view.ViewPager;
import android.util.Log;

/**
 * Logs the page the full-screen pager moves to.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FullScreenViewActivity activity;

    PageChangeListener(FullScreenViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is the zero-based index of the page now selected.
        Log.d("FullScreen", "position=" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
