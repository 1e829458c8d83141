package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch View implementation that can be used to cover another View with "Scratch Layer"
 * that can be scratched by user to reveal the hidden content below
 *
 */
public class ScratchView extends View {
	private Bitmap mFillCache;
	private Canvas mFillCanvas;

	private Drawable mScratchSurface;
	/**
	 * Accumulates every stroke since construction. It is never reset, so scratched areas stay
	 * revealed.
	 */
	private final Path mNullPath = new Path();
	/**
	 * CLEAR xfermode: painting with it erases pixels of the off-screen scratch layer instead of
	 * adding color.
	 */
	private final Paint mNullPaint = new Paint();

	private final RectF mPathBounds = new RectF();
	private float mViewArea = 0;

	private final PathMeasure measure = new PathMeasure();

	/**
	 * Scratch operations callback to allow publisher to get some statistics about
	 * scratched area. 
	 */
	public interface OnScratchCallback {
		/**
		 * Callback for all scratch operations. Receives the ratio of the scratched path bounds
		 * to the view area and the scratch density (how dense is the scratching pattern)
		 * @param scratchAreaPercentage ratio of the scratched path bounds to the view area
		 * @param scratchDensity scratched path length times stroke width, divided by the path bounds area
		 */
		public void onScratch(float scratchAreaPercentage, float scratchDensity);
	}

	private OnScratchCallback mScratchCallback = null;

	public ScratchView(Context context) {
		super(context);
		init();
	}
	
	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setFocusableInTouchMode(true);
		mNullPaint.setColor(Color.TRANSPARENT);
		mNullPaint.setStyle(Paint.Style.STROKE);
		// Default scratch width of 80px, with round caps and joins so a tap leaves a round hole.
		mNullPaint.setStrokeWidth(80);
		mNullPaint.setStrokeCap(Paint.Cap.ROUND);
		mNullPaint.setStrokeJoin(Paint.Join.ROUND);
		mNullPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
		setScratchSurfaceDrawable(new ColorDrawable(0xff888888));
	}
	
	
	public void setScratchSurfaceDrawable(Drawable d) {
		if ( d == null ) {
			throw new NullPointerException("Scratch Surface can not be null");
		}

		mScratchSurface = d;
		// Before layout the width and height are 0; onSizeChanged sets the real bounds later.
		mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(), 
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

		// The extra 0.1 keeps the ratio in the scratch callback finite while the view has no size
		// yet.
		mViewArea = getWidth() * getHeight() + 0.1f; 
		postInvalidate();
	}

	public float getScratchWidth() {
		return mNullPaint.getStrokeWidth();
	}
	
	public void setScratchWidth(float w) {
		mNullPaint.setStrokeWidth(w);
	}

	public void setOnScratchCallback(OnScratchCallback cb) {
		mScratchCallback = cb;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		Drawable surface = mScratchSurface;
		if ( surface != null ) {
			mScratchSurface.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		}
		
		mViewArea = w * h;

		if ( mFillCanvas != null ) {
			mFillCache.recycle();
		}

		// The scratch layer is drawn into a private bitmap, so CLEAR erases only that layer and
		// the covered content shows through when the bitmap is drawn.
		mFillCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mFillCanvas = new Canvas(mFillCache);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
			mNullPath.moveTo(event.getX(), event.getY());
			// A zero-length segment, so a single tap is drawn as a dot by the round cap.
			mNullPath.lineTo(event.getX(), event.getY());
		} else if ( event.getActionMasked() == MotionEvent.ACTION_MOVE ) {
			mNullPath.lineTo(event.getX(), event.getY());
		}

		OnScratchCallback cb = mScratchCallback;
		if ( cb != null ) {
			// Bounds ignore stroke width. A tap or a straight horizontal or vertical line gives
			// zero area, which makes the density Infinity or NaN.
			mNullPath.computeBounds(mPathBounds, false);
			// Example: 200x100 bounds in a 400x400 view give 0.125; a 300px path at width 80 gives
			// 24000 / 20000 = 1.2 density.
			float area = mPathBounds.width() * mPathBounds.height();
			measure.setPath(mNullPath, false);
			cb.onScratch(area / mViewArea, measure.getLength() * mNullPaint.getStrokeWidth() / area);
		}
		
		postInvalidate();
		// Consumes every event so the view keeps getting the MOVE events of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each frame repaints the full surface and then erases the whole path again.
		mFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Drawable surface = mScratchSurface;
		if ( surface != null ) {
			surface.draw(mFillCanvas);
		}
		mFillCanvas.drawPath(mNullPath, mNullPaint);
		canvas.drawBitmap(mFillCache, 0, 0, null);
	}
}
