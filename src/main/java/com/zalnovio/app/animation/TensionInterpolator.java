/*
 * Interpolator whose curve dips below zero before rising to 1; mTension, 3 by default, sets how
 * deep the dip goes.
 */
package com.zalnovio.app.animation;

import android.view.animation.Interpolator;

public class TensionInterpolator implements Interpolator {
    private final float mTension;

    public TensionInterpolator() {
        this.mTension = 3.0F;
    }

    public TensionInterpolator(float tension) {
        this.mTension = tension;
    }

    public float getInterpolation(float t) {
        // Reduces to t^3 - T*t^2*(1-t)^2, so 0 maps to 0 and 1 to 1; with T = 3, t = 0.5 gives
        // 0.125 - 0.1875 = -0.0625.
        return t * t * ((1.0F + this.mTension) * t - this.mTension * t * t + this.mTension * t - this.mTension);
    }
}
