/*
 * Handles files by path for the rest of the app: it reads extensions, copies files byte for byte,
 * turns byte counts into short labels and puts a renamed file back under its old name. It also
 * copies a file into the shared Pictures folder labelled image/gif or the Movies folder labelled
 * video/mp4. The two album methods only choose the MIME type, folder and MediaStore collection,
 * and saveToAlbum does the work. On Android 10 and later it writes through a MediaStore row;
 * before that it writes straight into the public folder. Both copy paths share one buffered copy
 * loop.
 */
package com.selnotec.gifmaker.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File names, copies, sizes for display, and copies into the device's album.
 */
public class FileUtils {

    /** The extension without the dot, or "" when there is none. */
    public static String getExtension(String path) {
        // Only the last path segment is searched, so a dot in a folder name doesn't count:
        // "a.d/file" gives "", "clip.tar.gz" gives "gz" and "name." gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Puts a file that gave up its name while ffmpeg read it back under that name, unless
     * something has taken the path in the meantime. True when it did.
     */
    public static boolean restoreName(String originalPath, String renamedPath) {
        // A file that already sits at the old path wins: nothing is renamed, and false tells the
        // caller the renamed file is still where it was.
        File original = new File(originalPath);
        if (original.exists()) {
            return false;
        }
        new File(renamedPath).renameTo(original);
        BitmapUtils.scanMediaFile(originalPath);
        return true;
    }

    /**
     * Both streams are opened in one try-with-resources, so each is closed even when the copy
     * fails. Any IOException, including a missing source, is printed and becomes false.
     */
    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks until read reports the end of the stream. The caller owns both streams
     * and closes them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /** For example 1.23MB, 45.60KB or 512B. */
    public static String formatFileSize(long bytes) {
        // The thresholds are binary: 1536 bytes gives "1.50KB", 1048576 gives "1.00MB" and 1023
        // gives "1023B". Locale.US keeps the decimal separator a dot on every device.
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / 1024f / 1024f);
        }
        if (bytes >= 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        }
        return bytes + "B";
    }

    public static boolean saveImageToAlbum(Context context, String path) {
        return saveToAlbum(context, path, "image/gif", Environment.DIRECTORY_PICTURES,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static boolean saveVideoToAlbum(Context context, String path) {
        return saveToAlbum(context, path, "video/mp4", Environment.DIRECTORY_MOVIES,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Returns false without touching the album when path is not a regular file, such as a folder
     * or a missing path.
     */
    private static boolean saveToAlbum(Context context, String path, String mimeType, String folder, Uri collection) {
        File source = new File(path);
        if (!source.isFile()) {
            return false;
        }
        // From API 29 the file goes in through a new MediaStore row. RELATIVE_PATH places it in
        // the chosen public folder, under the source's own file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            Uri uri = context.getContentResolver().insert(collection, values);
            // insert returns null when the resolver refuses the row, and that ends as false before
            // any bytes are copied.
            if (uri == null) {
                return false;
            }
            // The bytes are streamed into the new row's URI. An IOException or a
            // NullPointerException during the copy is printed and gives false.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                copy(in, out);
                return true;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Before API 29 the file is copied into the public folder. mkdirs creates that folder when
        // it is missing, and copyFile overwrites a file of the same name there.
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        if (!copyFile(path, target.getAbsolutePath())) {
            return false;
        }
        // Only a successful copy is handed to BitmapUtils.scanMediaFile.
        BitmapUtils.scanMediaFile(target.getAbsolutePath());
        return true;
    }
}
