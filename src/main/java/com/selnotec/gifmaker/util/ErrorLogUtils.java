/*
 * Logs at error level under one fixed tag, putting the caller's tag in front of the message.
 */
package com.selnotec.gifmaker.util;

import android.util.Log;

/**
 * Writes errors to the log.
 */
public class ErrorLogUtils {
    private static final String TAG = "GifMaker";

    public static void log(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }
}
