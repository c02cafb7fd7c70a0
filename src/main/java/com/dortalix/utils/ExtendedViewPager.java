package com.dortalix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Extend the view pager to know if the view is on the first or last image
 */
public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param v
	 *            View to test for horizontal scrollability
	 * @param checkV
	 *            Whether a derived class has added special requirements to check if the view can
	 *            be horizontally swiped
	 * @param dx
	 *            Delta scrolled in pixels. Will be a positive value if the content is scrolling
	 *            right, or a negative value if scrolling left.
	 * @param x
	 *            X coordinate of the active touch point
	 * @param y
	 *            Y coordinate of the active touch point
	 * @return true if child views of ExtendedViewPager can be horizontally swiped
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {

			// Check scrollable on the first and last image.
			return ((TouchImageView) v).canPanHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
