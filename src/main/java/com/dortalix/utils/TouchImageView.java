package com.dortalix.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image in the centre, zooms with a pinch or a double tap and pans
 * a zoomed image by dragging, never past the image's edges. ExtendedViewPager asks it through
 * canPanHorizontally whether a horizontal drag should pan the image before the pager swipes.
 */
public class TouchImageView extends AppCompatImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix;
	private final float[] values = new float[9];
	private float saveScale = MIN_SCALE;
	private float fitWidth, fitHeight;
	private int viewWidth, viewHeight;
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = saveScale > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
				scaleImage(target / saveScale, e.getX(), e.getY());
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImage();
	}

	/**
	 * Scales the whole image into the view, centred, and resets the zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		fitWidth = imageWidth * scale;
		fitHeight = imageHeight * scale;
		saveScale = MIN_SCALE;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
	}

	private void scaleImage(float factor, float focusX, float focusY) {
		float newScale = saveScale * factor;
		if (newScale > MAX_SCALE) {
			factor = MAX_SCALE / saveScale;
		} else if (newScale < MIN_SCALE) {
			factor = MIN_SCALE / saveScale;
		}
		saveScale *= factor;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * Keeps the image centred where it is smaller than the view, and its edges outside the view
	 * where it is larger.
	 */
	private void fixTranslation() {
		matrix.getValues(values);
		float fixX = getFix(values[Matrix.MTRANS_X], viewWidth, fitWidth * saveScale);
		float fixY = getFix(values[Matrix.MTRANS_Y], viewHeight, fitHeight * saveScale);
		matrix.postTranslate(fixX, fixY);
		setImageMatrix(matrix);
	}

	private float getFix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					fixTranslation();
				}
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(remaining), event.getY(remaining));
				break;
		}
		return true;
	}

	/**
	 * @param direction negative to check panning towards the image's left edge, positive to
	 *                  check panning towards its right edge
	 * @return true if the zoomed image can still move that way
	 */
	public boolean canPanHorizontally(int direction) {
		matrix.getValues(values);
		float x = values[Matrix.MTRANS_X];
		float contentWidth = fitWidth * saveScale;
		if (contentWidth <= viewWidth) {
			return false;
		}
		if (direction < 0) {
			return x < -1;
		}
		return x + contentWidth > viewWidth + 1;
	}
}
