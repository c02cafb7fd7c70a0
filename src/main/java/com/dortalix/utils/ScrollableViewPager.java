/*
 * Lets callers switch swiping off. After setCanScroll(false), both touch hooks return false
 * without reaching ViewPager, so the pager neither intercepts nor consumes touches and its
 * children receive them.
 */
package com.dortalix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Overrides the events in view pager
 *
 */
public class ScrollableViewPager extends ViewPager {
	private boolean scrollEnabled = true;

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled && super.onTouchEvent(ev);
	}

	public void setCanScroll(boolean canScroll) {
		scrollEnabled = canScroll;
	}
}
