/*
 * Converts density-independent and scale-independent sizes to pixels using the display metrics of
 * the given resources.
 */
package com.bellaza.basketball.utils;

import android.content.res.Resources;

public class Utils {

    public static float dp2px(Resources resource, float dp) {
        final float scale = resource.getDisplayMetrics().density;
        // Rounded to whole pixels, so 10 dp at density 2.0 returns 20.
        return  (int) (dp * scale + 0.5f);
    }

    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // Unlike dp2px, the result is not rounded, so fractional pixels remain.
        return sp * scale;
    }
}
