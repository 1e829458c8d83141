/*
 * Passes vertical drag distances on a staggered grid to a quick-return listener, while the
 * superclass still handles every touch. A touch-down records the start Y and signals the listener;
 * each move then reports the distance from that start and whether the finger moved up.
 */
package com.zalnovio.app.views.StaggeredGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalnovio.app.views.IQuickReturnView;

/**
 * Observable scrolling events. Used for Quick Return.
 *
 */
public class ObservableStaggeredGridView extends StaggeredGridView implements IQuickReturnView
{
    private QuickReturnListener mCallback;
    /**
     * Y of the last ACTION_DOWN; each move distance is measured from it, not from the previous
     * move.
     */
    private float startY;
    
    public ObservableStaggeredGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallback != null)
        {
            float currentY = ev.getY();
            
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = currentY;
                    mCallback.onScrollDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For example, a start of 100 and a current Y of 140 gives onScroll(40,
                    // false), and 60 gives onScroll(40, true); an equal Y reports nothing.
                    if (currentY > startY) {
                        mCallback.onScroll(currentY - startY, false);
                    } else if (currentY < startY) {
                        mCallback.onScroll(startY - currentY , true);
                    }
                    break;
            }
        }
        
        return super.onTouchEvent(ev);
    }
    
    @Override
    public void setQuickReturnListener(QuickReturnListener callback)
    {
        mCallback = callback;
    }
    
    protected void setSelectionInt(int position)
    {
        // Not supported by this view.
        throw new AbstractMethodError();
    }
}
