// Stand-in for svg-android's SVG (com.larvalabs.svgandroid): the registries serve that library only with another
// API, so the parsing is handed on to AndroidSVG (com.caverock:androidsvg); this holds the rendered picture.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    public Picture getPicture() {
        return mPicture;
    }

    /** A drawable whose intrinsic size is the picture's */
    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(mPicture);
    }
}
