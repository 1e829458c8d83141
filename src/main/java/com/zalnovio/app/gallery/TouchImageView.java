/*
 * Shows the drawable through a base matrix that fits it centred in the view, followed by the
 * user's zoom and pan kept in mZoomMatrix. After every change the result is shifted so the photo
 * stays centred when smaller than the view and leaves no gap at the edges when larger. Scale is
 * clamped between 1 and MAX_SCALE. Zoom resets whenever the drawable or the view size changes.
 * Every touch event goes to both gesture detectors.
 */
package com.zalnovio.app.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A gallery photo fitted to the view that zooms with two fingers and pans while zoomed; a single tap goes to the
 * gallery.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * Holds only the user's zoom and pan on top of the fit; the fit itself is recomputed on every
	 * update.
	 */
	private Matrix mZoomMatrix = new Matrix();
	/**
	 * Tracked apart from the matrix so clamping does not have to read the scale back out of it.
	 */
	private float mScale = 1f;
	private PhotoGalleryFragment mGalleryFrag;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the target scale, then converts it back to a relative factor. E.g. at
				// scale 3.5, a gesture factor of 1.5 would give 5.25; that is clamped to 4, so the
				// factor becomes 4 / 3.5 ≈ 1.14.
				float factor = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor())) / mScale;
				mScale *= factor;
				// Scaling about the gesture's focus keeps the point under the fingers in place.
				mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				updateImageMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mGalleryFrag != null) {
					mGalleryFrag.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only while zoomed; at scale 1 the photo is fitted, and updateImageMatrix
				// would recentre any shift anyway.
				if (mScale > 1f) {
					mZoomMatrix.postTranslate(-distanceX, -distanceY);
					updateImageMatrix();
				}
				return true;
			}
		});
	}

	public void setGalleryFrag(PhotoGalleryFragment galleryFrag) {
		mGalleryFrag = galleryFrag;
	}

	/** @return the zoom, 1 when the photo is fitted to the view */
	public float getScale() {
		return mScale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Consumes every event so the view keeps receiving the rest of each gesture.
		return true;
	}

	private void resetZoom() {
		// the super constructor sets a drawable before the fields are made
		if (mZoomMatrix != null) {
			mZoomMatrix.reset();
			mScale = 1f;
			updateImageMatrix();
		}
	}

	/** The photo fitted to the view, then zoomed, kept centred or against the view's edges. */
	private void updateImageMatrix() {
		Drawable drawable = getDrawable();
		// Before layout, or without a drawable, there is nothing to fit, and the zoom matrix is
		// left as it is.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(mZoomMatrix);
		RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(shown);
		float dx = keepInView(shown.left, shown.right, getWidth());
		float dy = keepInView(shown.top, shown.bottom, getHeight());
		// The correction is applied to mZoomMatrix too, so the next gesture starts from the
		// corrected position instead of drifting.
		mZoomMatrix.postTranslate(dx, dy);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float keepInView(float start, float end, int size) {
		if (end - start <= size) {
			// Content no larger than the view is centred. E.g. content 0..600 in a size of 1000
			// gives (1000 - 600) / 2 - 0 = 200.
			return (size - (end - start)) / 2 - start;
		}
		// Larger content is pulled back to close a gap at either edge. E.g. start 50, end 1550,
		// size 1000 gives -50; start -700, end 800 gives 1000 - 800 = 200.
		return start > 0 ? -start : (end < size ? size - end : 0);
	}
}
