/*
 * Stand-in for ExoPlayer's Util (com.google.android.exoplayer2.util), which no registry here serves.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
