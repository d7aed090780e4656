/*
 * Puts ViewPager's touch handling behind a flag. While swipeEnabled is false, both touch methods
 * return false without reaching ViewPager, so a drag is neither taken from child views nor turned
 * into a page change. setCurrentItem, used by the tabs, still changes the page.
 */
package com.velrotor.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off; tabs still change the page.
 */
public class KioskViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public KioskViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // && short-circuits, so while swiping is off super is not called at all.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
