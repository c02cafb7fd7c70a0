/*
 * Turns a confirmed single tap on the pager into a callback that carries the index of the page
 * currently shown. A gesture detector is built in the constructor and watches every touch through
 * a touch listener. Its tap handler reads the listener field set by setOnItemClickListener.
 */
package com.dortalix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager to alert the click event
 */
public class ClickableViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private OnItemClickListener itemClickListener;

	public ClickableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupGestureDetector();
	}

	private void setupGestureDetector() {
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new SingleTapListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the pager still swipes normally
				// while the detector only observes.
				return false;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(getCurrentItem());
			}
			return true;
		}
	}
}
