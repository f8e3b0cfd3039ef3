/*
 * Sums and clears the app's internal cache, external cache and temp folders. The size counts the
 * byte length of every file found below them. Clearing deletes their contents but keeps the three
 * folders themselves.
 */
package com.selnotec.gifmaker.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The size of the cache folders and the app's temp folder, and clearing them. The works are never
 * touched: the records point at them.
 */
public class CacheUtil {

    private static File[] cacheDirs(Context context) {
        // getExternalCacheDir can return null, so both callers check for a null folder.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(), new File(AppStorage.getInstance().getTempDir())};
    }

    /** For example 1.25MB. */
    public static String getCacheSize(Context context) {
        long bytes = 0;
        for (File dir : cacheDirs(context)) {
            bytes += size(dir);
        }
        // Locale.US keeps the decimal point a dot; for example, 1310720 bytes gives 1.25MB.
        return String.format(Locale.US, "%.2fMB", bytes / 1024f / 1024f);
    }

    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    public static void deleteRecursive(File file) {
        // Children are removed first because File.delete fails on a directory that still has
        // entries. Failed deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so a plain file counts its own length.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
