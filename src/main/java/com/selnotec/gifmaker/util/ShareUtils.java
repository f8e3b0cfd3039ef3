/*
 * Sends a file or a text to another app through the system chooser. A file path becomes a content
 * URI under the FileProvider authority from AppConstants and is attached as EXTRA_STREAM with a
 * read grant; text goes as EXTRA_TEXT.
 */
package com.selnotec.gifmaker.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a file (through the FileProvider) or a text with another app, through the chooser.
 */
public class ShareUtils {

    public static void shareImage(Activity activity, String path) {
        shareFile(activity, path, "image/gif");
    }

    public static void shareVideo(Activity activity, String path) {
        shareFile(activity, path, ShareContentType.VIDEO);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(ShareContentType.TEXT).putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private static void shareFile(Activity activity, String path, String type) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the folders
        // configured for that authority.
        Uri uri = FileProvider.getUriForFile(activity, AppConstants.FILE_PROVIDER_AUTHORITY, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
