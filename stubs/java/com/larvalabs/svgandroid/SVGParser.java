// Stand-in for svg-android's SVGParser (com.larvalabs.svgandroid): the registries serve that library only with
// another API, so the parsing is handed on to AndroidSVG (com.caverock:androidsvg).
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

public class SVGParser {

    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Not an SVG resource: " + resId, e);
        }
    }

    public static SVG getSVGFromInputStream(InputStream in) {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(in).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Not an SVG document", e);
        }
    }
}
