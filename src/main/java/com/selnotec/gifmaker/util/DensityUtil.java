/*
 * Converts dp and sp to pixels and reads the screen size, all from the system-wide display metrics
 * rather than from an app context.
 */
package com.selnotec.gifmaker.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Unit conversions and the screen size, from the system display metrics.
 */
public class DensityUtil {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(int dp) {
        // At density 2.75, 16 dp gives round(44.0) = 44 px.
        return Math.round(dp * metrics().density);
    }

    public static int sp2px(int sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
