/*
 * Image view that paints a pill-shaped text badge at its top-right corner over the image.
 * Paddings, border width, text size and colors start from defaults and can be overridden by XML
 * attributes or setters. onDraw paints fill, border and then text with one shared TextPaint,
 * resolving each color from the view's drawable state; drawableStateChanged invalidates so the
 * badge repaints when that state changes.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalnovio.app.R;

public class BadgeImageView extends StateImageView {
    /**
     * Null hides the badge; an empty string is replaced by the one-letter placeholder "a" for
     * measuring and drawing.
     */
    private String mBadge = null;
    private float mBadgePaddingTop;
    private float mBadgePaddingBottom;
    private float mBadgePaddingSides;
    private float mBadgeBorderWidth;
    /**
     * Default colors, each a ColorStateList so the badge can vary by view state; XML attributes
     * and setters replace them.
     */
    private ColorStateList mBadgeBG = ColorStateList.valueOf(Color.parseColor("#EE2A24"));
    private ColorStateList mBadgeBorder = ColorStateList.valueOf(Color.parseColor("#D42620"));
    private ColorStateList mBadgeText = ColorStateList.valueOf(Color.parseColor("#FFFFFF"));
    /**
     * One paint serves fill, border and text; onDraw resets style, stroke width and color before
     * each use.
     */
    private final TextPaint mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBadgeRect = new RectF();
    private final Rect mBadgeTextRect = new Rect();

    public BadgeImageView(Context context) {
        super(context);
        init(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * With a null context the system resources are used. Defaults are 4dp top, 3dp bottom and 5dp
     * side padding, a 2px border (pixels, not scaled) and 12sp text; at density 2.0 the paddings
     * are 8, 6 and 10px.
     */
    private void init(Context context, AttributeSet attrs) {
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        Resources resources = null;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        mBadgePaddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
        mBadgePaddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metrics);
        mBadgePaddingSides = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics);
        mBadgeBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2f, metrics);
        setBadgeTextSize(12);
        // Each XML attribute overrides its default; absent ones keep the computed value, and the
        // TypedArray is recycled after reading.
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeImageView);
            mBadgePaddingTop = a.getDimension(R.styleable.BadgeImageView_badgePaddingTop, mBadgePaddingTop);
            mBadgePaddingBottom = a.getDimension(R.styleable.BadgeImageView_badgePaddingBottom, mBadgePaddingBottom);
            mBadgePaddingSides = a.getDimension(R.styleable.BadgeImageView_badgePaddingSides, mBadgePaddingSides);
            mBadgeBorderWidth = a.getDimension(R.styleable.BadgeImageView_badgeBorderWidth, mBadgeBorderWidth);
            setRawTextSize(a.getDimension(R.styleable.BadgeImageView_badgeTextSize, mBadgeTextPaint.getTextSize()));
            if (a.hasValue(R.styleable.BadgeImageView_badgeTextColor))
                mBadgeText = a.getColorStateList(R.styleable.BadgeImageView_badgeTextColor);
            if (a.hasValue(R.styleable.BadgeImageView_badgeBackground))
                mBadgeBG = a.getColorStateList(R.styleable.BadgeImageView_badgeBackground);
            if (a.hasValue(R.styleable.BadgeImageView_badgeBorder))
                mBadgeBorder = a.getColorStateList(R.styleable.BadgeImageView_badgeBorder);
            a.recycle();
        }
    }

    /**
     * Does not invalidate; the new badge shows on the next redraw.
     */
    public void setBadge(String badge) {
        mBadge = badge;
    }

    public String getBadge() {
        return mBadge;
    }

    public void setBadgeBackgroundColor(int color) {
        setBadgeBackgroundColor(ColorStateList.valueOf(color));
    }

    /**
     * Color setters also do not invalidate, so the change appears on the next draw.
     */
    public void setBadgeBackgroundColor(ColorStateList color) {
        mBadgeBG = color;
    }

    public void setBadgeBorderColor(int color) {
        setBadgeBorderColor(ColorStateList.valueOf(color));
    }

    public void setBadgeBorderColor(ColorStateList color) {
        mBadgeBorder = color;
    }

    public void setBadgeTextColor(int color) {
        setBadgeTextColor(ColorStateList.valueOf(color));
    }

    public void setBadgeTextColor(ColorStateList color) {
        mBadgeText = color;
    }

    public void setBadgeTextSize(float textSize) {
        setBadgeTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Converts the size in the given unit to pixels with the display metrics.
     */
    public void setBadgeTextSize(int unit, float textSize) {
        Context c = getContext();
        Resources ressources;
        if (c == null)
            ressources = Resources.getSystem();
        else
            ressources = c.getResources();
        float px = TypedValue.applyDimension(unit, textSize, ressources.getDisplayMetrics());
        setRawTextSize(px);
    }

    private void setRawTextSize(float px) {
        // Only updates the paint when the size changes, and does not trigger a redraw.
        if (px != mBadgeTextPaint.getTextSize()) {
            mBadgeTextPaint.setTextSize(px);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Repaints so badge colors follow the new state, such as pressed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Badge is drawn after the image, so it sits on top.
        super.onDraw(canvas);
        if (mBadge != null) {
            String badge = mBadge;
            if (TextUtils.isEmpty(mBadge))
                badge = "a";
            mBadgeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Text bounds are measured in the same FILL_AND_STROKE style the text is drawn with.
            mBadgeTextPaint.getTextBounds(badge, 0, badge.length(), mBadgeTextRect);
            // Places the text so its right edge plus side padding meets the right padding: width
            // 100, text 20 wide, no view padding and 10px sides give centerX 80.
            float centerX = canvas.getWidth() - mBadgeTextRect.width() / 2f - getPaddingRight() - mBadgePaddingSides;
            float y = mBadgePaddingTop;
            // The rectangle runs from the top edge (y - paddingTop is 0) to text height plus both
            // vertical paddings; with centerX 80 it spans 60 to 100.
            mBadgeRect.set(centerX - mBadgeTextRect.width() / 2f - mBadgePaddingSides, y - mBadgePaddingTop, mBadgeTextRect.width() / 2f + centerX + mBadgePaddingSides,
                    mBadgeTextRect.height() + y + mBadgePaddingBottom);
            // Widens a narrow badge to at least a circle: height 30 and width 24 give diff 3, so
            // width becomes 30.
            if (mBadgeRect.height() > mBadgeRect.width()) {
                float diff = (mBadgeRect.height() - mBadgeRect.width()) / 2f;
                mBadgeRect.left -= diff;
                mBadgeRect.right += diff;
            }
            // A radius of half the height rounds the ends fully.
            float rounding = mBadgeRect.height() / 2;
            final int[] DRAWABLE_STATES = getDrawableState();
            mBadgeTextPaint.setStyle(Paint.Style.FILL);
            // 0 is used when the color list has no match for the state.
            mBadgeTextPaint.setColor(mBadgeBG.getColorForState(DRAWABLE_STATES, 0));
            canvas.drawRoundRect(mBadgeRect, rounding, rounding, mBadgeTextPaint);
            // Border is stroked over the fill in its own color.
            mBadgeTextPaint.setStyle(Paint.Style.STROKE);
            mBadgeTextPaint.setStrokeWidth(mBadgeBorderWidth);
            mBadgeTextPaint.setColor(mBadgeBorder.getColorForState(DRAWABLE_STATES, 0));
            canvas.drawRoundRect(mBadgeRect, rounding, rounding, mBadgeTextPaint);
            mBadgeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Width 0 draws hairline strokes, so the text is not thickened.
            mBadgeTextPaint.setStrokeWidth(0);
            mBadgeTextPaint.setColor(mBadgeText.getColorForState(DRAWABLE_STATES, 0));
            // Text bounds top is negative (above the baseline), so the baseline at paddingTop
            // minus top puts the glyph tops at paddingTop.
            canvas.drawText(badge, centerX, y - mBadgeTextRect.top, mBadgeTextPaint);
        }
    }
}
