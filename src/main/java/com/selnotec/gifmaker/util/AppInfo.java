/*
 * Reads this app's version code and name from the package manager, giving an empty string when the
 * package can't be found, and reports a fixed channel.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version from the package manager, and its distribution channel.
 */
public class AppInfo {
    private static final String CHANNEL = "official";

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName may be null in the package info; that case also maps to an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getChannel(Context context) {
        // Returns the same value for every context.
        return CHANNEL;
    }
}
